package so.exception;

/**
 * BadInputParameterPwdException es producida cuando algún parámetro de entrada
 * de la transacción relacionada con users y password es incorrecta.
 */
public class BadInputParameterPwdException extends BadInputParametersException {
	public BadInputParameterPwdException() {
		super();
	}
	/**
	 * The detail text becomes the exception message.
	 */
	public BadInputParameterPwdException(String detalles) {
		super(detalles);
	}
} // END BadInputParameterPwdException
