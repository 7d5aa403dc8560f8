package com.meltenix.ii.sf.nabad.intercambiodatos;

import java.util.HashMap;

/**
 * Cache NABAD de intercambio de datos: registros (HashMap) guardados bajo una ruta.
 */
public interface INabadCache {

	public void putCache(String ruta, HashMap registro) throws Exception;

	/**
	 * With the shown implementation this returns the stored HashMap itself, or null for an unknown
	 * ruta.
	 */
	public Object getCache(String ruta) throws Exception;
}
