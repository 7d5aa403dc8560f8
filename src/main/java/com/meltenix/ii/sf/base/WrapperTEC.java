package com.meltenix.ii.sf.base;

import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.util.Hashtable;

/**
 * <p>
 * La clase WrapperTEC se encarga de enviar las excepciones recibidas a la TEC.
 * Dispone de métodos privados y públicos que dan soporte a toda la lógica
 * del procedimiento a seguir por el wrapper.
 */

class WrapperTEC  {

	private final static String TIVOLI_EVENT_STARTUP      		 	= "Application_startup";
	private final static String TIVOLI_SEVERITY_STARTUP      	 	= "HARMLESS";
	private final static String TIVOLI_EVENT_SHUTDOWN      		 	= "Application_shutdown";
	private final static String TIVOLI_SEVERITY_SHUTDOWN			= "HARMLESS";
	private final static String TIVOLI_EVENT_SYSTEM_ERROR 		 	= "Application_System_error";
	private final static String TIVOLI_SEVERITY_SYSTEM_ERROR 	 	= "CRITICAL";

	private final static String PATH_TEC                  		 	= "LogonHTMLClient.pathFicheroTEC";
	private static String PATH									= null;
	private static boolean connected							= false;

	private static boolean _AVAILABLE							= false;
	private static boolean _SEMAPHORE							= false;	

	private TECEvent tecEvent    		 						= null;

public static class TECEvent extends com.ibm.ivj.tivoli.events.TivoliEvent{
	
	BbvaNGException aExc		= null;
	String aMessage				= null;
	// referencia al wrapper TEC
	final WrapperTEC wrapper;
	
	public TECEvent (WrapperTEC tec){
		super();
		wrapper = tec;
	}

	String toText(byte[] ip)
	{
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < ip.length; ++i)
		{
			if (i > 0)
				result.append(".");
			result.append(0xff & ip[i]);
		}

		return result.toString();
	}

public String getAdditionalEventParameters(){
	
    String appendThis = "";
	String idClon="";
	String funcionalidad="";
	String codigoError="";
	String subcodigoError="";
	String msgApp="";
	String msgTech="";
	String timestamp="";
	Object capa="";
	
	if (isApplicationError())
	{	//obtenemos el identificador del clon
		try{
			idClon=aExc.getIdClon();
		}catch(Exception e){}
		try{
			funcionalidad=(String)aExc.getParamTable().get("funcionalidad");
		}catch(Exception e){}
		//obtenemos el primer elemento de la lista de capas, ya que a este nivel se supone que solo está informada esa
		try{
		capa=((Object[])aExc.getListaInformacionCapas().elementAt(0))[1];
		}catch(Exception e){}
		// código de error y subcódigo de error
		try{
			codigoError=aExc.getTipoError();	
		}catch(Exception e){}
		try{
			subcodigoError=aExc.getSubtipoError();
		}catch(Exception e){}
		// descripción multiidioma y técnica
		try{
			msgApp=aExc.getDescriptionMsgBD();	
		}catch(Exception e){}
		try{
			msgTech=aExc.getDescriptionMsg();
		}catch (Exception e){}
		// fecha y hora
		try{
			timestamp=aExc.getTime();	
		}catch(Exception e){}
		
		appendThis = "\n" +
		"clon='"+idClon+"';\n"+
		"functionality_code='"+funcionalidad+"';\n"+
		"level_code='"+capa.toString()+"';\n"+
		"error_code='"+codigoError+"';\n"+
		"suberror_code='"+subcodigoError+"';\n"+
		"technical_description='"+msgApp+"';\n"+
		"extend_description='"+msgTech+"';\n"+
		"timestamp='"+timestamp+"';\n";
	}
	return appendThis;
}

public String lookUpSource() {
	String source = "";
    Hashtable config = com.ibm.ivj.tivoli.EventAdapterRegistry.getConfiguration(null);
    if (config!=null)
        source = (String)config.get("APPLICATION");
    if (source==null) source = "";
    return source;
}

public String lookUpSubSource() {
	String subSource = "";
	Hashtable config = com.ibm.ivj.tivoli.EventAdapterRegistry.getConfiguration(null);
	try{
        com.ibm.dse.base.KeyedCollection aGlobDataSession = (KeyedCollection) com.ibm.dse.base.DataElement.getExternalizer().readObject("SesionDatosGenerales");
		subSource = aGlobDataSession.getElementAt("s_Aplicacion").getValue().toString().trim();
	 }
     catch (Exception formatExc)
         {	 
            subSource="";
         }

    if (subSource==null || subSource.equals("")){
    	 try{
             com.ibm.dse.base.KeyedCollection aGlobData = (KeyedCollection) com.ibm.dse.base.DataElement.getExternalizer().readObject("GlobalBbvaNetData");
            subSource = aGlobData.getElementAt("Aplicacion").getValue().toString().trim();
          }
          catch (Exception formatExc)
          {
       	  	subSource="";
          }
	
	
		if (subSource==null || subSource.equals("")){
			if(config!=null)
			subSource =(String) config.get("COMPONENT");
	    	if(subSource==null) subSource="";
		}
	}
	return subSource;
}

public void sendEvent() throws com.ibm.ivj.tivoli.SendException {
	try{
		if (isApplicationStart()){
			
			appStartInit();
		}		
		com.ibm.ivj.tivoli.ServerInterface.tecPutEvent(com.ibm.ivj.tivoli.EventAdapterRegistry.getHandle(null), buildEventString());        
        if (isApplicationStop())
            com.ibm.ivj.tivoli.ServerInterface.tecDestroyHandle(com.ibm.ivj.tivoli.EventAdapterRegistry.getHandle(null));
	}catch (com.ibm.ivj.tivoli.SendException aSendExc){
		throw aSendExc;
	}
	catch (Exception aExc){
		throw new com.ibm.ivj.tivoli.SendException (aExc.toString());
	}
}

public String buildEventString() throws Exception{
	
	String eventString = null;
	java.net.InetAddress address;
		try {
			address = null;
                address = java.net.InetAddress.getLocalHost();
}catch (java.net.UnknownHostException e) {
						Trace.trace(this.getClass().getName(), 8, "NGE", "Imposible obtener localhost " +
								"para enviar mensaje a la TEC.");
					throw e;
                }
		eventString = getName()+
				";\n"+"source='"+lookUpSource() +"';\n"+
				"msg='"+getMessage()+"';\n"+
				"sub_source='"+lookUpSubSource ()+"';\n"+
				"origin='"+toText(address.getAddress())+"';\n"+
				"hostname='"+ address.getHostName()+"';\n"+
				"adapter_host='"+ address.getHostName()+"';\n"+
				"severity='"+getSeverity()+"';" +
				getAdditionalEventParameters()+
				"\nEND\n\u0001\0";	
		setMessageToTEC(eventString);
		return eventString;
}

public void appStartInit ()
    throws Exception
{

	String location = null;
	String type = null;
	int port = 0;
	int oneway = 0;
   
	try{
		com.ibm.ivj.tivoli.ServerInterface.tecAgentInit(WrapperTEC.getPathTEC());		
	}catch (com.ibm.ivj.tivoli.InitializationException e){
		Trace.trace(this.getClass().getName(), 8, "NGE", "Error en la inicialización de la consola TEC. " +
				"Error: " + e);
		throw e;
	}
	try {
		com.ibm.ivj.tivoli.ServerInterface.tecCreateHandle(location, port, type, oneway);	
	}catch (com.ibm.ivj.tivoli.HandleCreationException exc){
		Trace.trace(this.getClass().getName(), 8, "NGE", "Error en la creación del manejador del mensaje " +
				"a la TEC. " +
				"Error: " + exc);
		throw exc;
	}

}

public void setDataException(BbvaNGException aBbvaNGE){
	aExc = aBbvaNGE;
}

public void setMessageToTEC (String aMsg){
	aMessage = aMsg;
}

public String getMessageToTEC(){
	return aMessage;
}

}

private boolean connect()
	throws Exception
{
	try{
		if (!this.isConnect()) {
			if (getTECEvent() != null) {
	            getTECEvent().setName(TIVOLI_EVENT_STARTUP);
	            getTECEvent().setMessage("Message STARTUP TEC.");
	            getTECEvent().setSeverity(TIVOLI_SEVERITY_STARTUP);
	            getTECEvent().sendEvent();
				connected = true;
			} else {
				connected = false;
			}
	    }
    } catch (Exception exc){
	    	Trace.trace(this.getClass().getName(), 8, "NGE", 
	    			"Error enviando evento de inicialización: '" +
	    			TIVOLI_EVENT_STARTUP + "', para el establecimiento de la conexión con la TEC. Error: " + exc);
    		connected = false;
    		throw exc;	    	
	}
	return connected;
}

private void disconnect()
	throws Exception
{
	try{
	getTECEvent().setName(TIVOLI_EVENT_SHUTDOWN);
    getTECEvent().setMessage("Message SHUTDOWN TEC");
    getTECEvent().setSeverity(TIVOLI_SEVERITY_SHUTDOWN);
    getTECEvent().setErrorNumber(null);
	getTECEvent().sendEvent();    	
	connected = false;
	}catch (com.ibm.ivj.tivoli.SendException exc){
   		Trace.trace(this.getClass().getName(), 32, "NGE", "Error enviando evento de finalización: '" +
   				TIVOLI_EVENT_SHUTDOWN + "', para la desconexión con la TEC. Error: " + exc);
   		throw exc;	    	
   	}
}

private static String getPathTEC(){
	return PATH;
}

private TECEvent getTECEvent() {
	if (tecEvent == null) {
    	try {
		    tecEvent = new TECEvent (this);
    	} catch (Throwable aThErr){
    		Trace.trace(this.getClass().getName(), 8, "NGE", "Error en la inicialización de la instancia del evento para la conexión con la TEC. Error: " + aThErr);
    	}
    }
    return tecEvent;	
}	

static boolean isAvailableTEC(){
	if (!_AVAILABLE && !_SEMAPHORE){
        try{
    		com.ibm.dse.base.KeyedCollection aGlobData = (KeyedCollection) com.ibm.dse.base.DataElement.getExternalizer().readObject("GlobalBbvaNetData");
    		String value = aGlobData.getElementAt("AvailableTEC").getValue().toString().trim();
    		if (value
    				.toLowerCase()
    				.trim()
    				.equalsIgnoreCase("true") 
    		|| 	value
    				.toLowerCase()
    				.trim()
    				.equalsIgnoreCase("yes") 
    		|| 	value
    				.toLowerCase()
    				.trim()
    				.equalsIgnoreCase("si")){
    			_AVAILABLE = true;	
    		}
    		_SEMAPHORE = true;	
    		return _AVAILABLE;
    	}catch(Exception aExc){
    		//si no existe se sigue funcionando sin enviar a TEC.
    		_SEMAPHORE = true;	
    	}
    }	
    return _AVAILABLE;
}

/** comprueba si se ha configurado el path de TEC; 
si no está en la variable estática lo obtiene de la configuración **/
private static boolean isConfiguratedTEC(){
	try{
		if (getPathTEC() == null)
			 setPathTEC((String) com.ibm.dse.base.Settings.getSettings().getValueAt(PATH_TEC));	
		
		return true;
        	
        }catch(com.ibm.dse.base.DSEObjectNotFoundException aDseObj) {
        		Trace.trace("com.meltenix.ii.sf.base.WrapperTEC", 64, "NGE",
        				"Error producido al comprobar la configuración de la TEC. Error:" + aDseObj.toString());
				return false;
        }
}

private static boolean isConnect(){
return connected;
}

public BbvaNGException send(BbvaNGException aException) {
	
	// Conecta con la TEC, envía el evento de la excepción y se desconecta.
	try{
		Trace.trace(this.getClass().getName(), 32, "NGE", "Comienzo envío TEC: " +
				"Excepción enviada: " + aException.toString());
		if (isConfiguratedTEC()){
		if (connect()){
			sendEvent (aException);
			disconnect();		
		}
		}else{
			Trace.trace(this.getClass().getName(), 32, "NGE", "Error envío TEC: No configurada TEC!!. " +
					"Excepción enviada: " + aException.toString());
		}
	Trace.trace(this.getClass().getName(), 32, "NGE", "Fin envío TEC: " +
			"Excepción enviada: " + aException.toString());		
	}catch(Exception e){
	}
    return aException;	
}

private void sendEvent(BbvaNGException aExc)
    throws Exception
{
	try{
		getTECEvent().setName(TIVOLI_EVENT_SYSTEM_ERROR);
		if (aExc.getMsg() != null)	
        { 
        		getTECEvent().setMessage(aExc.getMsg());
        }
        else	getTECEvent().setMessage("");
        getTECEvent().setSeverity(TIVOLI_SEVERITY_SYSTEM_ERROR);
        getTECEvent().setDataException(aExc);
	getTECEvent().sendEvent();		
	}catch(com.ibm.ivj.tivoli.SendException exc){
		Trace.trace(this.getClass().getName(), 8, "NGE", "Error enviando el mensaje: " + 
				getTECEvent().getMessageToTEC() + ",  a la TEC. Error: " + exc);
		aExc.setDescriptionMsg("Error enviando el mensaje: " + 
				getTECEvent().getMessageToTEC() + ",  a la TEC. Error: " + exc);
		new WrapperJournal().send(aExc);
		throw exc;	
	}
}

private static void setPathTEC(String aPath){
	PATH = aPath;
}
}
