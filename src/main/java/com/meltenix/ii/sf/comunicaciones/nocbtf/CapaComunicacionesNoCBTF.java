package com.meltenix.ii.sf.comunicaciones.nocbtf;

import com.meltenix.ii.sf.comunicaciones.nocbtf.mq.ContextServices;
import com.meltenix.ii.sf.comunicaciones.nocbtf.mq.MQServicePoolNoCBTF;

/**
 * Clase encargada de enviar y recibir las transacciones al HOST. 
 * Esta clase es abstracta, de manera que debe ser derivada para utilizarla
 * proporcionando un método que envíe y reciba las transacciones al HOST
 */
abstract class CapaComunicacionesNoCBTF 
{
	/** Indica operación de consulta */
	protected final static String CONSULTA = "CONSULTA";
	/** Indica operación sincorna */
	protected final static String SINCRONO = "SINCRONO";
	/** Indica operación asíncrona */
	protected final static String ASINCRONO = "ASINCRONO";
	/** Indica operación transaccional incorna */
	protected final static String TX_SINCRONO = "TRANSACCIONALSINCRONO";
	/** Define el modo de operación con el que operará la capa */
	protected final static String DEFAULT_MODE = CONSULTA;

	/** Pool de Servicios con el que opera la capa */
	private MQServicePoolNoCBTF _SERVICE_POOL = null;	
	/** Nombre del pool de servicios */
	private String _SERVICE_POOL_NAME = null;

	/** Modo de operación con el que se configura la capa */
	private String _OPERATION_MODE = null;

	
	/** Numero de reintentos a realizar */
	private int _RETRY_NUMBER = 0;
	/** Tiempo en segundos a esperar entre cada reintento */
	private int _RETRY_TIMEOUT = 0;
	/** Time_out máximo de espera de respuesta */
	private int _TIMEOUT = 0;

	/**
	 * Constructor
	 * No incluido para usar la version de 2 parametros
	 */
	CapaComunicacionesNoCBTF() throws Exception
	{
		// Always throws, so subclasses must call the two-argument constructor. The private
		// no-argument constructor in the subclass can never complete.
		throw new Exception("No se dispone de información suficiente para la " + 
				 			"creación de la capa de comunicaciones: '" + getClass().getName() + "'.");
	}

	/**
	 * Constructor de inicialización.
	 * @param aOperationMode 	Modo de operación de la capa
	 * @param aServiceName		Nombre del servicio que almacena el pool de conexiones
	 */
	protected CapaComunicacionesNoCBTF( String aOperationMode, 
									String aServiceName) throws Exception
	{
		// The mode is validated before the pool is looked up, so an invalid mode fails without
		// touching ContextServices.
		validateOperationMode(aOperationMode);		
		setPoolServiceName(aServiceName);

		try
		{
			// obtener la referencia al servicio del pool de conexiones
			setPoolConexiones((MQServicePoolNoCBTF) ContextServices.getService(getPoolServiceName()));  
		}
		catch ( Exception aExc )
		{
			throw new Exception ("Error al obtener el Servicio para el Pool: '"+ 
								  aServiceName + "'. Error: " + aExc );
		}
	}

	
	/**
	 * Método ejecutador de transacciones
	 * Controlador de reintentos
	 * @param aMsgToSend La transacción que se va a procesar en el HOST
	 * @return	 Mensaje devuelto por el HOST
	 */
	protected final String execute(String aMsgToSend) throws Exception
	{
		String aReturnMsg = null,
			   aSendMsg 	= null;
		int i = 0;
		boolean finOk = false;

		aSendMsg = aMsgToSend;
		
		try
		{
			preExecute();
		}
		catch ( Exception aExc )
		{
			throw new Exception ( "Error en: '" + getClass().getName() + 
								      ".preexecute()'. Error: " + aExc ); 
		}

		
		// The total number of attempts is the retry count plus one, e.g. 2 retries gives i = 3,
		// which means one send and up to two resends. A negative retry count still allows exactly
		// one attempt.
		i = getRetryNumber() + 1;

		try
		{
			// se realiza el bucle de envio, hasta que se recibe respuesta
			// o hasta que se llega al numero maximo de reintentos
			while (!finOk)
			{
				// i is decremented before each send, so after the last allowed attempt i is 0 and
				// the next failure is rethrown.
				i--;
				try
				{
					aReturnMsg = sendMessage(aSendMsg);

					// el retorno se realizo correctamente
					finOk = true;
				}			
				catch ( Exception aExcI )
				{
					// si no hay respuesta y quedan reintentos,
					// se espera el tiempo establecido para el proximo reintento
					if( i > 0 )
					{
						// The wait is given in seconds and converted to milliseconds, e.g. 5 gives
						// 5000 ms. A value of 0 retries at once.
						Thread.sleep(getRetryTimeout() * 1000); // ( en ms. )
						continue;
					}
					else
						// si no quedan reintentos, se propaga la excepcion
						throw aExcI;
				}
			}
		}
		catch ( Exception aExcI )
		{
			throw aExcI;
		}

		try
		{
			// se llama al postexecute()
			postExecute();

			// postExecute runs only after a successful send; if it throws, the host reply is
			// discarded even though the send succeeded.
			return aReturnMsg;
		}
		catch ( Exception aExcII )
		{
			throw new Exception ( "Error en: '" + getClass().getName() + 
								      ".postexecute()'. Error: " + aExcII );
		}
	}

	/**
	 * Método que devuelve el modo de operación con el que opera la capa
	 * @return Modo de operación del servicio
	 */
	protected String getOperationMode()
	{			 
		return _OPERATION_MODE;
	}

	/**
	 * Método que devuelve el pool de Conexiones
	 * @return Pool de Conexiones
	 */
	protected MQServicePoolNoCBTF getPoolConexiones() 
	{			 
		return _SERVICE_POOL; 
	}

	/**
	 * Método que devuelve el Nombre del Pool de Conexiones
	 * @return Nombre del Pool de Conexiones
	 */
	protected String getPoolServiceName() 
	{			 
		return _SERVICE_POOL_NAME; 
	}

	/**
	 * Método que devuelve el número de reintentos a realizar
	 * @return Numero de reintentos
	 */
	public int getRetryNumber()
	{			 
		return _RETRY_NUMBER;
	}

	/**
	 * Método que devuelve el tiempo a esperar entre cada reintento
	 * @see #getRetryNumber	
	 * @return Tiempo en segundos a esperar entre cada reintento
	 */
	public int getRetryTimeout()
	{			 
		return _RETRY_TIMEOUT;
	}

	
	/**
	 * Método que devuelve el timeout máximo para la recepción de las respuesta
	 * provenientes del HOST.
	 * @return Tiempo máximo de espera para la respuesta
	 */
	public int getTimeout()
	{			 
		return _TIMEOUT;
	}
	


	/**
	 * Método que se ejecuta tras el envío del mensaje y la recepción de la respuesta.
	 * El método permite ser redefinido para soportar una transacción específica.
	 */
	protected void postExecute() throws Exception
	{}
	
	/**
	 * Método que se ejecuta antes del envío del mensaje al HOST.
	 * El método permite ser redefinido para soportar una transacción específica.
	 */
	protected void preExecute() throws Exception
	{}


	/**
	 * Método que define el pool de Conexiones
	 * @param aServicePool Pool de Conexiones a Asignar
	 */
	private void setPoolConexiones( MQServicePoolNoCBTF aServicePool )
	{
		_SERVICE_POOL = aServicePool;
	}

	/**
	 * Método que define el nombre del pool de Conexiones
	 * @param aServiceName Nombre del pool de Conexiones a Asignar
	 */
	private void setPoolServiceName( String aServiceName )
	{
		_SERVICE_POOL_NAME = aServiceName;
	}

	/**
	 * Método que define el modo de operación con el que operará el servicio
	 * @param aOperationMode Modo de operación del servicio
	 */
	private void setOperationMode( String aOperationMode )
	{			 
		_OPERATION_MODE = aOperationMode;
	}

	/**
	 * Método que define el número de reintentos que realizará el servicio en las comunicaciones
	 * con el HOST	
	 * @param aRetryNumber Numero de de veces que reintentará la conexión
	 */
	void setRetryNumber( int aRetryNumber )
	{			 
		_RETRY_NUMBER = aRetryNumber;
	}

	/**
	 * Método que asigna un tiempo de espera entre cada reintento.
	 * Este tiempo será el mismo que se usará tras cada uno de los reintentos establecidos.
	 * @see #setRetryNumber
	 * @param	aRetryTimeout Tiempo en segundos a esperar entre cada reintento
	 */
	void setRetryTimeout( int aRetryTimeout )
	{
		_RETRY_TIMEOUT =aRetryTimeout;
	} 

	/**
	 * Método que asigna un timeout máximo para la recepción de las respuesta
	 * provenientes del HOST.
	 */
	void setTimeout( int aTimeout )
	{
		_TIMEOUT = aTimeout;
	}
	

	/**
	 * Método que valida el modo de operación con el que se configura el servicio
	 * @param aOperationMode Modo de operación que se va a tratar
	 */
	private void validateOperationMode(String aOperationMode) throws Exception
	{
		String aOpMode 		= null;

		// A null or blank mode defaults to CONSULTA. Any other value is trimmed and compared
		// case-insensitively against the four known modes, and anything else is rejected with the
		// original untrimmed text in the message.
		if ( aOperationMode != null && !aOperationMode.trim().equals("") )
		{
			aOpMode		 		= aOperationMode.trim().toUpperCase();
		}
		else
		{
			aOpMode 			= CapaComunicacionesNoCBTF.CONSULTA;
		}


		if ( aOpMode.equalsIgnoreCase(CapaComunicacionesNoCBTF.CONSULTA) )
			setOperationMode(CapaComunicacionesNoCBTF.CONSULTA);
		else 
		if ( aOpMode.equalsIgnoreCase(CapaComunicacionesNoCBTF.SINCRONO) )
			setOperationMode(CapaComunicacionesNoCBTF.SINCRONO);
		else
		if ( aOpMode.equalsIgnoreCase(CapaComunicacionesNoCBTF.ASINCRONO) )
			setOperationMode(CapaComunicacionesNoCBTF.ASINCRONO);
		else
		if ( aOpMode.equalsIgnoreCase(CapaComunicacionesNoCBTF.TX_SINCRONO) )
			setOperationMode(CapaComunicacionesNoCBTF.TX_SINCRONO);
		else
			throw new Exception ("El modo de operación '"+ aOperationMode +"' no es válido.");
		
	}


	/**
	 * @param 	aMsgToSend Mensaje a enviar
	 * @return 	El mensaje que devuelve el HOST
	 */
	protected abstract String sendMessage(String aMsgToSend) throws Exception;
}
