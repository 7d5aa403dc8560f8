// Stand-in for the bank's CORE web-services library (core.*, not served): makes the invocation, cipher
// and signature wrappers by class name.
package core;

public class CoreFactory {

	public static Object obtener(String clase) throws CoreFactoryException {
		try {
			return Class.forName(clase).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new CoreFactoryException("Cannot make " + clase + ": " + e, e);
		}
	}

	// Wrappers are made per call and hold no pooled resources, so there is nothing to give back.
	public static void devolver(Object wrapper) {
	}
}
