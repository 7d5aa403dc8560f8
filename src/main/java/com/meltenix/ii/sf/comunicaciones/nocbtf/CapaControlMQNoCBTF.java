package com.meltenix.ii.sf.comunicaciones.nocbtf;

import com.meltenix.ii.sf.comunicaciones.nocbtf.configuration.NodeGroup;
import com.meltenix.ii.sf.comunicaciones.nocbtf.mq.ContextServices;

import java.lang.reflect.Constructor;

/**
 * Clase encargada de enviar y recibir las transacciones al HOST.
 * A esta capa se le pasará por parámetro el nombre del grupo cuya configuración
 * define la capa de comunicaciones y el pool de conexiones a utilizar.
 * La operación es bloqueante hasta que la regrese desde el HOST.
 *
 * Con la definición de los métodos preExecute() y postExecute() en la clase 
 * CapaComunicacionesNoCBTF se deja la posibilidad de interceptar los mensajes, antes
 * de ser mandados y tras ser recibidos del HOST.
 *
 */
class CapaControlMQNoCBTF 
{
	
	/** Nombre del grupo al que pertenece la capa de control */
	private String _GROUP_NAME = null;
	/** Clase de comunicaciones con la que operará */
	private CapaComunicacionesNoCBTF _CAPA_COMMS = null;
	/** Nombre de la clase de la capa de comunicaciones */
	private String _NOMBRE_CAPA_COMMS = null;

	/** Mensaje a enviar */
	private String _MESSAGE_TO_SEND = null;
	/** Mensaje devuelto */
	private String _MESSAGE_TO_RECEIVE = null;
	

	/** 
	 * Constructor 
	 */
	CapaControlMQNoCBTF() throws Exception
	{
		// Both constructors that leave out arguments still call send() through the three-argument
		// constructor, so building this object always initialises the layer and contacts the host.
		this(null,null);
	}
	
	/** 
	 * Constructor 
	 */
	CapaControlMQNoCBTF(String aGroupName) throws Exception
	{
		this(aGroupName,null);	
	}
	
	/**
	 * Constructor.
	 * El mensaje aMsg es enviado.
	 * @param aGroupName Nombre del grupo
	 * @param aMsg Mensaje a enviar
	 * @see #send()
	 */	
	CapaControlMQNoCBTF(String aGroupName, String aMsg) throws Exception
	{
		setGroupName(aGroupName);
		setMessageSend(aMsg);
		// The whole round trip runs inside the constructor. When it returns normally, the reply is
		// already available through getMessageReceive().
		send();
	}


	/**
	 * Método que se encarga de llamar a las capas de comunicaciones para establecer
	 * la comunicación con el HOST.
	 */
	private final void execute() throws Exception
	{
		String aMsgReceive 		= null;

		preExecute();
		// The layer set by loadConfiguration is used here; initialize() must have run first or
		// this is null.
		aMsgReceive = getCapaComunicaciones().execute( getMessageSend() );
		setMessageReceive(aMsgReceive);
		postExecute();
	}
	
	/**
	 * Método que devuelve la capa de comunicaciones
	 * @return Capa de comunicaciones
	 */
	protected CapaComunicacionesNoCBTF getCapaComunicaciones()
	{
		return _CAPA_COMMS;
	}

	/**
	 * Método que devuelve el nombre del grupo
	 * @return Nombre del grupo
	 */
	public String getGroupName()
	{
		return _GROUP_NAME;
	}

	/**
	 * Método que devuelve el último mensaje devuelto desde el HOST
	 * @return La información recibida
	 */
	protected String getMessageReceive()
	{
		return _MESSAGE_TO_RECEIVE;	
	}

	/**
	 * Método que devuelve el mensaje a enviar al HOST
	 * @return El mensaje a enviar
	 */
	protected String getMessageSend()
	{
		return _MESSAGE_TO_SEND;
	}

	/**
	 * Método que devuelve el nombre de la capa de comunicaciones
	 * @return Nombre de la clase de la capa de comunicaciones
	 */
	public String getNombreCapaComunicaciones()
	{
		return _NOMBRE_CAPA_COMMS;
	}


	/**
	 * Método que inicializa la capa, cargando la configuración de la capa de
	 * comunicaciones.
	 */
	private void initialize() throws Exception
	{

		try
		{
			// Failures from the pre/post hooks are printed and rethrown unchanged. Failures in
			// loadConfiguration propagate with its own wrapped messages.
			preInitialization();
		}
		catch(Exception aExc)
		{
			System.out.println("Error en la preinicialización de la Capa de Control: '"+ 
							   getClass().getName() +".preInitialization()'. Error: " + aExc );
			throw aExc;
		}

		loadConfiguration();

		try
		{
			postInitialization();
		}
		catch(Exception aExc)
		{
			System.out.println("Error en la postinicialización de la Capa de Control: '"+ 
							   getClass().getName() +".postInitialization()'. Error: "+ aExc );
			throw aExc;
		}
		
	}
	
	
	/**
	 * Método encargado de localizar la configuración de la Capa de Comunicaciones que se
	 * Le establece.
	 */
	private void loadConfiguration() throws Exception
	{			
		String aOperationMode 	= null;
		String aName 			= null;
		String aService 		= null;

		NodeGroup aGroup 		= null;	


		try 	
		{
			// obtener la información del grupo
			aGroup = (NodeGroup)ContextServices.getGroup(getGroupName());
			// obtener la información de la capa de comunicaciones
			aName 				= aGroup.getCommunication().getName();
			// An unknown group or a missing communication/pool node surfaces as an exception here
			// and is wrapped below. At that point aName may still be null in the error text.
			aService 			= aGroup.getPoolConnections().getId();


			aOperationMode 		= aGroup.getCommunication().getOperationMode();
			setNombreCapaComunicaciones( aName );
		}
		catch ( Exception aExc )
		{
			throw new Exception ("Error al obtener del contexto el " +
								 "nombre de la Capa de Comunicaciones '" + aName + "'. " +
								 "En: '" + getClass().getName() + 
								 ".loadConfiguration()'. Error: " + aExc );
		}

		try
		{				
			Class 		aClassName	= Class.forName(	getNombreCapaComunicaciones() );
			Class 		aParams[] 	= new Class[2];
			Object      aArgs[]		= new Object[2];
						
			aParams[0] 				= Class.forName("java.lang.String");
			aParams[1] 				= Class.forName("java.lang.String");

			aArgs[0]				= aOperationMode; 
			aArgs[1]				= aService;				

			// The configured class must expose a public (String, String) constructor taking the
			// operation mode and the pool id.
			Constructor   aConstructor 	= aClassName.getConstructor ( aParams );
						
			// The cast requires the configured class to be CapaComunicacionesMQSeriesNoCBTF or a
			// subclass of it. Any other class fails here and is reported as a creation error.
			setCapaComunicaciones( 
											(CapaComunicacionesMQSeriesNoCBTF)
											aConstructor.newInstance (aArgs) );
		}
		catch ( Throwable aThErr )
		{
			throw new Exception ("Error creando la Capa de Comunicaciones: '" + 
								  getNombreCapaComunicaciones() + "'. " +
								 "En: '" + getClass().getName() + 
								 ".loadConfiguration()'. Error: " + aThErr );
		}

		try 
		{
			// carga de parametros
			// propios de MQSeries
			int aRetryTimeout 	= 0;		
			int aRetryNumber 	= 0;		
			int aTimeout		= 0;
		
			// All three values are parsed as ints, so a missing or non-numeric setting aborts
			// loading with a NumberFormatException wrapped below.
			aRetryTimeout 		= Integer.parseInt(aGroup.getCommunication().getRetryTimeout());
			aRetryNumber 		= Integer.parseInt(aGroup.getCommunication().getRetryNumber());
			aTimeout			= Integer.parseInt(aGroup.getCommunication().getTimeout());

			((CapaComunicacionesMQSeriesNoCBTF) (getCapaComunicaciones())).setRetryTimeout(aRetryTimeout);
			((CapaComunicacionesMQSeriesNoCBTF) (getCapaComunicaciones())).setRetryNumber(aRetryNumber);
			((CapaComunicacionesMQSeriesNoCBTF) (getCapaComunicaciones())).setTimeout(aTimeout);			
		}
		catch ( Exception aExcI )
		{
			throw new Exception ("Error al parametrizar la Capa de Comunicaciones: '" + 
								  getNombreCapaComunicaciones() + "'. " +
								 "En: '" + getClass().getName() + 
								 ".loadConfiguration()'. Error: " + aExcI );
		}		
	}

	/**
	 * Método que se ejecuta tras la ejecución de la capa de comunicaciones.
	 * El método permite ser redefinido para soportar una transacción específica.
	 */
	protected  void postExecute() throws Exception
	{}

	/**
	 * Método que se ejecuta tras cargar la configuración de la capa de comunicaciones.
	 * El método permite ser redefinido para soportar una transacción específica.
	 */
	protected  void postInitialization() throws Exception
	{}

	/**
	 * Método que se ejecuta antes de la ejecución de la capa de comunicaciones.
	 * El método permite ser redefinido para soportar una transacción específica.
	 */
	protected void preExecute() throws Exception
	{}

	/**
	 * Método que será siempre ejecutado por la capa de control, antes del proceso de
	 * inicialización.
	 * Si se quiere realizar algún proceso sobre la información de entrada a la transacción,
	 * el primero método a ejecutar es éste.
	 * El método permite ser redefinido para soportar una transacción específica.
	 */
	protected  void preInitialization() throws Exception
	{}
	

	/**
	 * Método que inicializa la capa y envía el mensaje. Invocará métodos suscitiles
	 * de ser redefinidos.
	 */
	protected final void send() throws Exception
	{
		initialize();
		execute();
	}
	
	/**
	 * Método que inicializa la capa de comunicaciones a utilizar por la capa de control.
	 * @param aLayerComm Capa de comunicaciones a establecer
	 */
	private void setCapaComunicaciones( CapaComunicacionesNoCBTF aLayerComm )
	{
		_CAPA_COMMS = aLayerComm;
	} 
	 
	/**
	 * Método que inicializa el nombre de grupo al que pertenece esta capa de control
	 * @param aGroupName Nombre de grupo a establecer
	 */
	private void setGroupName( String aGroupName )
	{
		_GROUP_NAME = aGroupName;
	}

	/**
	 * Método que inicializa el mensaje recibido en la capa
	 * @param aMsgReceive Mensaje recibido del HOST
	 */
	private void setMessageReceive( String aMsgReceive )
	{
		_MESSAGE_TO_RECEIVE = aMsgReceive;
	}
	
	/**
	 * Método que inicializa el mensaje a enviar
	 * @param aMsgSend Mensaje a enviar al HOST
	 */
	private void setMessageSend( String aMsgSend )
	{
		_MESSAGE_TO_SEND = aMsgSend;
	}
	
	/**
	 * Método que inicializa el nombre de la capa de comunicaciones a utilizar
	 * @param aName Nombre de la capa de comunicaciones a establecer
	 */
	private void setNombreCapaComunicaciones( String aName )
	{
		_NOMBRE_CAPA_COMMS = aName;
	}
}
