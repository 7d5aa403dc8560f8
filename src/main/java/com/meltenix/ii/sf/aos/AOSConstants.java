package com.meltenix.ii.sf.aos;

/**
* Error constans, Constantes de control
*/
public class AOSConstants {
	
	public final static String STOP_AOS_SERVER = "Parar  servidor  PDF-AOS";
	public final static String PING_AOS_SERVER = "Ping   servidor  PDF-AOS";
	public final static String STRING_TRUE  = "TRUE";
	public final static String STRING_FALSE = "FALSE";
	public final static String STRING_AOS = "AOSABAD";
	public final static String STRING_USUARIO = "&";

	/**
	* Error constans
	*/
	// No se ha podido hacer la conexion con el MQ
	final public static String ERROR_EN_MQ = "001 - Problemas de la conexión con MQ - ";
	
	// Número máximo de conexiones con MQ alcanzadas
	final public static String ERROR_EN_MAXCON = "002 - Número máximo de conexiones con MQ alcanzadas - ";
	
	// Tiempo máximo de espera del fichero PDF superado
	final public static String ERROR_EN_TIMEOUT = "003 - Superado el tiempo máximo de espera del fichero PDF - ";
	
	// Error al leer o al escribir de MQ
	final public static String ERROR_EN_READ_OR_WRITE = "004 - Error al tratar el mensaje de MQ - ";
	
	// Error recibido directamente del WT de AOS
	final public static String ERROR_EN_AOS = "005 - Error en el WT de AOS - ";
	
	// Los datos recibidos no son correctos
	final public static String ERROR_EN_SERVLET = "006 - Los datos recibidos no son correctos - ";
}
