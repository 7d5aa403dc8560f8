// Stand-in for IXSIL iaik.ixsil.keyinfo.x509.X509Data (the commercial library can't be had): the
// certificates ("hints") of one ds:X509Data, in order.
package iaik.ixsil.keyinfo.x509;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class X509Data {

	private final List<X509Certificate> certificados = new ArrayList<X509Certificate>();

	public void insertHintAt(X509Certificate cert, int posicion) {
		certificados.add(posicion, cert);
	}

	public List<X509Certificate> getCertificates() {
		return certificados;
	}
}
