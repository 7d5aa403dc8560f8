package so.exception;

/**
 * LDAPLogicException es producida cuando en una transacción ocurre un error en
 * la ejecución de la lógica de la misma.
 */
public class LDAPLogicException extends SOBaseException {

	/**
	 * Constructor por defecto de LDAPLogicException.
	 */
	public LDAPLogicException() {
		// Without a message, ldapLogic callers would see a null getMessage(). The transactions
		// always pass a text.
		super();
	}


	/**
	 * Constructor de LDAPLogicException a partir de un <b>String</b> que
	 * proporciona detalles de la excepción.
	 */
	public LDAPLogicException(String detalles) {
		super(detalles);
	}
} // END LDAPLogicException
