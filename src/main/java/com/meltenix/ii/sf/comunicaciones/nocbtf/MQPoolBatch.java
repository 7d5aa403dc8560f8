package com.meltenix.ii.sf.comunicaciones.nocbtf;

import com.meltenix.ii.sf.comunicaciones.nocbtf.configuration.ConfigurationDocument;
import com.meltenix.ii.sf.comunicaciones.nocbtf.mq.ContextServices;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Clase que permite iniciar el conjunto de parámetros necesarios para ejecutar la capa
 * de comunicaciones con MQSeries.
 * Permite gestionar transacciones MQSeries en modo de ejecución 'Pool Batch'.
 * Para inicializar la capa hay que ejecutar el método estático init( String ).
 */
public final class MQPoolBatch
{

	/** Fichero de configuración */
	private static String _CONFIGURATION_FILE = null;
	/** Hashtable con la configuración */
	private static Hashtable _CONFIGURATION = null;

	/** 
	 * Constructor
	 */	
	public MQPoolBatch() throws Exception
	{}

	/**
	 * Método que destruye el contexto de la capa de comunicaciones
	 */
	public static void destroy() 
	{
		try 
		{
			_CONFIGURATION_FILE = null;
			_CONFIGURATION = null;
			ConfigurationDocument.resetConfiguration();
			// Every error is swallowed, so destroy() can be called even if init() never ran or
			// failed.
			ContextServices.getContext().destroy();
		}
		catch(Exception aExc) 
		{
		}		
		return;
	}

	/**
	 * Método que devuelve la configuración de la capa, leyéndola del fichero
	 * de configuración la primera vez
	 * @return Hashtable con la configuración
	 */
	protected static Hashtable getXMLConfiguration() throws Exception
	{
		// The configuration is read only once and then cached. Calling init() again with another
		// file has no effect on the cached table unless destroy() is called first.
		if (_CONFIGURATION == null) {
			_CONFIGURATION = ConfigurationDocument.getConfiguration(_CONFIGURATION_FILE);
		}
		return _CONFIGURATION;
	}
	
	/**
	 * Método que ejecuta todos los inicializadores necesarios. Parametrizará las clases
	 * de inicialización necesarias.
	 * @param 	configurationFile Fichero de configuración de la capa
	 */
	public static void init(String configurationFile) throws Exception
	{
		try
		{
			// The file name must be set before getXMLConfiguration() runs, because the first load
			// reads it from this field.
			_CONFIGURATION_FILE = configurationFile;
			Enumeration aEnum = getXMLConfiguration().elements();
			
			ContextServices.getContext().addConfiguration( aEnum );
			aEnum = null;
		}
		catch(Exception aExc)
		{
			throw new Exception("Error capturado en: 'MQPoolBatch.init'. Error: " +aExc);
		}
		

	}

}
