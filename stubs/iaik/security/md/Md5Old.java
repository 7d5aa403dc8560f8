// Stand-in for IAIK-JCE iaik.security.md.Md5Old (the commercial library can't be had):
// the legacy MD5 class; computes plain MD5 with the JDK (no difference from Md5 is known).
package iaik.security.md;

public class Md5Old extends JdkDigest {

	public Md5Old() {
		super("MD5", jdk("MD5"));
	}
}
