/*
 * Extends the DSE MQ connection so that, when built from a configuration tag, it also keeps the
 * remote queue manager name and remote reply queue, which callers read through the two getters.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.services.mq.MQConnection;

import java.io.IOException;
import java.util.Enumeration;

/**
 * 
 *  
 * Nombre: BbvaMQConnection (Clase)
 * 
 * Funcion: Conexion MQ que ademas guarda el gestor de colas remoto y la
 * cola de respuesta remota.
 *
 */


public class BbvaMQConnection extends MQConnection {

 
	
	/**
	 * Stays null until initializeFrom finds a remoteQMgrName attribute.
	 */
	protected String remoteQMgrName = null;
	
	
	protected String remoteReplyToQ = null;

	
	public BbvaMQConnection()
	{
	}
	public BbvaMQConnection(String aName) throws IOException
	{
		super(aName);
	}
	public String getRemoteQMgrName()

	{
		return remoteQMgrName;
	}

	

	public String getRemoteReplyToQ()
	{
		return remoteReplyToQ;
	}
	
	// Inicializa el objeto desde un tag
	public Object initializeFrom(Tag aTag) throws IOException, DSEException
	{
		// Scans every tag attribute; names other than the two remote ones are passed over here.
		Enumeration attributes= aTag.getAttrList().elements();
		while (attributes.hasMoreElements()) {
			TagAttribute attribute=(TagAttribute)attributes.nextElement();
			if (attribute.getName().equals("remoteQMgrName"))
			{
				setRemoteQMgrName((String)attribute.getValue());
			}
			else if (attribute.getName().equals("remoteReplyToQ"))
			{
				setRemoteReplyToQ((String)attribute.getValue());
			}
		}
		// Called after the loop so the parent reads the same tag for its own settings.
		super.initializeFrom(aTag);

		return this;
	}
	protected void setRemoteQMgrName(String newRemoteQMgrName)

	{
		remoteQMgrName = newRemoteQMgrName;
	}
	protected void setRemoteReplyToQ(String newRemoteReplyToQ)
	{
		remoteReplyToQ = newRemoteReplyToQ;

	}

}
