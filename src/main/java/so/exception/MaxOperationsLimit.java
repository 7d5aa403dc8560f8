package so.exception;

/**
 * MaxOperationsLimit es producida cuando el número de operaciones que se
 * quieren realizar es mayor que el máximo permitido.
 */

public class MaxOperationsLimit extends SOBaseException{


	/**
	 * Constructor por defecto de MaxOperationsLimit.
	 */
	public MaxOperationsLimit() {
		// Declared by every transaction constructor in this package.
		super();
	}


	/**
	 * Constructor de MaxOperationsLimit a partir de un 
	 * <b>String</b> que proporciona detalles de la excepción.
	 */
	public MaxOperationsLimit(String detalles) {
		super(detalles);
	}


} // END MaxOperationsLimit
