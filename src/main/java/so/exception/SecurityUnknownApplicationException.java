package so.exception;

/**
 * SecurityUnknownApplicationException es producida cuando se intenta usar una aplicación
 * que no está en Security.
 * <P>
 */
public class SecurityUnknownApplicationException extends SecurityBaseException {


	/**
	 * Constructor por defecto de SecurityUnknownApplicationException.
	 */
	public SecurityUnknownApplicationException() {
		super();
	}


	/**
	 * Constructor de SecurityUnknownApplicationException a partir de un 
	 * <b>String</b> que proporciona detalles de la excepción.
	 */
	public SecurityUnknownApplicationException(String detalles) {
		// Declared by every transaction constructor in this package. The detail text becomes the
		// message.
		super(detalles);
	}
} // END SecurityUnknownApplicationException
