// Stand-in for the bank's CORE web-services library (core.*, not served): the wrapper class can't be made.
package core;

public class CoreFactoryException extends Exception {

	public CoreFactoryException(String mensaje, Throwable causa) {
		super(mensaje, causa);
	}
}
