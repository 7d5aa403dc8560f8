/*
 * Loads the client's configuration once into a shared static Properties table and serves it to the
 * rest of the client through getProperty. It first reads the externalized "AosClientProperties"
 * collection through leerKColl. If that fails for any reason, it reads a properties file instead
 * and checks it with validateConfig. Both paths treat the six connection keys (host, port,
 * channel, queue manager, both queues) as required, and fill in defaults for most optional ones.
 * cargarConfiguracion must run before getProperty.
 */
package com.meltenix.ii.sf.aos;

import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.util.Properties;

/**
* The properties manager 
*/
public class AOSClientConfiguration {

	/**
	* Properties table for the client configuration
	*/
	private static Properties configTable;

	/**
	* Constants of client's properties
	*/
	public static final java.lang.String MQ_HOST = "MQHOSTIP";
	/**
	 * Each key is looked up under this same name in the externalized collection and in the
	 * properties file, and is stored under it in configTable.
	 */
	public static final java.lang.String MQ_HOSTPORT = "MQHOSTPORT";
	public static final java.lang.String MQ_CHANNEL = "MQCHANNEL";
	public static final java.lang.String MQ_QUEUEMNG = "QUEUEMANAGER";
	public static final java.lang.String MQ_QUEUERECEIVE = "RECEIVEQUEUE";
	public static final java.lang.String MQ_QUEUESEND = "SENDQUEUE";
	public static final java.lang.String MQ_TIMEOUT = "MQTIMEOUT";
	public static final java.lang.String MQ_EXPIRED = "MQEXPIRED";
	public static final java.lang.String MAXCLIENTS = "MAXCLIENTS";
	public static final java.lang.String WAITINTTHR = "WAITINTTHR";
	public static final java.lang.String URLERROR = "URLERROR";
	public static final java.lang.String MIMETYPE = "MIMETYPE";
					
	/**
	* Loads the configuration if it has not been loaded yet, from the
	* externalized AosClientProperties collection or, failing that, from
	* the properties file (host specific first, then the plain one).
	*  
	* @param propFileName Java properties file name
	*/
	
	public static synchronized boolean cargarConfiguracion(String propFileName) throws Exception {
		// The method is synchronized and checks for null, so only the first call loads anything;
		// later calls return true at once, whatever file name they pass.
		if (configTable == null) {	
			try {
				// The table is created before either source is read, so entries leerKColl sets
				// before it throws stay in it; the file load then adds to them or overwrites them
				// by key.
				configTable = new Properties();
				// Any failure here lands in the catch below and switches to the file: the lookup,
				// the cast, or leerKColl throwing over a missing required key.
				KeyedCollection clientProperties = (KeyedCollection) DataElement.getExternalizer().readObject("AosClientProperties");
				return leerKColl(clientProperties);
			}
			catch (Exception e) {
		        FileInputStream fs = null;
		        try {
		        	// For example, propFileName "aos.properties" on host "srv01" first tries
		        	// "aos.properties.srv01"; a null host name gives "aos.properties.null".
		        	fs = new FileInputStream(propFileName + "." + getHostName()); 
		        }
		        catch (FileNotFoundException fNFE) {
		            // If the plain file is missing too, this FileNotFoundException is not caught
		            // and leaves cargarConfiguracion.
		            fs = new FileInputStream(propFileName);
		        }    	
				configTable.load(fs);
	            fs.close();			
				// The fatal exception from validateConfig also leaves cargarConfiguracion, because
				// it is raised inside the catch block.
				return validateConfig(configTable);
			}
		}
		return true;
	}
		
	/**
	* Gets a string representing our host name
	* 
	* @return the host name
	*/
	public static String getHostName() {
		// Returns null instead of throwing when the local host cannot be resolved.
		InetAddress address = null;
		String aHostName = null;

		try {
			address = InetAddress.getLocalHost();
			aHostName = address.getHostName();
		}
		catch(Exception e) {
			return null;
		}
		return aHostName ;
    } 

	/**
	* Gets a configuration property from the configuration table.
	* 
	* @param prop the property name
	* 
	* @return the property
	*/
	public static String getProperty(String prop) {
		// configTable stays null until cargarConfiguracion has run, so an earlier call throws
		// NullPointerException. Absent keys return null; URLERROR, for one, has no default on
		// either path.
		return configTable.getProperty(prop);
	}

	/**
	* Extract KeyedCollection items.
	* 
	* @param clientProperties the properties KeyedCollection
	* 
	* @return true, unless a required property is missing (then it throws)
	*/
	private static boolean leerKColl(KeyedCollection clientProperties)throws Exception{
		
		// ExcMsg collects the names of the missing keys. error marks any missing key; fatal marks
		// only the six connection keys.
		String ExcMsg = "El fichero de configuración no es válido. Falta: ";
		boolean error = false;
		boolean fatal = false;
		String value = null;
			try{
				// Any exception while reading, converting or trimming an element counts as the key
				// being missing. Values are stored trimmed.
				value = clientProperties.getElementAt(MQ_HOST).getValue().toString().trim();
				configTable.setProperty(MQ_HOST, value);
			}
			catch(Exception e) {
				ExcMsg += MQ_HOST;
				error = true;
				fatal = true;
			}
			try{
				value = clientProperties.getElementAt(MQ_HOSTPORT).getValue().toString().trim();
				configTable.setProperty(MQ_HOSTPORT, value);
			}
			catch(Exception e) {
				ExcMsg += MQ_HOSTPORT;
				error = true;
				fatal = true;
			}
			try{
				value = clientProperties.getElementAt(MQ_CHANNEL).getValue().toString().trim();
				configTable.setProperty(MQ_CHANNEL, value);
			}
			catch(Exception e) {
				ExcMsg += MQ_CHANNEL;
				error = true;
				fatal = true;
			}
			try{
				value = clientProperties.getElementAt(MQ_QUEUEMNG).getValue().toString().trim();
				configTable.setProperty(MQ_QUEUEMNG, value);
			}
			catch(Exception e) {
				ExcMsg += MQ_QUEUEMNG;
				error = true;
				fatal = true;
			}
			try{
				value = clientProperties.getElementAt(MQ_QUEUERECEIVE).getValue().toString().trim();
				configTable.setProperty(MQ_QUEUERECEIVE, value);
			}
			catch(Exception e) {
				ExcMsg += MQ_QUEUERECEIVE;
				error = true;
				fatal = true;
			}
			try{
				value = clientProperties.getElementAt(MQ_QUEUESEND).getValue().toString().trim();
				configTable.setProperty(MQ_QUEUESEND, value);
			}
			catch(Exception e) {
				ExcMsg += MQ_QUEUESEND;
				error = true;
				fatal = true;
			}
			try{
				value = clientProperties.getElementAt(MQ_TIMEOUT).getValue().toString().trim();
				configTable.setProperty(MQ_TIMEOUT, value);
			}
			catch(Exception e) {
				ExcMsg += MQ_TIMEOUT;
				// Optional keys only set error; the numeric ones get the same defaults as the
				// file path.
				error = true;
				configTable.setProperty(MQ_TIMEOUT, "60000");
			}
			try{
				value = clientProperties.getElementAt(MQ_EXPIRED).getValue().toString().trim();
				configTable.setProperty(MQ_EXPIRED, value);
			}
			catch(Exception e) {
				ExcMsg += MQ_EXPIRED;
				error = true;
				configTable.setProperty(MQ_EXPIRED, "300");
			}
			try{
				value = clientProperties.getElementAt(MAXCLIENTS).getValue().toString().trim();
				configTable.setProperty(MAXCLIENTS, value);
			}
			catch(Exception e) {
				ExcMsg += MAXCLIENTS;
				error = true;
				configTable.setProperty(MAXCLIENTS, "20");
			}
			try{
				value = clientProperties.getElementAt(WAITINTTHR).getValue().toString().trim();
				configTable.setProperty(WAITINTTHR, value);
			}
			catch(Exception e) {
				ExcMsg += WAITINTTHR;
				error = true;
				configTable.setProperty(WAITINTTHR, "10000");
			}
			try{
				value = clientProperties.getElementAt(URLERROR).getValue().toString().trim();
				configTable.setProperty(URLERROR, value);
			}
			catch(Exception e) {
				ExcMsg += URLERROR;
				error = true;
			}
			try{
				value = clientProperties.getElementAt(MIMETYPE).getValue().toString().trim();
				configTable.setProperty(MIMETYPE, value);
			}
			catch(Exception e) {
				ExcMsg += MIMETYPE;
				error = true;
			}
			// Every key is checked before anything is thrown, so the message names all missing
			// keys. Gaps that are not fatal are only printed to standard output.
			if (fatal)
				throw new Exception(ExcMsg);
			else if (error)
				System.out.println("Faltan parámetros: " + ExcMsg);
				
			// Reaching this line means all six required keys were found; the caller gets true
			// either way.
			return true;
	}
	
	/**
	* Valida la configuracion cargada del fichero de properties y pone
	* valores por defecto a los parametros opcionales que faltan.
	* 
	* @param cfg the loaded properties
	* 
	* @return true, unless a required property is missing (then it throws)
	*/
	private static boolean validateConfig(Properties cfg)throws Exception{
		
		// Checks configTable, the table the file was just loaded into, and uses the same error and
		// fatal scheme as leerKColl.
		String ExcMsg = "El fichero de configuración no es válido. Falta: ";
		boolean error = false;
		boolean fatal = false;
			// Properties.getProperty returns null only when the key is absent, so a key given with
			// an empty value passes this check.
			if (configTable.getProperty(MQ_HOST) == null) {
				ExcMsg += MQ_HOST + " ";
				error = true;
				fatal = true;
			}
			if (configTable.getProperty(MQ_HOSTPORT) == null) {
				ExcMsg += MQ_HOSTPORT + " ";
				error = true;
				fatal = true;
			}
			if (configTable.getProperty(MQ_CHANNEL) == null) {
			    ExcMsg += MQ_CHANNEL + " ";
			    error = true;
			    fatal = true;
			}
			if (configTable.getProperty(MQ_QUEUEMNG) == null) {
			    ExcMsg += MQ_QUEUEMNG + " ";
			    error = true;
			    fatal = true;
			}
			if (configTable.getProperty(MQ_QUEUERECEIVE) == null) {
			    ExcMsg += MQ_QUEUERECEIVE + " ";
			    error = true;
			    fatal = true;
			}
			if (configTable.getProperty(MQ_QUEUESEND) == null) {
			    ExcMsg += MQ_QUEUESEND + " ";
			    error = true;
			    fatal = true;
			}
			if (configTable.getProperty(MQ_TIMEOUT) == null) {
			    ExcMsg += MQ_TIMEOUT + " ";
			    error = true;
			    // Defaults: 60000 for MQTIMEOUT, 300 for MQEXPIRED, 20 for
			    // MAXCLIENTS, 10000 for WAITINTTHR.
			    configTable.setProperty(MQ_TIMEOUT, "60000");
			}
			if (configTable.getProperty(MQ_EXPIRED) == null) {
			    ExcMsg += MQ_EXPIRED + " ";
			    error = true;
			    configTable.setProperty(MQ_EXPIRED, "300");
			}
			if (configTable.getProperty(MAXCLIENTS) == null) {
			    ExcMsg += MAXCLIENTS + " ";
			    error = true;
			    configTable.setProperty(MAXCLIENTS, "20");
			}
			if (configTable.getProperty(WAITINTTHR) == null) {
			    ExcMsg += WAITINTTHR + " ";
			    error = true;
			    configTable.setProperty(WAITINTTHR, "10000");
			}
			if (configTable.getProperty(URLERROR) == null) {
			    ExcMsg += URLERROR + " ";
			    error = true;
			}
			// Only the file path gives MIMETYPE a default; on the collection path a missing
			// MIMETYPE stays absent.
			if (configTable.getProperty(MIMETYPE) == null) {
			    ExcMsg += MIMETYPE + " ";
			    error = true;
			    configTable.setProperty(MIMETYPE, "application/pdf");
			}
			if (fatal)
				throw new Exception(ExcMsg);
			else if (error)
				System.out.println("Faltan parámetros: " + ExcMsg);
				
			// Defaults are written into configTable itself, so getProperty sees them afterwards,
			// for example "20" for MAXCLIENTS.
			return true;
	}							
}
