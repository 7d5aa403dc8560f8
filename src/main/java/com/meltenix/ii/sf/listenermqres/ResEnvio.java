package com.meltenix.ii.sf.listenermqres;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;
import com.ibm.dse.services.mq.MQConnection;
import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *	La responsabilidad de esta clase es enviar el mensaje de respuesta a la cola MQ que lo espera.
 * 
 */

public class ResEnvio
{
	// El atributo Mensaje necesario para enviar el mensaje por cola MQ.
	public String Mensaje;
	// El servicio MQ por el que se enviará el mensaje.
	public MQConnection ServicioComm;
	// El CorrID para señalar a quien se le enviará el mensaje.
	public byte[] CorrId; 

	/**
    * Este método se invocará para enviar el mensaje cuya respuesta se tiene que
    * enviar por cola MQ.
    *
    * @param msgMQ  Mensaje que se enviará por cola MQ.
    * @exception BbvaARQException*/
    public void enviar
    	(String msgMQ , boolean activoClones, String replyToQueueName 	)
    	throws MQException, IOException, DSEException, BbvaException
	{	
    	/*
		   * Establecemos las propiedades del Mensaje destinadas a la cola de respuesta
		   */
		MQQueueManager qMgr = null;
		MQQueue queue = null;
		// The reply is tagged with the stored correlation id so the requester can match it. These
		// message fields are also repeated in ResGestionErrores.enviarMensajeError.
		MQMessage mensajeMQ = new MQMessage();
		
      	mensajeMQ.report = 0;
      	mensajeMQ.feedback = 0;
      	// These values are set on every reply: encoding 273, character set 0, string format "MQSTR
      	// " padded to 8 characters, and persistence 1.
      	mensajeMQ.encoding = 273;
      	mensajeMQ.characterSet = 0;
      	mensajeMQ.format = "MQSTR   "; // formato format
      	mensajeMQ.correlationId = getCorrId();
      	mensajeMQ.persistence = 1;
      	mensajeMQ.writeString( msgMQ );
        
      	// With clones, the reply does not use the shared connection. It looks up the queue manager
      	// for replyToQueueName in the "Tabla-Colas" table of files.omdata and connects to it
      	// directly.
      	if ( activoClones ) 	
      	{	
			try
			{
				String sgmlOmData = ( String ) Settings.getSettings().getValueAt( "files.omdata" );
				KeyedCollection datos = ( KeyedCollection ) DataElement.getExternalizer().readObject( "Tabla-Colas", sgmlOmData );
				KeyedCollection cola = null;
				boolean encontrado = false;
				String replyToQName = null;
				Enumeration enumeration = datos.getEnumeration();
				// Stops at the first entry whose queue name matches after trimming. A null name on
				// either side never matches.
				while ( enumeration.hasMoreElements() && ( !encontrado ) )
				{
					cola = ( KeyedCollection ) enumeration.nextElement();
					replyToQName = ( String ) cola.getValueAt("replyToQueueName");
					if ( ( replyToQName != null ) && ( replyToQueueName != null ) )
				 	if ( ( replyToQName.trim().equals( replyToQueueName.trim() ) ) )
					 encontrado = true;			  
				}
					
				// An empty table or no match leaves encontrado false; this raises ARQ0001011 with
				// code "0201".
				if ( !encontrado )
				{
					Trace.trace( getClass().getName(), 8,
							new StringBuffer(String.valueOf(getClass().getName()))
							.append(":: Error al obtener el files.omdata. No se ha encontrado la cola de respuesta")
							.toString()
							);
					BbvaARQException bbvaArqEx = new BbvaARQException( "ARQ0001011", "00", "01011" );
					bbvaArqEx.setCodigo( "0201" );
					throw bbvaArqEx;						
				} 
					
				String qMgrName = ( String ) cola.getElementAt( "qMgrName" ).getValue();				  	
				String hostName = ( String ) cola.getElementAt( "hostName" ).getValue();
				String channel = ( String ) cola.getElementAt( "channel" ).getValue();
				int port;
				try
				{
					// The port is stored as text in the table; a value that is not numeric raises
					// a critical DSEException.
					port = Integer.parseInt( ( String ) cola.getElementAt( "port" ).getValue() );
				}	
				catch(NumberFormatException nFE)
				{					
					String mensajeError = new StringBuffer(String.valueOf(getClass().getName()))
							.append(":: Parametro numerico erroneo: ").append("port").toString();
					Trace.trace( getClass().getName(), 8, mensajeError );
					throw new DSEException(DSEException.critical, "", mensajeError);					
				} 	
					
				Hashtable env = new Hashtable();
				env.put( "hostname", hostName );
				env.put( "port", new Integer( port ) );
				env.put( "channel", channel );						
					
				qMgr = new MQQueueManager( qMgrName, env ); 	
					
				try
				{
					// The queue is opened for output only.
					int openOptions = MQC.MQOO_OUTPUT; // apertura para salida
					queue = qMgr.accessQueue( replyToQName, openOptions,null, null, null); 	
					MQPutMessageOptions pmo = new MQPutMessageOptions(); 	 
					queue.put( mensajeMQ, pmo );
				}	  
				catch ( MQException mqe )
				{
					throw mqe;
				}																	
			}
			catch( DSEObjectNotFoundException dseONFE )
			{
				Trace.trace( getClass().getName(), 8,
						new StringBuffer(String.valueOf(getClass().getName()))
						.append(":: Error al obtener el files.omdata: ").append(dseONFE).toString()
						);
				BbvaARQException bbvaArqEx = new BbvaARQException( "ARQ0001011", "00", "01011", dseONFE );
				bbvaArqEx.setCodigo( "0201" );
				throw bbvaArqEx;
			}
			catch ( IOException e )
			{
				Trace.trace( getClass().getName(), 8,
						new StringBuffer(String.valueOf(getClass().getName()))
						.append(":: Error al cargar el files.omdata: ").append(e).toString()
						);
				BbvaARQException bbvaArqEx = new BbvaARQException( "ARQ0001011", "00", "01011", e );
				bbvaArqEx.setCodigo( "0201" );
				throw bbvaArqEx;																	
			}
			finally
			{	  	
				// Runs on every path. If the lookup fails before the connection is made, qMgr or
				// queue is null, and the NullPointerException is swallowed here. Failures while
				// closing are never propagated.
				try
				{
					qMgr.disconnect();
				}
				catch(Exception e)
				{
					//No se propaga la excepcion porque no se considera necesario
				}	
				
				try
				{
					queue.close();
				}
				catch(Exception e)
				{
					//No se propaga la excepcion porque no se considera necesario
				}	
				
			}
      	}
      	else
         getServicioComm().send( mensajeMQ );
	} // Fin de método enviar

	/**
	 * Este método se ha determinado para devolver el atributo CorrId.
	 * @return byte[]
	 */
	public byte[] getCorrId()
	{
		return CorrId;
	}
	
	/**
	 * Este método se ha determinado para devolver el atributo Mensaje.
	 * @return java.lang.String
	 */
	public String getMensaje()
	{
		return Mensaje;
	}
	
	/**
	 * Este método se ha determinado para devolver el atributo ServicioComm.
	 * @return com.ibm.dse.services.mq.MQConnection
	 */
	public MQConnection getServicioComm()
	{
		return ServicioComm;
	}
	
	/**
    * Este método se invocará para que, como parámetro, se le pase el servicio mq por el
    * que se enviará el mensaje.
    * @param servicioMQ*/
	public void inicializar( MQConnection servicioMQ )
	{
		setServicioComm( servicioMQ );
	} // Fin de método inicializar

	/**
	 * Este método se ha determinado para asignar un valor al atributo CorrId.
	 * @param newCorrId = byte[]
	 */
	public void setCorrId( byte[] newCorrId )
	{
		CorrId = newCorrId;
	}
	
	/**
	 * Este método se ha determinado para asignar un valor al atributo mensaje.
	 * @param newMensaje = java.lang.String
	 */
	public void setMensaje( String newMensaje )
	{
		Mensaje = newMensaje;
	}
	
	/**
	 * Este método se ha determinado para asignar un valor al atributo servicioComm.
	 * @param newServicioComm = MQConnection
	 */
	public void setServicioComm( MQConnection newServicioComm )
	{
		ServicioComm = newServicioComm;
	}
	
} // Fin de clase
