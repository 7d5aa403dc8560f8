package com.meltenix.ii.sf.intercambiodatos;

/**
 * Contiene las constantes a usar por el Servicio de Intercambio de Datos
 * 
 */
public final class ABaDSvIntercambioDatosConstantes {

	
	public static final String PARAMETRO_PUT = "PUT";
	public static final String PARAMETRO_GET = "GET";
	
	/**
	 * constante de tipo de registro
	 */
	public static final int _tipoRegistro  = 1;
	
	/**
	 * constante de tipo dato simple
	 */
	public static final int _tipoDatoSimple  = 2;
	
	/**
	 * constante de tipo dato lista
	 */
	public static final int _tipoDatoLista  = 3;
	
	/**
	 * Fichero de configuración Cache
	 */
	public static final String FICHERO_CONFIGURACION_CACHE = "ATAE.THIN.CD.FICHERO_CONFIGURACION_CACHE";
	
}
