package com.meltenix.ii.sf.servicios;

/**
 * Constantes de configuraciones del framework
 */
public interface WebServicesConstantes {

	/**
	 * Clase de la implementacion de invocacion
	 */
	public static final String CTE_WEBSERVICES_CORE_WRAPPER_IMPLEMENTACION = "core.webservices.invocacion.InvocacionSOAP";

	/**
	 * Sistema para la invocacion.
	 */
	public static final String CTE_WEBSERVICES_LISTA_OPERACIONES = "LISTA_OPERACIONES";
	/**
	 * The operation, execute and parameter names below are string keys rather than values, so
	 * renaming them changes every lookup that uses them.
	 */
	public static final String CTE_WEBSERVICES_OPERACION_EJECUTAR = "OPERACION";
	public static final String CTE_WEBSERVICES_EJECUTAR = "EJECUTAR";
	public static final String CTE_WEBSERVICES_PAR_ENTRADA = "PAR_ENTRADA";
	public static final String CTE_WEBSERVICES_PAR_SALIDA = "PAR_SALIDA";

	/*
	 * CONEXION
	 */
	public static final String CTE_CONEXION_HTTP_PARAMAMETRO_SOAP_ACTION = "SOAPAction:";

	/*
	 * SEGURIDAD. 0: SIN SEGURIDAD 1: FIRMA 2: CIFRADO 3: FIRMA Y CIFRADO
	 */
	public static final int CTE_WEBSERVICES_SEGURIDAD_SIN_SEGURIDAD = 0;
	/**
	 * The security levels combine as bit flags: 3 = 1 (signature) | 2 (encryption).
	 */
	public static final int CTE_WEBSERVICES_SEGURIDAD_FIRMA = 1;
	public static final int CTE_WEBSERVICES_SEGURIDAD_CIFRADO = 2;
	public static final int CTE_WEBSERVICES_SEGURIDAD_FIRMA_Y_CIFRADO = 3;
	/**
	 * The direction values 0 and 1 form their own range and overlap the security levels, so they
	 * must not be compared with them.
	 */
	public static final int CTE_WEBSERVICES_SEGURIDAD_ENVIO = 0;
	public static final int CTE_WEBSERVICES_SEGURIDAD_ENVIO_RESPUESTA = 1;

	/**
	 * Clave de configuracion del conector de cifrado y firma
	 */
	public static final String CFG_WEBSERVICES_CONECTOR_CIFRADO_FIRMA = "CFG.WEBSERVICES.CONECTOR_CIFRADO_FIRMA";

	/**
	 * These tag names are compared against getTagName() when copying configuration to CORE.
	 */
	public static final String CTE_SGML_KCOLL = "kColl";
	public static final String CTE_SGML_ICOLL = "iColl";
	/**
	 * Elements tagged "field" are copied as one value; those tagged "kColl" are expanded per
	 * element.
	 */
	public static final String CTE_SGML_FIELD = "field";

	/**
	 * Numero de reintentos de un WebService
	 */
	public static final int CTE_WEBSERVICES_REINTENTOS = 100;
}
