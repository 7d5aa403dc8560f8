// Stand-in for IXSIL iaik.ixsil.algorithms.SignatureAlgorithmImplRSA (the commercial library can't be had):
// chooses RSA with SHA-1 (PKCS#1 v1.5), computed by the JDK with the signer key set here.
package iaik.ixsil.algorithms;

import java.security.PrivateKey;

import javax.xml.crypto.dsig.SignatureMethod;

public class SignatureAlgorithmImplRSA {

	private PrivateKey clave;

	public void setSignerKey(PrivateKey clave) {
		this.clave = clave;
	}

	public PrivateKey getSignerKey() {
		return clave;
	}

	public String getURI() {
		return SignatureMethod.RSA_SHA1;
	}
}
