package so.exception;

/**
 * BadInputParametersException es producida cuando algún parámetro de entrada de
 * la transacción es incorrecto o no notifica alguno de los obligatorios.
 */
public class BadInputParametersException extends SOBaseException {

	/**
	 * Constructor por defecto de BadInputParametersException.
	 */
	public BadInputParametersException() {
		// Signals missing or blank required input in validateInput. It carries no message here.
		super();
	}

	/**
	 * Constructor de BadInputParametersException a partir de un 
	 * <b>String</b> que proporciona detalles de la excepción.
	 */
	public BadInputParametersException(String detalles) {
		super(detalles);
	}
} // END BadInputParametersException
