// Stand-in for IAIK-JCE iaik.security.md.SHA224 (the commercial library can't be had):
// SHA-224, computed by the JDK.
package iaik.security.md;

public class SHA224 extends JdkDigest {

	public SHA224() {
		super("SHA224", jdk("SHA-224"));
	}
}
