package so.exception;

/**
 * SecurityUnknownAmbitoException es producida cuando se intenta acceder a un ámbito que no
 * existe.
 * <P>
 */
public class SecurityUnknownAmbitoException extends SecurityBaseException {


	/**
	 * Constructor por defecto de SecurityUnknownAmbitoException.
	 */
	public SecurityUnknownAmbitoException() {
		super();
	}


	/**
	 * Constructor de SecurityUnknownAmbitoException a partir de un 
	 * <b>String</b> que proporciona detalles de la excepción.
	 */
	public SecurityUnknownAmbitoException(String detalles) {
		// Carries a detail text naming the unknown scope.
		super(detalles);
	}
} // END SecurityUnknownAmbitoException
