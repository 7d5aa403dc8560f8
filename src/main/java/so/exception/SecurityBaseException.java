package so.exception;

/** 
 * SecurityBaseException contiene los datos y métodos comunes a la familia
 * de excepciones relacionadas con la seguridad (conexiones, autenticación,
 * ...). <BR> Errores en el JNDI, en el modelo LDAP.
 * <P>
 */

public class SecurityBaseException extends SOBaseException {


	/**
	 * Constructor por defecto de SecurityBaseException.
	 */
	public SecurityBaseException() {
		super();
	}


	/**
	 * Constructor de SecurityBaseException a partir de un <b>String</b> que
	 * proporciona detalles de la excepción.
	 */
	public SecurityBaseException(String detalles) {
		// Parent of the security exceptions, which callers can catch together through this type.
		super(detalles);
	}


} // END SecurityBaseException
