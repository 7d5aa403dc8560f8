// Stand-in for the bank's CORE web-services library (core.*, not served): the library's configuration,
// key -> value, filled by the application at start.
package core.webservices.configuracion;

import java.util.Hashtable;

public class CoreConfiguracion {

	private static final Hashtable datos = new Hashtable();

	public static void setDato(String clave, String valor) {
		datos.put(clave, valor);
	}

	public static String getDato(String clave) {
		return (String) datos.get(clave);
	}

	// True when the key, or any key under it ("clave.xxx"), is set.
	public static boolean isTieneClave(String clave) {
		if (datos.containsKey(clave)) return true;
		for (java.util.Enumeration e = datos.keys(); e.hasMoreElements();) {
			if (((String) e.nextElement()).startsWith(clave + ".")) return true;
		}
		return false;
	}
}
