package com.meltenix.ii.sf.comunicaciones.nocbtf.configuration;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
    Clase con los objetos pertinentes a un Group XML concreto:
	nodos de comunicación, pool de conexiones y conexión MQ.
 */

public class NodeGroup extends BbvaNodeXML {
    
	/**
	 * Objeto: Comunicaciones XML Group.
	 */
	private NodeCommunication 				_NODE_COMM		= null;
	/**
	 * Objeto: Pool de conexiones.
	 */
	private NodePoolConnections 			_NODE_POOL		= null;
	/**
	 * Objeto: Conexión MQ.
	 */
	private NodeMQConnection 				_NODE_MQCONNECTION		= null;	
	
	
	
	/**
	 * Hashtable de configuración.
	 */
	private static Hashtable 				_CONFIGURATION 	= null;

	
	/**
	 * Identificador. Nodo Group.
	 */
	public static final String GROUP							= "Group";
	/**
	 * Identificador. Communication (nodo).
	 */
	public static final String COMMUNICATION					= "Communication";
	/**
	 * Identificador. Pool de_conexiones.
	 */
	public static final String POOL								= "PoolConnection";
	/**	
	 * Identificador. Conexión MQ.
	 */
	public static final String CONNECTION			= "MQConnection";

	

	
	/**
	 * Constructor de un nodo Group; su nombre se toma del atributo <i>name</i>.
	 * @param aNode Objeto Node referido.
	 */                                                                        			
	public NodeGroup(Node aNode)	throws Exception{
		super(aNode);								
		//establecer nombre del grupo
		setNameNode (valueAttribute("name"));							
	}
	
	
	
	//getters
	/**
	 * Obtener objeto NodeCommunication recuperado del documento XML.
	 */
	public NodeCommunication getCommunication()		{return _NODE_COMM;}

	/**
	 * Lectura propiedad nombre del Nodo-Grupo actual.
	 * @return Nombre del Nodo Group actual.
	 */
	public String getGroupName(){
		return getNameNode();
	}
	
	/**
	 * Obtener objeto NodeMQConnection recuperado del documento XML.
	 */
	public NodeMQConnection getMQConnection()		{return _NODE_MQCONNECTION;}
	
	/**
	 * Obtener objeto NodePoolConnections recuperado del documento XML.
	 */
	public NodePoolConnections getPoolConnections()		{return _NODE_POOL;}

	
	
	//metodos 
	/**
	 * Parseo de atributos únicos de este nodo tipo.
	 * En este caso no hay ningún atributo para parsear.
	 * @return true - La recuperación atributos fue exitosa.
	 */
	protected boolean parserAttributes()	throws Exception 		{		
		return true;
	}	
	
	/**
	 * Parser Nodo.
	 * @return true - La recuperación hijos y atributos fue exitosa.
	 */
	public boolean parserNode()		throws Exception 		{
		if (hasChildNodes()){
			Node 				aNodeChild	= null;
			//Informar propiedades del Nodo
			parserAttributes();
            // Child names are matched case-insensitively. If a section repeats within one Group,
            // the last one wins, and non-element children such as whitespace are skipped by the
            // name checks.
            for (int idx = 0; idx < this.getNodeList().getLength(); idx++ ) {
				aNodeChild	= this.getNodeList().item(idx);
				if (aNodeChild.getNodeName().equalsIgnoreCase(NodeGroup.COMMUNICATION)){
					this.setCommunication(new NodeCommunication(aNodeChild));
					// Each child is parsed right after it is created, so an error in any section
					// aborts the whole Group.
					this.getCommunication().parserNode();
					;
				}
				else if  (aNodeChild.getNodeName().equalsIgnoreCase(NodeGroup.POOL)){
		  			this.setPoolConnections(new NodePoolConnections(aNodeChild));
           			this.getPoolConnections().parserNode();
           			;
				}
				else if  (aNodeChild.getNodeName().equalsIgnoreCase(NodeGroup.CONNECTION)){
		  			this.setMQConnection(new NodeMQConnection(aNodeChild));
           			this.getMQConnection().parserNode();
           			;
				}
            }    			
		}
		return true;    		
	};	
	
	
	
	//setters
	/**
	 * Establecer objeto de comunicación.
	 * @param _nodeCommunication nodo de comunicación.
	 */
	void setCommunication(NodeCommunication _nodeCommunication){
		this._NODE_COMM = _nodeCommunication;
	}
	
	/**
	 * Establecer objeto de conexión MQ.
	 * @param nodeMQConnection nodo de conexión MQ.
	 */
	void setMQConnection(NodeMQConnection nodeMQConnection){
		this._NODE_MQCONNECTION = nodeMQConnection;
	}
	
	/**
	 * Establecer objeto pool de conexiones.
	 * @param _nodePoolConnections nodo pool de conexiones.
	 */
	void setPoolConnections(NodePoolConnections _nodePoolConnections){
		this._NODE_POOL = _nodePoolConnections;
	}	

};
