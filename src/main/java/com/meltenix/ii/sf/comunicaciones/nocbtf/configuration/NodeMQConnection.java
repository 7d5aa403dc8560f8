package com.meltenix.ii.sf.comunicaciones.nocbtf.configuration;

import org.w3c.dom.Node;

/**
 * Nodo de conexión MQ (Queue Manager y colas) del fichero XML de configuración.
 */
public class NodeMQConnection extends BbvaNodeXML	{
	
	/**
	 * Identificador de la conexión.
	 */
	public  static final String ID							= "id";
	/**
	 * Nombre Queue Manager.
	 */
	public  static final String QMGR_NAME					= "QMgrName";
	/**
	 * Nombre Queue envio.
	 */
	public  static final String SEND_TO_Q					= "sendToQ";
	public  static final String REMOTE_QMGR_NAME  			= "remoteQMgrName";
	public  static final String REMOTE_REPLY_TO_Q  			= "remoteReplyToQ";      
	public  static final String AUTO_CONN_ESTABLISH  		= "automaticConnectionEstablishment";
	public  static final String REPLY_TO_Q  				= "replyToQ";
	public  static final String SERVER_OR_CLIENT  			= "serverOrClient";
	public  static final String SYNCHRONOUS_MODE			= "synchronousMode";
	public  static final String HOST_NAME 					= "hostName";
	public  static final String CHANNEL 					= "channel";
	public  static final String PORT		 				= "port";
	public  static final String SEND_TO_QOPEN_OPTIONS 		= "sendToQOpenOptions";
	public  static final String PUT_MESSAGE_OPTIONS			= "putMessageOptions";
	
	/**
	 * Identificador de la conexión.
	 */                            					
	private String 					_ID						= null;
	private String 					_QMGR_NAME				= null;
	private String 					_SEND_TO_Q				= null;
	private String 					_REMOTE_QMGR_NAME		= null;
	private String 					_REMOTE_REPLY_TO_Q		= null;
	/**
	 * Always the literal enabled; automaticConnectionEstablishment is never read from the XML.
	 */
	private final String 			_AUTO_CONN_ESTABLISH	= "enabled";
	private String 					_REPLY_TO_Q				= null;
	/**
	 * Always client; serverOrClient is not read from the XML.
	 */
	private final String 			_SERVER_OR_CLIENT		= "client";
	/**
	 * Always enabled; synchronousMode is not read from the XML.
	 */
	private final String			_SYNCHRONOUS_MODE		= "enabled";
	private String			_HOST_NAME				= null;
	//nombre del canal usado para conectar al host.
	private String			_CHANNEL				= null;
	//puerto del host.
	private String			_PORT					= null;
	private String			_SEND_TO_QOPEN_OPTIONS	= null;
	private String 					_PUT_MESSAGE_OPTIONS	= null;
	

	/**
	 * Constructor Nodo QMANAGER.
	 * @param aNode	Objeto Node referido.
	 */		
	NodeMQConnection(Node aNode){
		super(aNode);
	}
										
	//getters															
	/**
	 * Obtener nombre asignado al canal.
	 */
	public String getChannel()	{return _CHANNEL;}
	
	
	/**
	 * Obtener el nombre del host.
	 */
	public String getHostName()	{return _HOST_NAME;}
			
	
	/**
	 * Obtener identificador de la conexión.
	 */
	public String getId()	{return _ID;}
	/**
	 * @return el puerto
	 */
	public String getPort() {
		return _PORT;
	}
	
	//getters
	/**
	 * Obtener opciones de put del mensaje.
	 */
	public String getPutMessageOptions(){return _PUT_MESSAGE_OPTIONS;}
	
	
	//getters
	/**
	 * Obtener nombre Queue Manager.
	 */
	public String getQmgrName(){return _QMGR_NAME;}
	
	//getters
	/**
	 * Obtener nombre remoto Queue Manager.
	 */
	public String getRemoteQmgrName()	{return _REMOTE_QMGR_NAME;}
	
	
	//getters
	/**
	 * Obtener nombre cola reply remota.
	 */
	public String getRemoteReplyToQ(){return _REMOTE_REPLY_TO_Q;}
	
	
	//getters
	/**
	 * Obtener nombre cola reply.
	 */
	public String getReplyToQ(){return _REPLY_TO_Q;}
	
	
	
	//getters
	/**
	 * Obtener nombre cola envio.
	 */
	public String getSendToQ(){return _SEND_TO_Q;}

	/**
	 * @return the sendToQOpenOptions
	 */
	public String getSendToQOpenOptions() {
		return _SEND_TO_QOPEN_OPTIONS;
	}
    //metodos

	/**
	 * Parseo de atributos de este Nodo-Conexión.
	 * @return true - La recuperación atributos fue exitosa.
	 * @throws Exception Excepción genérica si falta un atributo obligatorio.
	 */
	protected boolean parserAttributes()	throws Exception 		{				
		// Every attribute without its own try block is required; a missing one throws out of
		// parserNode and aborts the configuration load.
		this.setId(valueAttribute(NodeMQConnection.ID));
		this.setQmgrName (valueAttribute(NodeMQConnection.QMGR_NAME));	
		this.setSendToQ(valueAttribute(NodeMQConnection.SEND_TO_Q));
		this.setRemoteQmgrName(valueAttribute(NodeMQConnection.REMOTE_QMGR_NAME));
		this.setRemoteReplyToQ(valueAttribute(NodeMQConnection.REMOTE_REPLY_TO_Q));
		
		this.setReplyToQ(valueAttribute(NodeMQConnection.REPLY_TO_Q));
		this.setHostName(valueAttribute(NodeMQConnection.HOST_NAME));
		try{
			// channel is optional; when absent _CHANNEL stays null.
			this.setChannel(valueAttribute(NodeMQConnection.CHANNEL));
		}catch(Exception exc){}
		try{
		this.setPort(valueAttribute(NodeMQConnection.PORT));
		} catch (Exception aExc){
			// A missing port becomes the string "0", so consumers see "0" rather than null; the
			// value is never checked as a number.
			this.setPort("0");
		}	
		// Options are kept as raw strings; no format is checked here.
		this.setSendToQOpenOptions(valueAttribute(NodeMQConnection.SEND_TO_QOPEN_OPTIONS));
		this.setPutMessageOptions(valueAttribute(NodeMQConnection.PUT_MESSAGE_OPTIONS));
		
		
		return true;
	}
	
	
	public boolean parserNode()	throws Exception 		{			
		
		parserAttributes(); 	//solo atributos incluidos con este nodo
		
		return true;    		
	};
	
	
	//setters
	/**
	 * Asignar nombre del canal.
	 */
	private void setChannel(String aChannel){
		this._CHANNEL = aChannel;
	}
	
	/**
	 * Introducir el nombre del host.
	 * @param aHostName	Nombre del host.
	 */
	private void setHostName(String aHostName){
		this._HOST_NAME = aHostName;
	}
	
	
	/**
	 * Asignar identificador de la conexión.
	 */
	private void setId(String aId){
		this._ID = aId;
	}
	
	/**
	 * @param aPort el puerto
	 */
	private void setPort(String aPort) {
		_PORT = aPort;
	}
	
	
	/**
	 * Asignación opciones de put del mensaje.
	 * @param aMsgOp opciones de put
	 */
	private void setPutMessageOptions(String aMsgOp){
		this._PUT_MESSAGE_OPTIONS = aMsgOp;
	}

	
	/**
	 * Informar nombre asignado al Queue Manager.
	 */
	private void setQmgrName(String aQmgrName){
		this._QMGR_NAME = aQmgrName;
	}
	
	/**
	 * Informar nombre asignado al remoto Queue Manager.
	 */
	private void setRemoteQmgrName(String aRemoteQmgrName){
		this._REMOTE_QMGR_NAME = aRemoteQmgrName;
	}
	
	
	/**
	 * Asignación nombre reply remota.
	 * @param aRemoteReplyToQ nombre reply remota
	 */
	private void setRemoteReplyToQ(String aRemoteReplyToQ){
		this._REMOTE_REPLY_TO_Q = aRemoteReplyToQ;
	}
	
	/**
	 * Asignación nombre reply.
	 * @param aReplyToQ nombre reply
	 */
	private void setReplyToQ(String aReplyToQ){
		this._REPLY_TO_Q = aReplyToQ;
	}

	private void setSendToQ(String aSendToQ){
		this._SEND_TO_Q = aSendToQ;
	}
	/**
	 * @param aSendToQOpenOpt the sendToQOpenOptions to set
	 */
	private void setSendToQOpenOptions(String aSendToQOpenOpt) {
		_SEND_TO_QOPEN_OPTIONS = aSendToQOpenOpt;
	}
	
};
