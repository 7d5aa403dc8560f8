package so.exception;

/**
 * SecurityForbidenOpException es producida cuando se intenta usar una operación sobre
 * una aplicación para la que no se tienen privilegios.
 * <P>
 */
public class SecurityForbidenOpException extends SecurityBaseException {


	/**
	 * Constructor por defecto de SecurityForbidenOpException.
	 */
	public SecurityForbidenOpException() {
		super();
	}


	/**
	 * Constructor de SecurityForbidenOpException a partir de un 
	 * <b>String</b> que proporciona detalles de la excepción.
	 */
	public SecurityForbidenOpException(String detalles) {
		// Declared by every transaction constructor in this package. The detail text becomes the
		// message.
		super(detalles);
	}
} // END SecurityForbidenOpException
