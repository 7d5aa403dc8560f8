// Stand-in for IAIK-JCE iaik.security.md.RipeMd128 (the commercial library can't be had):
// RIPEMD-128, computed by BouncyCastle (the JDK lacks it).
package iaik.security.md;

public class RipeMd128 extends JdkDigest {

	public RipeMd128() {
		super("RIPEMD128", new org.bouncycastle.jcajce.provider.digest.RIPEMD128.Digest());
	}
}
