package com.meltenix.ii.sf.servicios;

/**
 * Constantes de configuraciones del framework
 */
public interface WebServicesConfiguracion {
	/**
	 * Claves de configuracion de WebServices - CFG_WEBSERVICES_WSDL_RUTA: ruta
	 * del fichero WSDL - CFG_WEBSERVICES_CORE_*_WRAPPER_IMPLEMENTACION:
	 * implementaciones de invocacion, cifrado y firma -
	 * CFG_WEBSERVICES_CORE_EQUIVALENCIA: equivalencia entre las claves de
	 * configuracion de ABAD y las de CORE - CFG_WEBSERVICES_TIMEOUT_RESPUESTA:
	 * timeout de respuesta por defecto - CFG_WEBSERVICES_TIMEOUT_CONEXION:
	 * timeout de conexion por defecto
	 */
	public static final String CFG_WEBSERVICES_WSDL_RUTA = "WEBSERVICES.WSDL.RUTA";
	/**
	 * The key names below are fixed strings that must match the entries read from Settings.
	 */
	public static final String CFG_WEBSERVICES_CORE_INVOCACION_WRAPPER_IMPLEMENTACION = "WEBSERVICES.CORE.INVOCACION.WRAPPER.IMPLEMENTACION";
	public static final String CFG_WEBSERVICES_CORE_CIFRADO_WRAPPER_IMPLEMENTACION = "WEBSERVICES.CORE.CIFRADO.WRAPPER.IMPLEMENTACION";
	public static final String CFG_WEBSERVICES_CORE_FIRMA_WRAPPER_IMPLEMENTACION = "WEBSERVICES.CORE.FIRMA.WRAPPER.IMPLEMENTACION";
	/**
	 * Value format: comma-separated "claveABaD|claveCORE" pairs.
	 */
	public static final String CFG_WEBSERVICES_CORE_EQUIVALENCIA = "WEBSERVICES.CORE.EQUIVALENCIA";
	/**
	 * Read as text by getTimeoutRespuestaDefecto; a missing entry is logged and rethrown.
	 */
	public static final String CFG_WEBSERVICES_TIMEOUT_RESPUESTA = "WEBSERVICES.CORE.TIMEOUT.RESPUESTA";
	/**
	 * Read as text by getTimeoutConexionDefecto; a missing entry is logged and rethrown.
	 */
	public static final String CFG_WEBSERVICES_TIMEOUT_CONEXION = "WEBSERVICES.CORE.TIMEOUT.CONEXION";

}
