// Stand-in for iSaSiLk's SSL session (iaik.security.ssl; the commercial library can't be had): the peer's
// certificate chain of a JSSE session, server certificate first.
package iaik.security.ssl;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class Session {

	private final SSLSession sesion;

	Session(SSLSession sesion) {
		this.sesion = sesion;
	}

	public X509Certificate[] getPeerCertificateChain() throws SSLPeerUnverifiedException {
		Certificate[] c = sesion.getPeerCertificates();
		X509Certificate[] x = new X509Certificate[c.length];
		for (int i = 0; i < c.length; i++)
			x[i] = (X509Certificate) c[i];
		return x;
	}
}
