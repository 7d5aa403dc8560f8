package com.meltenix.ii.sf.comunicaciones.nocbtf.configuration;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 <br>Clase que encapsula los elementos relevantes de un nodo XML del documento de configuración.</br>
 	<p>La clase es <i>abstract</i> puesto que la implementación debe ser
 realizada por la subclase que represente el nodo concreto. El constructor de 
 esta clase sienta las bases necesarias para el parseo de atributos de los nodos.</p> 
 <p>
 El objetivo de la clase es permitir el fácil manejo de las características de los nodos del Documento XML.
 A través de los getters se recupera el objeto DOM concreto asociado al nodo y a sus <i>atributos</i>.
 </p>  
*/

abstract class 	BbvaNodeXML	{
	
	
	/**
	 * Representación de los atributos XML de este Nodo. 
	 */
	private NamedNodeMap 		_ATTRIBUTES 		= null;
	/**
	 * Representación de los atributos XML del nodo hijo asignado. 
	 */
	private NamedNodeMap 		_ATTRIBUTES_CHILD 	= null;
	/**
	 * Nombre del nodo en el documento.
	 */
	private String 				_NAME 				= null;
	/**
	 * Objeto DOM del Nodo XML.
	 */
	private Node				_NODE 				= null;
	/**
	 * Objeto DOM de un nodo hijo.
	 */
	private Node				_NODE_CHILD 		= null;

	/**
   	 * Nodo hijo asignado mediante setChildNode.
  	 */
	private Node				_CHILD_NODE 		= null;
	/**
	 * Interfaz NodeList del objeto DOM actual (NODE).
	 */
	private NodeList 			_LIST 				= null;
		
	/**
	 * Contructor base XML Node.
	 * @param 	aNode	Nodo tipo DOM.
	 */
	BbvaNodeXML(Node aNode){
		//asignar nodo XML.
		setNode(aNode);
		// getAttributes returns null for nodes that are not elements, so valueAttribute on such a
		// node throws instead of returning a value.
		setAttributes(getNode().getAttributes());
		// The child list holds every DOM child, including whitespace text and comment nodes, so
		// callers must filter by node name.
		setNodeList(getNode().getChildNodes());
	};

		
	//getters
	/**
	 * Recuperar la lista de atributos del objeto DOM actual.
	 * @return NamedNodeMap	Atributos DOM del nodo concreto.
	 */
	public NamedNodeMap getAttributes(){return _ATTRIBUTES;}
	
	/**
	 * Recuperar la lista de atributos del nodo hijo asignado.
	 * @return NamedNodeMap	Atributos DOM del nodo hijo.
	 */
	public NamedNodeMap getAttributesChildNode(){return _ATTRIBUTES_CHILD;}
	
	/**
	 * Obtener el nodo hijo asignado al nodo actual.
	 * @return Node hijo.
	 */
	public Node getChildNode(){return _CHILD_NODE;}
	
	/**
	 * Obtener la denominación del objeto XML DOM actual. 
	 * @return Nombre del nodo.
	 */
	protected String getNameNode(){return _NAME;}
	
	/**
	 * Obtener el nombre de nodo de aNodeChild.
	 * @param aNodeChild	Node hijo.
	 * @return	String nombre del nodo hijo.
	 */
	public String  getNameNodeChild(Node aNodeChild){
		// Throws NullPointerException when aNodeChild is null; no check is made here.
		return aNodeChild.getNodeName();
	}
	
	/**
	 * Obtener la referencia al objeto DOM actual.
	 * @return Node del Nodo XML representado.
	 */
	public Node getNode(){
		return _NODE;
	}
	
	/**
	 * Recuperar nodelist del objeto DOM actual (NODE).
	 * @return NodeList Lista de nodos-hijos.
	 */
	public NodeList getNodeList(){return _LIST;}
	
	/**
	 * Comprobar si el Nodo contiene hijos.
	 * @return	true - Si el Nodo contiene hijos en nodelist.
	 */
	protected boolean hasChildNodes(){
		// getNodeList().equals(null) is false for any non-null list, so this returns true even for
		// an empty list; a null list would throw NullPointerException rather than return false.
		return (!getNodeList().equals(null));
	}
		
	
	//implementaciones para parsear atributos, crear NODES específicos.
	/**
	 * Representar los atributos del Nodo para su consumo posterior.
	 * @return	true - Si parseamos los atributos con éxito.		
	 * @throws Exception aExc Excepción genérica por contenido.
	 */
	protected abstract boolean parserAttributes()	throws Exception ;		
	
	
	/**
	 * Parsear el Nodo XML para su consumo posterior.
	 * @return	true - Si parseamos el Nodo con éxito.
	 * @throws Exception aExc Excepción genérica por contenido.
	 */
	public abstract boolean parserNode()	throws Exception ;		

	//setters
	/**
	 * Asignar <i>atributos</i> DOM concretos del Nodo XML.
	 */
	private void setAttributes(NamedNodeMap _attributes){
		_ATTRIBUTES = _attributes;
	}	
	
	/**
	 * Establecer los atributos del nodo hijo actual.
	 * @param attributeList
	 */
	private void setAttributesChildNode(NamedNodeMap attributeList){
		_ATTRIBUTES_CHILD = attributeList;
	}
	
	/**
	 * Establecer el objeto Node DOM hijo y sus atributos respectivos.
     * @param aChildNode	
	 */
	protected void setChildNode(Node aChildNode){
		_CHILD_NODE 		= aChildNode;
		// The child's attributes are read once at assignment; later changes to the child node are
		// seen only because the same DOM map object is kept.
		setAttributesChildNode(_CHILD_NODE.getAttributes());
	}
	
	/**
	 * Asignar el nombre del objeto Node.
	 * @param aName
	 */
	protected void setNameNode(String aName){
		_NAME = aName;
	}
	
	/**
	 * Asignar objeto XMLNode representado por DOM.
	 */
	private void setNode(Node aNode){
		_NODE = aNode;
	}
	
	
	/**
	 * Asignar lista de Nodos hijos.
	 * @param aNodeList	NodeList recibida en la creación del Nodo.
	 */
	private void setNodeList(NodeList aNodeList){
		_LIST = aNodeList;
	}
	
	/**
	 * Obtener un atributo (valor) concreto del objeto DOM actual.
	 * @param nameAttribute	Nombre del atributo DOM concreto.
	 * @return	String Valor de un atributo DOM concreto XML (actual).
	 * @throws 	Exception aExc	Excepción genérica por contenido. En caso de no existir el atributo.
	 */
	protected String valueAttribute(String nameAttribute) throws Exception{
		String aValue = null;
		try{
			// A missing attribute makes getNamedItem return null, and the resulting
			// NullPointerException is caught below and rethrown, so a required attribute cannot
			// silently come back as null.
			aValue = getAttributes().getNamedItem(nameAttribute).getNodeValue();
			return aValue;
		}
		catch (Exception aExc){
			// The original exception is only concatenated into the message, so its stack trace is
			// not carried as the cause.
			throw new Exception("Error al obtener el valor del atributo: "+nameAttribute+". Error: "+aExc);
		}
	}	           
};
