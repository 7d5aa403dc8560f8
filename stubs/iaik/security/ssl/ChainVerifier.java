// Stand-in for iSaSiLk's chain verifier (iaik.security.ssl; the commercial library can't be had): the
// certificates an SSLClientContext trusts for the server's chain. With none added, the JDK's default trust
// store decides.
package iaik.security.ssl;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class ChainVerifier {

	final List<X509Certificate> confianza = new ArrayList<X509Certificate>();

	ChainVerifier() {
	}

	public void addTrustedCertificate(X509Certificate cert) {
		confianza.add(cert);
	}
}
