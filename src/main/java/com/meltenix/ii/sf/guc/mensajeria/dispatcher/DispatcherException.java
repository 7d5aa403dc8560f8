package com.meltenix.ii.sf.guc.mensajeria.dispatcher;

/**
 * <p>Se lanza cuando hay un problema con el {@link Dispatcher}.</p>
 *
 */
public class DispatcherException extends Exception {

/**
 * Fixed serial version for serialised exceptions.
 */
private static final long serialVersionUID = 7347900000563243096L;

/**
	 * Contructor vac&iacute;o.
	 */
	public DispatcherException() {
		super();
	}

	/**
	 * Contructor.
	 * @param msg Mensaje.
	 */
	public DispatcherException(final String msg) {
		super(msg);
	}

}
