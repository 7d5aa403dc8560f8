package so.exception;

/**
 * SecurityForbidenAmbitoException es producida cuando se intenta acceder a un ámbito
 * al que no se tienen privilegios para hacer peticiones.
 * <P>
 */
public class SecurityForbidenAmbitoException extends SecurityBaseException {


	/**
	 * Constructor por defecto de SecurityForbidenAmbitoException.
	 */
	public SecurityForbidenAmbitoException() {
		super();
	}


	/**
	 * Constructor de SecurityForbidenAmbitoException a partir de un 
	 * <b>String</b> que proporciona detalles de la excepción.
	 */
	public SecurityForbidenAmbitoException(String detalles) {
		// Carries a detail text naming the forbidden scope. It can be caught as
		// SecurityBaseException.
		super(detalles);
	}
} // END SecurityForbidenAmbitoException
