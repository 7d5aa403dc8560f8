package so.exception;

/** 
 * SOBaseException contiene los datos y métodos comunes de todos los tipos de error, 
 * como son los errores en el JNDI, en el modelo LDAP, errores informados por el plugin, ...
 */

public class SOBaseException extends Exception {

	/**
	 * Constructor por defecto de SOBaseException.
	 */
	public SOBaseException() {
		super();
	}

	/**
	 * Constructor de SOBaseException a partir de un <b>String</b> que
	 * proporciona detalles de la excepción.
	 */
	public SOBaseException(String detalles) {
		// Root of this package's exceptions. It extends Exception, so every subclass is checked
		// and must be caught or declared.
		super(detalles);
	}
} // END SOBaseException
