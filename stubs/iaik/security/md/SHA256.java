// Stand-in for IAIK-JCE iaik.security.md.SHA256 (the commercial library can't be had):
// SHA-256, computed by the JDK.
package iaik.security.md;

public class SHA256 extends JdkDigest {

	public SHA256() {
		super("SHA256", jdk("SHA-256"));
	}
}
