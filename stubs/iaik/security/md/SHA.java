// Stand-in for IAIK-JCE iaik.security.md.SHA (the commercial library can't be had):
// SHA-1, computed by the JDK.
package iaik.security.md;

public class SHA extends JdkDigest {

	public SHA() {
		super("SHA", jdk("SHA-1"));
	}
}
