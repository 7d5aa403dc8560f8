// Stand-in for IAIK-JCE iaik.security.rsa.RSAPrivateKey (the commercial library can't be had): the RSA
// private key type the PKCS#12 stand-in hands out; it wraps the key the JDK read and answers for it, so
// the JDK signs with it like any java.security.interfaces.RSAPrivateKey.
package iaik.security.rsa;

import java.math.BigInteger;

public class RSAPrivateKey implements java.security.interfaces.RSAPrivateKey {

	private static final long serialVersionUID = 1L;

	private final java.security.interfaces.RSAPrivateKey clave;

	public RSAPrivateKey(java.security.interfaces.RSAPrivateKey clave) {
		this.clave = clave;
	}

	public BigInteger getModulus() {
		return clave.getModulus();
	}

	public BigInteger getPrivateExponent() {
		return clave.getPrivateExponent();
	}

	public String getAlgorithm() {
		return clave.getAlgorithm();
	}

	public String getFormat() {
		return clave.getFormat();
	}

	public byte[] getEncoded() {
		return clave.getEncoded();
	}
}
