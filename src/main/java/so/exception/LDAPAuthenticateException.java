package so.exception;

/**
 * LDAPAuthenticateException es producida cuando en una transacción ocurre un
 * error al intentar autenticar al usuario de entidad operación.
 */

public class LDAPAuthenticateException extends SOBaseException {


	/**
	 * Constructor por defecto de LDAPAuthenticateException.
	 */
	public LDAPAuthenticateException() {
		super();
	}


	/**
	 * Constructor de LDAPAuthenticateException a partir de un 
	 * <b>String</b> que proporciona detalles de la excepción.
	 */
	public LDAPAuthenticateException(String detalles) {
		// The detail text becomes the message returned by getMessage().
		super(detalles);
	}


} // END LDAPAuthenticateException
