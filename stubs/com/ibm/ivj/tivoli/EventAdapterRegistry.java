// Stand-in for IBM VisualAge's Tivoli TEC adapter (com.ibm.ivj.tivoli, not served): holds the agent
// configuration read by ServerInterface.tecAgentInit and the handle made by tecCreateHandle.
package com.ibm.ivj.tivoli;

import java.util.Hashtable;

public class EventAdapterRegistry {

	private static final Hashtable configuraciones = new Hashtable();
	private static final Hashtable handles = new Hashtable();

	// A null name stands for the default adapter (the only one the callers use).
	private static String clave(String nombre) {
		return nombre == null ? "" : nombre;
	}

	public static Hashtable getConfiguration(String nombre) {
		return (Hashtable) configuraciones.get(clave(nombre));
	}

	public static Object getHandle(String nombre) {
		return handles.get(clave(nombre));
	}

	static void setConfiguration(String nombre, Hashtable config) {
		configuraciones.put(clave(nombre), config);
	}

	static void setHandle(String nombre, Object handle) {
		if (handle == null) handles.remove(clave(nombre));
		else handles.put(clave(nombre), handle);
	}
}
