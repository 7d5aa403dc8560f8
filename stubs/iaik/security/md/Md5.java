// Stand-in for IAIK-JCE iaik.security.md.Md5 (the commercial library can't be had):
// MD5, computed by the JDK.
package iaik.security.md;

public class Md5 extends JdkDigest {

	public Md5() {
		super("MD5", jdk("MD5"));
	}
}
