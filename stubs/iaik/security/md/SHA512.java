// Stand-in for IAIK-JCE iaik.security.md.SHA512 (the commercial library can't be had):
// SHA-512, computed by the JDK.
package iaik.security.md;

public class SHA512 extends JdkDigest {

	public SHA512() {
		super("SHA512", jdk("SHA-512"));
	}
}
