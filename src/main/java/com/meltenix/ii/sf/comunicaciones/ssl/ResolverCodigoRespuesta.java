/*
 * Contract for obtaining a response code string from received data.
 */
package com.meltenix.ii.sf.comunicaciones.ssl;

public interface ResolverCodigoRespuesta {

	public String getCodigoRespuesta(String t);
}
