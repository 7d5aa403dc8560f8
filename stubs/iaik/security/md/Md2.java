// Stand-in for IAIK-JCE iaik.security.md.Md2 (the commercial library can't be had):
// MD2, computed by the JDK.
package iaik.security.md;

public class Md2 extends JdkDigest {

	public Md2() {
		super("MD2", jdk("MD2"));
	}
}
