// Stand-in for the key bag of IAIK-JCE's PKCS#12 (the commercial library can't be had): holds the private
// key the PKCS12 stand-in decrypted; RSA keys come back as iaik.security.rsa.RSAPrivateKey.
package iaik.pkcs.pkcs12;

import java.security.PrivateKey;

public class KeyBag {

	private final PrivateKey clave;

	KeyBag(PrivateKey clave) {
		if (clave instanceof java.security.interfaces.RSAPrivateKey)
			clave = new iaik.security.rsa.RSAPrivateKey((java.security.interfaces.RSAPrivateKey) clave);
		this.clave = clave;
	}

	public PrivateKey getPrivateKey() {
		return clave;
	}
}
