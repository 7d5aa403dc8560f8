package so.exception;

/**
 * SecurityInitialitationException es producida cuando falla la conexión al
 * servidor LDAP, a través de comunicaciones del JNDI <BR> Ha ocurrido algún
 * error en la inicialización de la clase.
 * <P>
 */

public class SecurityInitialitationException extends SecurityBaseException {


	/**
	 * Constructor por defecto de SecurityInitialitationException.
	 */
	public SecurityInitialitationException() {
		super();
	}


	/**
	 * Constructor de SecurityInitialitationException a partir de un 
	 * <b>String</b> que proporciona detalles de la excepción.
	 */
	public SecurityInitialitationException(String detalles) {
		// Declared by every transaction constructor in this package. The detail text becomes the
		// message.
		super(detalles);
	}
} // END SecurityInitialitationException
