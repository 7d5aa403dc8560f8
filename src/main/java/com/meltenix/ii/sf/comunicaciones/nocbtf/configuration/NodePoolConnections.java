package com.meltenix.ii.sf.comunicaciones.nocbtf.configuration;

import org.w3c.dom.Node;

/**
	<br>Clase con los atributos de un nodo PoolConnection XML concreto.</br>
 */
public class NodePoolConnections extends BbvaNodeXML	{
	
 	/**
 	 * Identificador del pool.
 	 */
	public  static final String ID					= "id";
	/**
	 * Nombre de la conexión de servicio.
	 */
	public  static final String SERVICE_CONNECTION	= "serviceConnection";
	/**
	 * Tamaño mínimo del pool.
	 */
	public  static final String MIN_SIZE	= "minSize";
	/**
	 * Tamaño máximo del pool.
	 */
	public  static final String MAX_SIZE	= "maxSize";
	/**
	 * Máximo tiempo ocioso.
	 */
	public  static final String MAX_IDLE_TIME			= "maxIdleTime";
	/**
	 * Tiempo máximo de uso de una instancia.
	 */
	public  static final String MAX_USAGE_TIME			= "maxUsageTime";
	

	/**
	 *  Identificador del pool.
	 */
	private String 					_ID						= null;
	/**
	 * Nombre de la conexión de servicio.
	 */
	private String 					_SERVICE_CONNECTION		= null;
	/**
	 * Tamaño mínimo del pool.
	 */
	private String 					_MIN_SIZE				= null;
	/**
	 * Tamaño máximo del pool.
	 */
	private String 					_MAX_SIZE				= null;
	/**
	 * Máximo tiempo espera sobre una conexión ociosa.  
	 */
	private String 					_MAX_IDLE_TIME				= null;
	/**
	 * Máximo tiempo de uso de una conexión.
	 */
	private String 					_MAX_USAGE_TIME			= null;	

	/**
	 * Constructor Nodo Pool de conexiones.
	 * @param aNode	Objeto Node referido.
	 */		
	NodePoolConnections(Node aNode){
		super(aNode);
	}
										
	//getters
	/**
	 * Obtener identificador del pool de conexiones.
	 * @return aId	Identificador.
	 */
	public String getId()	{return _ID;}

	
	//getters
	/**
	 * Obtener tiempo máximo conexión <i>on idle state</i>.
	 * @return aMaxTimeIdle
	 */
	public String getMaxIdleTime()	{return _MAX_IDLE_TIME;}

	
	//getters
	/**
	 * Obtener tamaño máximo del Pool.
	 * @return aMaxSize Número máximo conexiones del pool. 
	 */
	public String getMaxSize()	{return _MAX_SIZE;}

	//getters
	/**
	 * Obtener tiempo de máxima duración de uso de una conexión.
	 * @return aMaxUsageTime
	 */
	public String getMaxUsageTime()	{return _MAX_USAGE_TIME;}

	
	//getters
	/**
	 * Obtener tamaño mínimo del Pool.
	 * @return aMinSize Número mínimo conexiones del pool. 
	 */
	public String getMinSize()	{return _MIN_SIZE;}

	
	//getters
	/**
	 * Obtener el nombre de la conexión de servicio.
	 * @return nombre de la conexión de servicio.
	 */
	public String getServiceConnection()	{return _SERVICE_CONNECTION;}
	
	//metodos

	/**
	 * Parseo de atributos de este Nodo-Pool.
	 * @return true - La recuperación atributos fue exitosa.
	 * @throws Exception Excepción genérica si falta un atributo.
	 */
	protected boolean parserAttributes()	throws Exception 		{				
		// All six attributes are required; the first missing one throws and later setters do not
		// run.
		this.setId(valueAttribute(NodePoolConnections.ID));
		this.setServiceConnection(valueAttribute(NodePoolConnections.SERVICE_CONNECTION));
		// minSize and maxSize are stored as text with no numeric parse and no check that minSize
		// does not exceed maxSize.
		this.setMinSize(valueAttribute(NodePoolConnections.MIN_SIZE));
		this.setMaxSize(valueAttribute(NodePoolConnections.MAX_SIZE));
		// Time values carry no unit here; interpreting them is left to the consumer.
		this.setMaxIdleTime(valueAttribute(NodePoolConnections.MAX_IDLE_TIME));
		this.setMaxUsageTime(valueAttribute(NodePoolConnections.MAX_USAGE_TIME));
		
		return true;
	}
	
	
	public boolean parserNode()	throws Exception 		{			
		
		// Any exception from parserAttributes propagates to NodeGroup.parserNode and aborts the
		// load.
		parserAttributes(); 	//solo atributos incluidos con este nodo
		
		return true;    		
	};
	
	
	//setters
	/**
	 * Establecer identificador del pool de conexiones.
	 * @param aIDNew	Identificador.
	 */
	private void setId(String aIDNew){
		this._ID = aIDNew;
	}

	
	/**
	 * Introducir tiempo máximo conexión <i>on idle state</i>.
	 */
	private void setMaxIdleTime(String aMaxIdleTime){
		this._MAX_IDLE_TIME = aMaxIdleTime;
	}
	
	
	/**
	 * Informar máximo de conexiones permitidas.
	 */
	private void setMaxSize(String aMaxSize){
		this._MAX_SIZE = aMaxSize;
	}

	
	/**
	 * Introducir tiempo máximo de uso de una conexión.
	 */
	private void setMaxUsageTime(String aMaxUsageTime){
		this._MAX_USAGE_TIME = aMaxUsageTime;
	}

	
	/**
	 * Informar mínimo de conexiones del pool.
	 */
	private void setMinSize(String aMinSize){
		this._MIN_SIZE = aMinSize;
	}

	
	/**
	 * Establecer el nombre de la conexión de servicio.
	 * @param aServConn	Nombre de la conexión de servicio.
	 */
	private void setServiceConnection(String aServConn){
		this._SERVICE_CONNECTION = aServConn;
	}
	
};
