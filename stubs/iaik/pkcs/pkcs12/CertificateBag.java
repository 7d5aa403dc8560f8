// Stand-in for IAIK-JCE iaik.pkcs.pkcs12.CertificateBag (the commercial library can't be had): one
// certificate of a PKCS#12 file, handed out as iaik.x509.X509Certificate.
package iaik.pkcs.pkcs12;

import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

public class CertificateBag {

	private final X509Certificate cert;

	CertificateBag(Certificate c) throws CertificateException {
		cert = new X509Certificate(new ByteArrayInputStream(c.getEncoded()));
	}

	public static X509Certificate[] getCertificates(CertificateBag[] bolsas) {
		X509Certificate[] certs = new X509Certificate[bolsas.length];
		for (int i = 0; i < bolsas.length; i++)
			certs[i] = bolsas[i].cert;
		return certs;
	}
}
