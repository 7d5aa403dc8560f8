package com.meltenix.ii.sf.comunicaciones.nocbtf.configuration;

import org.w3c.dom.Node;

/**
	<br>Clase que representa a los Nodos de Comunicación del fichero XML de configuración.
	De su lectura obtenemos:	
	<i>operationMode:</i> Modo de operación. <i>retryTimeout:</i> tiempo entre reintentos.
	<i>retryNumber:</i> número de reintentos. <i>timeout</i> tiempo límite de espera.
	<i>name:</i> nombre del nodo.
	</br>
 */  
public class NodeCommunication extends BbvaNodeXML {

    /**                                                                     
    * Nombre del atributo XML nombre.
    */
	public static final String NAME			= "name";
    /**                                             
    * Nombre del atributo XML número de reintentos.
    */
	public static final String RETRY_NUMBER		= "retryNumber";
    /**                                         
    * Nombre del atributo XML tiempo entre reintentos. 
    */
	public static final String RETRY_TIMEOUT	= "retryTimeout";
    /**                                         
    * Nombre del atributo XML timeout.
    */
	public static final String TIMEOUT			= "timeout";
    /**                                         
    * Nombre del atributo XML modo de operación.
    */
	public static final String OPERATION_MODE	= "operationMode";
    /**                                         
	 * Modos de operación válidos.
    */
	private static final String[] MODES			= {"Consulta","Síncrono","Asíncrono","Transaccional_Síncrono"};

	/**
	 * Modo de Operación actual.
	 */
	private String 					_OPERATION_MODE = null;
	/**
	 * Tiempo <i>retryTimeout</i> entre reintentos.
	 */
	private String 					_RETRY_TIMEOUT 	= null;
	/**
	 * Número de reintentos <i>retryNumber</i>.
	 */
	private String 					_RETRY_NUMBER 	= null;
	/**
	 * Tiempo <i>timeout</i> límite de espera por la respuesta sobre la cola envio.
	 */
	private String 					_TIMEOUT 		= null;
	/**
    * Nombre del nodo.
    */
	private String					_NAME			= null;
	

	/**
	 * Contructor de un Nodo de Comunicación.
	 * @param aNode	Objeto Node referido.
	 */				
	NodeCommunication(Node aNode){
		super(aNode);
	}

	
	
	//getters
	/**
	 * Obtener el nombre del nodo.
	 */
	public String getName()	{return _NAME;}
	
	/**
	 * Obtener Modo utilizado para comunicación.
	 */
	public String getOperationMode()	{return _OPERATION_MODE;}
	
	/**
	 * Obtener número de reintentos.
	 */
	public String getRetryNumber()		{return _RETRY_NUMBER;}

	/**
	 * Obtener Tiempo reintentos.
	 */
	public String getRetryTimeout()		{return _RETRY_TIMEOUT;}
	
	/**
	 * Obtener tiempo máximo limite espera respuesta sobre cola envio.
	 */
	public String getTimeout()			{return _TIMEOUT;}

	
	//metodos 
	/**
	 * Chequeamos si el Modo referido existe entre los posibles
	 * definidos.
	 * @return aReturn	Resultado. True: Existe definición valor.
	 */
	public boolean isValidMode(String mode){
		boolean aReturn = false;
		for (int idx=0; idx < MODES.length; idx++) {
			// Matching is exact and case-sensitive, including the accented characters. A null mode
			// throws NullPointerException.
			if (mode.equals(MODES[idx]))
				aReturn = true;
		}
		return aReturn;
	}
		
	
	/**
	 * Parseo de atributos de este Nodo.
	 * @return true - La recuperación atributos fue exitosa.
	 * @throws Exception aExc Excepción genérica si falta un atributo obligatorio.
	 */
	protected boolean parserAttributes()	throws Exception 		{
		//obligatorios
		this.setNameNode(valueAttribute(NAME));
		// name is stored both as the node name and in _NAME; both hold the same value.
		this.setName(valueAttribute(NAME));
		try{
			// A missing operationMode leaves the field null; the value read is not checked against
			// isValidMode here.
			this.setOperationMode(valueAttribute(OPERATION_MODE));
		}catch(Exception e){
			//operationMode es opcional
		};	
		// retryNumber, retryTimeout and timeout are required; a missing one throws and aborts the
		// whole configuration load. Values are kept as strings, unparsed.
		this.setRetryNumber(valueAttribute(RETRY_NUMBER));
		this.setRetryTimeout(valueAttribute(RETRY_TIMEOUT));
		this.setTimeout(valueAttribute(TIMEOUT));
		return true;
	}
	
	
	public boolean parserNode()	throws Exception 		{
		// The result of parserAttributes is ignored; failure is reported only by an exception.
		parserAttributes(); 	//solo atributos incluidos con este nodo
		return true;    		
	};

	
	//setters
	/**
	 * Establecer el nombre del nodo.
	 * @param aName nombre.
	 */
	private void setName(String aName){
		this._NAME = aName;
	}

	
	/**
	 * Establecer el Modo ( <i>String</i>).
	 * @param aOperMode Modo de operación de las comunicaciones.
	 */
	private void setOperationMode(String aOperMode){
		this._OPERATION_MODE = aOperMode;
	}

	
	/**
	 * Asignar número de reintentos.
	 */
	private void setRetryNumber(String aRetryNumber){
		this._RETRY_NUMBER = aRetryNumber;
	}
	
	
	
	/**
	 * Asignar Tiempo reintentos.
	 */
	private void setRetryTimeout(String aRetryTimeout){
		this._RETRY_TIMEOUT = aRetryTimeout;
	}
	
	
	
	
	/**
	 * Introducir tiempo máximo limite espera respuesta sobre cola envio.
	 */
	private void setTimeout(String aTimeout){
		this._TIMEOUT = aTimeout;
	}
};
