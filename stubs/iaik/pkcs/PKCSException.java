// Stand-in for IAIK-JCE iaik.pkcs.PKCSException (the commercial library can't be had): the checked error of
// the PKCS#12 stand-in (e.g. a wrong password or a file without a private key).
package iaik.pkcs;

public class PKCSException extends Exception {

	private static final long serialVersionUID = 1L;

	public PKCSException(String mensaje) {
		super(mensaje);
	}
}
