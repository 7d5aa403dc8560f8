package so.exception;

/**
 * LDAPConnectionException es producida cuando falla la conexión al servidor LDAP
 */

public class LDAPConnectionException extends SOBaseException {


	/**
	 * Constructor por defecto de LDAPConnectionException.
	 */
	public LDAPConnectionException() {
		super();
	}


	/**
	 * Constructor de LDAPConnectionException a partir de un 
	 * <b>String</b> que proporciona detalles de la excepción.
	 */
	public LDAPConnectionException(String detalles) {
		// Carries a detail text describing the connection failure.
		super(detalles);
	}


} // END LDAPConnectionException
