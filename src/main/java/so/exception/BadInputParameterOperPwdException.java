package so.exception;

/**
 * BadInputParameterOperPwdException es producida cuando algún parámetro de
 * entrada de la transacción relacionada con operaciones y password es
 * incorrecta.
 */
public class BadInputParameterOperPwdException
	extends BadInputParametersException {

	/**
	 * Constructor por defecto de BadInputParameterOperPwdException.
	 */
	public BadInputParameterOperPwdException() {
		// Being a subclass, this is also caught by any handler for BadInputParametersException.
		super();
	}
	public BadInputParameterOperPwdException(String detalles) {
		super(detalles);
	}
} // END BadInputParameterOperPwdException
