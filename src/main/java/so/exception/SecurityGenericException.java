package so.exception;

/**
* SecurityGenericException es producida cuando ocurre algún error de tipo
* genérico formando parte de la familia de excepciones de seguridad.
* <P>
*/
public class SecurityGenericException extends SecurityBaseException{

	/**
	 * Constructor por defecto de SecurityGenericException.
	 */
	public SecurityGenericException() {
		super();
	}


	/**
	 * Constructor de SecurityGenericException a partir de un 
	 * <b>String</b> que proporciona detalles de la excepción.
	 */
	public SecurityGenericException(String detalles) {
		// Declared by every transaction constructor in this package.
		super(detalles);
	}
} // END SecurityGenericException
