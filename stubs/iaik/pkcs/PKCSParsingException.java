// Stand-in for IAIK-JCE iaik.pkcs.PKCSParsingException (the commercial library can't be had): thrown when
// the bytes given to the PKCS#12 stand-in are not a PKCS#12 structure.
package iaik.pkcs;

public class PKCSParsingException extends PKCSException {

	private static final long serialVersionUID = 1L;

	public PKCSParsingException(String mensaje) {
		super(mensaje);
	}
}
