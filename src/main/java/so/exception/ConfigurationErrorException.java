package so.exception;

/**
 * ConfigurationErrorException es producida cuando hay algún error relacionado
 * con la configuración de las proprieades del plugin.
 */
public class ConfigurationErrorException extends SOBaseException {

	/**
	 * Constructor por defecto de ConfigurationErrorException.
	 */
	public ConfigurationErrorException() {
		super();
	}


	/**
	 * Constructor de ConfigurationErrorException a partir de un 
	 * <b>String</b> que proporciona detalles de la excepción.
	 */
	public ConfigurationErrorException(String detalles) {
		// Carries a detail text describing the faulty plugin property.
		super(detalles);
	}
} // END ConfigurationErrorException
