package so.exception;

/**
 * LDAPUserConnectException es producida cuando en una transacción ocurre un
 * error al intentar conectar como el usuario de entidad operación.
 */

public class LDAPUserConnectException extends SOBaseException {


	/**
	 * Constructor por defecto de LDAPUserConnectException.
	 */
	public LDAPUserConnectException() {
		super();
	}


	/**
	 * Constructor de LDAPUserConnectException a partir de un 
	 * <b>String</b> que proporciona detalles de la excepción.
	 */
	public LDAPUserConnectException(String detalles) {
		// The detail text becomes the message returned by getMessage().
		super(detalles);
	}


} // END LDAPUserConnectException
