// Stand-in for IAIK-JCE iaik.security.cipher.SecretKey (the commercial library can't be had): a secret key
// holding raw key bytes under a given algorithm name (the project passes "RAW"); the "IAIK" provider's
// ciphers take its bytes as a DES or DESede key.
package iaik.security.cipher;

public class SecretKey implements javax.crypto.SecretKey {

	private final byte[] clave;
	private final String algoritmo;

	public SecretKey(byte[] clave, String algoritmo) {
		this.clave = clave.clone();
		this.algoritmo = algoritmo;
	}

	public String getAlgorithm() {
		return algoritmo;
	}

	public String getFormat() {
		return "RAW";
	}

	public byte[] getEncoded() {
		return clave.clone();
	}
}
