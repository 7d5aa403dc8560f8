// Stand-in for IXSIL iaik.ixsil.exceptions.SignatureException (the commercial library can't be had): thrown
// by a verification whose signature value or reference digests do not match.
package iaik.ixsil.exceptions;

public class SignatureException extends Exception {

	private static final long serialVersionUID = 1L;

	public SignatureException(String mensaje) {
		super(mensaje);
	}
}
