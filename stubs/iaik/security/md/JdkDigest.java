// Stand-in part of IAIK-JCE iaik.security.md (the commercial library can't be had): the common base of the
// digest classes, a java.security.MessageDigest that hands every call to a digest of the JDK's SUN provider
// (or of BouncyCastle).
package iaik.security.md;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

abstract class JdkDigest extends MessageDigest {

	private MessageDigest md;

	JdkDigest(String nombre, MessageDigest md) {
		super(nombre);
		this.md = md;
	}

	static MessageDigest jdk(String alg) {
		try {
			return MessageDigest.getInstance(alg, "SUN");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	protected void engineUpdate(byte b) {
		md.update(b);
	}

	protected void engineUpdate(byte[] b, int off, int len) {
		md.update(b, off, len);
	}

	protected byte[] engineDigest() {
		return md.digest();
	}

	protected void engineReset() {
		md.reset();
	}

	protected int engineGetDigestLength() {
		return md.getDigestLength();
	}

	public Object clone() throws CloneNotSupportedException {
		JdkDigest c = (JdkDigest) super.clone();
		c.md = (MessageDigest) md.clone();
		return c;
	}
}
