package com.meltenix.ii.sf.comunicaciones.nocbtf.configuration;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 	<br>Documento de configuración (raíz): Hashtable de objetos Group, indexados por nombre de grupo,
 	obtenidos del fichero XML de configuración.</br>
	<p>
	Parsea los Nodos primarios del documento XML mediante DOM y guarda los Groups resultantes.
	</p>    
 */

public class ConfigurationDocument {

	/**
	 * Nodo Group.
	 */
	private NodeGroup 						_NODE_GROUP		= null;
	/**
	 * Nodo de comunicación.
	 */
	private NodeCommunication 				_NODE_COMM		= null;
	/**
	 * Nodo pool de conexiones.
	 */
	private NodePoolConnections 			_NODE_POOL		= null;
	
	/**
	 * Nodo de comunicaciones: Queue Manager 
	 */
	private NodeMQConnection			    _NODE_MQCONNECTION = null;

	
	/**
	 *  Hashtable de los Groups del fichero XML, indexados por nombre.
	 */
	private static Hashtable 				_CONFIGURATION 	= null;

	/**
	 * Identificador del nodo Group.
	 */
	public static final String GROUP							= "Group";
	/**
	 * Identificador del nodo Communication.
	 */
	public static final String COMMUNICATION					= "Communication";
	/**
	 * Identificador del nodo pool de conexiones.
	 */
	public static final String POOL								= "PoolConnection";
	/**	
	 * Identificador del nodo de conexión MQ.
	 */
	public static final String CONNECTION						= "MQConnection";
	
	/** Fichero de configuración del servicio de comunicaciones */
	private static final String APPLICATION_FILE="ServiceNoCBTF.xml";

	

	
	/**
	 * Contructor ConfigurationDocument.
	 */								       
	ConfigurationDocument(){};
    
    /**
     * Introducir un grupo concreto dentro de nuestro Hashtable de Groups. 
     * @param aGroup aGrupo
     */
    public final void addGroup(NodeGroup aGroup)throws Exception{
		// Groups are keyed by name; a later Group with the same name replaces the earlier one in
		// the table. This goes through the static getConfiguration, so the table is shared by
		// every instance.
		getConfiguration().put(aGroup.getGroupName(),aGroup);																
	} 
	
	/**
	 * Obtener la configuración, parseando el fichero XML del CLASSPATH en la primera llamada.
	 * @return	Hashtable	Configuración actual.
	 */
	public static Hashtable getConfiguration()throws Exception{
		// Lazy load: the table is created before parsing, so a failed parse leaves an empty,
		// non-null table and later calls return it without retrying. No synchronization is done on
		// this check.
		if (_CONFIGURATION == null){
			_CONFIGURATION = new Hashtable();
			parserDocument();
		}
		
		return _CONFIGURATION;
	}	
	
	/**
	 * Obtener la configuración, parseando el fichero indicado en la primera llamada.
	 * @param aPathFile	Ruta del fichero XML.
	 * @return Hashtable	Configuración actual, o null si no se ha cargado. 
	 * @throws Exception
	 */
	public static Hashtable getConfiguration(String aPathFile)throws Exception{
		// Once any configuration is loaded, from the classpath or a path, the argument is ignored
		// and the cached table is returned. A null or blank path with nothing loaded returns null.
		if ( (_CONFIGURATION == null) && ((aPathFile != null) && (!"".equals(aPathFile.trim()))) ){
			_CONFIGURATION = new Hashtable();
			try {
				parserDocument(aPathFile);
			}
			catch (Exception e) {
				_CONFIGURATION = null;
				throw e;
			}
		}
		
		return _CONFIGURATION;
	}
	
	/**
	 * Descartar la configuración cargada, para que la siguiente llamada a getConfiguration vuelva a leer el fichero.
	 */
	public static void resetConfiguration(){
		_CONFIGURATION = null;
	}

	/** Obtener el nombre del host */
	public static String getHostName() {
	  InetAddress aInetAddress	= null;
	  String aHostName			= null;
	  try {
	    // Any failure resolving the local host gives null, which callers then append as the text
	    // "null" to a file name.
	    aInetAddress	= InetAddress.getLocalHost();
	    aHostName		= aInetAddress.getHostName();
	    return aHostName;
	  }
	  catch (Exception aExc){
	    return null;
	  }
	}


	/** Parsear el fichero de configuración localizado en el CLASSPATH de la aplicación.
	 * Se busca primero el fichero con sufijo del nombre de host.
	 * @throws Exception 
	 */
	private static void parserDocument() throws Exception { 
			                                     	    	
		//aplicación
		ConfigurationDocument 	aDocParser	= null;	
    	DocumentBuilder 		aDocBuilder = null;
    	NodeList			aListNodeChild	= null;
    	Element aElement  = null; 
        Document aDoc     = null;
        File    aFile     = null;
		Node aNode = null;
		URL aURL  =  null;
		
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance(); 			
	    docBuilderFactory.setValidating(false);
        //Recuperación XML mediante ClassLoader (CLASSPATH).
        try{
          // A host-specific file, for example ServiceNoCBTF.xml.myhost, takes precedence over the
          // generic file on the classpath.
          aURL =  ClassLoader.getSystemResource(APPLICATION_FILE+"."+getHostName());
          if (aURL == null)
        	  aURL =  ClassLoader.getSystemResource(APPLICATION_FILE);
        }
        catch (Throwable exc) {
          try {
          	aURL =  ClassLoader.getSystemResource(APPLICATION_FILE);
          }
          catch (Throwable exc2) {
          	aURL = null;	
          }
        }
        // Reached only when neither the host-specific nor the generic resource was found; aURL is
        // always null in the message.
        if (aURL == null) 
            throw new Exception("Fichero de configuración: '"+APPLICATION_FILE+"' no encontrado en el CLASSPATH de aplicación. Error: "+aURL); 
        try{
    		//sin resolución de entidades externas
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Both external entity features are turned off before the builder is created, because
            // factory features apply only to builders made afterwards.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            aDocBuilder = docBuilderFactory.newDocumentBuilder();

        	//Localización física del fichero recuperado
            aFile = new File(aURL.getFile());
            // URL.getFile keeps URL escaping, such as %20 for spaces, and only works when the
            // resource is a plain file rather than an entry inside a jar.
            aDoc = aDocBuilder.parse(aFile );
            //elemento principal 
            aElement = aDoc.getDocumentElement();
            //nodos que contiene..
            aListNodeChild 	= aElement.getChildNodes();
            aDocParser = new ConfigurationDocument();
            //...sacar todos los nodos Group
            for (int indx = 0; indx < aListNodeChild.getLength(); indx++ ) {
				aNode	= aListNodeChild.item(indx);
				// Only direct children of the root named exactly "Group" are read; the match is
				// case-sensitive here, unlike the child matching in NodeGroup.
				if (aNode.getNodeName().equals(ConfigurationDocument.GROUP))	{
					NodeGroup aNodeGroup =new NodeGroup (aNode);								    					    					    					
					// NodeGroup.parserNode always returns true, so every Group found is added; any
					// parse error surfaces as an exception instead.
					if (aNodeGroup.parserNode())
						aDocParser.addGroup(aNodeGroup);																
				}
	   		}				    		 
        } 
        catch(Exception e) {
            // Any failure, including a missing required attribute in any node, aborts the whole
            // load with no groups returned.
            throw new Exception("Error al parsear el documento: '"+APPLICATION_FILE+"'. Error: "+e);
        }	
	}
	
	
	/** 
	 * Parsear el fichero de configuración indicado por su ruta.
	 * Se intenta primero el fichero con sufijo del nombre de host.
	 * @param aPathFile Ruta de acceso al fichero XML (DOM Document).
	 * @throws Exception Error parseo documento.
	 */
	private static void parserDocument(String aPathFile) throws Exception { 
			                                     	    	
		//aplicación
		ConfigurationDocument 	aDocParser	= null;	
    	DocumentBuilder 		aDocBuilder = null;
    	NodeList				aListNodeChild	= null;
    	Element aElement  = null; 
        Document aDoc     = null;
        File    aFile     = null;
		Node aNode = null;
		URL aURL  =  null;
		
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance(); 			
	    docBuilderFactory.setValidating(false);
	    
        try{
    		//sin resolución de entidades externas
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            aDocBuilder = docBuilderFactory.newDocumentBuilder();

            try{
				//Intentamos cargar el fichero cuyo nombre es: <aPathFile>.hostname
				aFile = new File(aPathFile+"."+getHostName());
				// The host-specific file, for example conf.xml.myhost, is tried first; any failure
				// there, including a malformed file, falls back silently to the plain path.
				aDoc = aDocBuilder.parse(aFile);
            }
            catch (Throwable exc2) {
            	//Si no es posible, se lee el fichero indicado
            	aFile = new File(aPathFile);
                aDoc = aDocBuilder.parse(aFile);
            }
            
            //elemento principal 
            aElement = aDoc.getDocumentElement();
            //nodos que contiene..
            aListNodeChild 	= aElement.getChildNodes();
            aDocParser = new ConfigurationDocument();
            //...sacar todos los nodos Group
            for (int indx = 0; indx < aListNodeChild.getLength(); indx++ ) {
				aNode	= aListNodeChild.item(indx);
				if (aNode.getNodeName().equals(ConfigurationDocument.GROUP))	{
					NodeGroup aNodeGroup =new NodeGroup (aNode);								    					    					    					
					if (aNodeGroup.parserNode())
						aDocParser.addGroup(aNodeGroup);																
				}
	   		}				    		 
        } 
        catch(Exception e) {
            // The message names APPLICATION_FILE even when the file parsed came from aPathFile.
            throw new Exception("Error al parsear el documento: '"+APPLICATION_FILE+"'. Error: "+e);
        }	
	}

	
}
