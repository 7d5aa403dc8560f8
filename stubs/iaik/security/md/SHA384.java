// Stand-in for IAIK-JCE iaik.security.md.SHA384 (the commercial library can't be had):
// SHA-384, computed by the JDK.
package iaik.security.md;

public class SHA384 extends JdkDigest {

	public SHA384() {
		super("SHA384", jdk("SHA-384"));
	}
}
