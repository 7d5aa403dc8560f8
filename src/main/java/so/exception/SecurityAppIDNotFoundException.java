package so.exception;

/**
 * SecurityAppIDNotFoundException es producida cuando no se puede localizar un
 * AppID.
 * <P>
 */
public class SecurityAppIDNotFoundException extends SecurityBaseException {


	/**
	 * Constructor por defecto de SecurityAppIDNotFoundException.
	 */
	public SecurityAppIDNotFoundException() {
		// Declared by every transaction constructor in this package.
		super();
	}


	/**
	 * Constructor de SecurityAppIDNotFoundException a partir de un 
	 * <b>String</b> que proporciona detalles de la excepción.
	 */
	public SecurityAppIDNotFoundException(String detalles) {
		super(detalles);
	}
} // END SecurityAppIDNotFoundException
