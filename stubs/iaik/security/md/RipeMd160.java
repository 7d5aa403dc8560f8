// Stand-in for IAIK-JCE iaik.security.md.RipeMd160 (the commercial library can't be had):
// RIPEMD-160, computed by BouncyCastle (the JDK lacks it).
package iaik.security.md;

public class RipeMd160 extends JdkDigest {

	public RipeMd160() {
		super("RIPEMD160", new org.bouncycastle.jcajce.provider.digest.RIPEMD160.Digest());
	}
}
