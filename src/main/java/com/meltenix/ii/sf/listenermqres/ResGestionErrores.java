/*
 * Builds and sends MQ error notifications for failed requests. gestionar looks up the text for an
 * error code in BbvaMessageConstructor's table, crearMensajeError formats an error header into an
 * MQMessage, and enviarMensajeError sends it either through the stored MQConnection or, when
 * clones are active, straight to the reply queue listed in the files.omdata queue table. The
 * connection and correlation id travel through static fields that the five-argument gestionar sets
 * before sending. The two responseError overloads answer an HTTP request instead, by forwarding to
 * a JSP or writing a fixed XML error. Failures are traced, and either become BbvaException "0201"
 * or, in gestionar and responseError, stop there.
 */
package com.meltenix.ii.sf.listenermqres;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.BbvaMessageConstructor;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.KeyedCollectionFormat;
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
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Componente encargado de enviar el mensaje de error.
 *
 */
public final class ResGestionErrores
{
	/**
	 * Static state shared by every caller. gestionar with a connection overwrites it, and the
	 * three-argument gestionar reuses whatever was set last. Both gestionar methods are
	 * synchronized on the class, so one call's send does not use another call's connection or
	 * correlation id.
	 */
	private static MQConnection servicio;
	/**
	 * Copied into the correlationId of every error message sent; PeticionOmMqRes.run passes the
	 * failed request's messageId here.
	 */
	private static byte[] correlId;
	

	/**
	 * Reads the CabErrorForm collection, the CabErrorFormato format and the SendMsgError flag
	 * through the DSE externalizer, then formats the collection into the message body. Any
	 * failure, including a missing definition, ends as BbvaException "0201".
	 */
	public static MQMessage crearMensajeError( String codigo, String mensaje )
		throws BbvaException
	{	
		MQMessage mensajeMQ = new MQMessage();
		try
		{							
			StringBuffer bufferMensaje = new StringBuffer();
			String incluirMensaje = null;
			
			KeyedCollection cabecera = (KeyedCollection) DataElement.getExternalizer().readObject( "CabErrorForm" );
    		KeyedCollectionFormat formatoCab = (KeyedCollectionFormat) FormatElement.getExternalizer().readObject( "CabErrorFormato" );
    		incluirMensaje = (String) ((DataElement) DataElement.getExternalizer().readObject( "SendMsgError" )).getValue();
        		
			// Upper-casing makes "yes" or "Yes" match too. When the flag is anything else, the
			// code and text are not set and the header is formatted with whatever CabErrorForm
			// already holds; a null flag throws here and lands in the catch.
			if ( incluirMensaje.toUpperCase().equals( "YES" ) )
			{        		
		   		cabecera.setValueAt( "CodError", codigo );
		   		cabecera.setValueAt( "DesTexto", mensaje );
			}
									
			// The formatted header is the whole body; nothing else is written to the message.
			bufferMensaje.append( formatoCab.format( cabecera ) );
			mensajeMQ.writeString( bufferMensaje.toString() );
			return mensajeMQ;
		}
		catch( Exception e )
		{
			Trace.trace( getLoggerCategory(), 8, "",
					new StringBuffer("Imposible generar el mensaje MQ de error").append(e.toString()).toString()
					);
			throw new BbvaException( "0201" );
		} 
	} // Fin de método crearMensajeError
	
	
	/**
	 * Reads the connection and correlation id from the static fields, so a gestionar call must set
	 * them first.
	 */
	public static void enviarMensajeError( MQMessage mensajeMQ,boolean activoClones, String replyToQueueName )
		throws BbvaException
	{
		/*
		   * Establecemos las propiedades del Mensaje destinadas a la cola de respuesta
		   */
		
		MQQueueManager qMgr = null;
		MQQueue queue = null;
		try
		{
			MQConnection servicioMQ = getServicio();
			mensajeMQ.report = 0;
	      	mensajeMQ.feedback = 0;
	      	mensajeMQ.encoding = 273;
	      	mensajeMQ.characterSet = 0;
	      	// MQ format names are eight characters, so "MQSTR" is padded with three spaces.
	      	mensajeMQ.format = "MQSTR   ";                        
	      	mensajeMQ.correlationId = getCorrelId();
	      	mensajeMQ.persistence = 1;	
	     
	      	// With clones active, the stored connection is not used; a separate queue manager
	      	// connection is opened for the reply queue instead.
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
					// Stops at the first entry whose replyToQueueName equals the argument once
					// both are trimmed, so " COLA.R " matches "COLA.R". If either side is null the
					// entry never matches, so a null argument always ends as not found.
					while ( enumeration.hasMoreElements() && ( ! encontrado ) )
					{
						cola = ( KeyedCollection ) enumeration.nextElement();
						replyToQName = ( String ) cola.getValueAt("replyToQueueName");
						if ( ( replyToQName != null ) && ( replyToQueueName != null ) )   
				    	if ( ( replyToQName.trim().equals( replyToQueueName.trim() ) ) )
				 	   encontrado = true;			  
				    }
					
					if ( ! encontrado )
				    {
						Trace.trace( getLoggerCategory(), 8,
								"ResGestionErrores.enviarMensajeError():: Error al obtener el files.omdata. No se ha encontrado la cola de respuesta"
								);
						// A plain Exception carries no detail; the outer catch turns it into
						// BbvaException "0201".
						throw new Exception();
				    } 
					
					String qMgrName = ( String ) cola.getElementAt( "qMgrName" ).getValue();				  	
					String hostName = ( String ) cola.getElementAt( "hostName" ).getValue();
					String channel = ( String ) cola.getElementAt( "channel" ).getValue();
					int port;
				    try
				    {
						// The table stores the port as text; a non-numeric value is traced and
						// then takes the same "0201" path.
						port = Integer.parseInt( ( String ) cola.getElementAt( "port" ).getValue() );
					}	
					catch( NumberFormatException nFE )
					{					
						String mensajeError = new StringBuffer("ResGestionErrores.enviarMensajeError():: Parametro numerico erroneo: ").append("port").toString();					
						Trace.trace( getLoggerCategory(), 8, mensajeError );
						throw new Exception();					
					} 	
					
					Hashtable env = new Hashtable();
					env.put( "hostname", hostName );
					env.put( "port", new Integer( port ) );
					env.put( "channel", channel );						
					
					// Opens a client connection using the host, port and channel from the matching
					// table entry.
					qMgr = new MQQueueManager( qMgrName, env ); 	
					
					try
					{
						int openOptions = MQC.MQOO_OUTPUT; // apertura para salida
						queue = qMgr.accessQueue( replyToQName, openOptions,null, null, null);
						MQPutMessageOptions pmo = new MQPutMessageOptions(); 	  
						queue.put( mensajeMQ, pmo );
					}	  
					catch( MQException mqe )
					{
						throw new Exception();
					}															
				}
				catch( DSEObjectNotFoundException dseONFE )
				{
					Trace.trace( getLoggerCategory(), 8,
							(new StringBuffer("ResGestionErrores.enviarMensajeError():: Error al obtener el files.omdata: ")).append( dseONFE ).toString()
							);
					throw new Exception();
				}
				catch( IOException e )
				{
					Trace.trace( getLoggerCategory(), 8,
							(new StringBuffer("ResGestionErrores.enviarMensajeError():: Error al cargar el files.omdata: ")).append( e ).toString()
							);
					throw new Exception();
				}		
				finally
				{	  	
					// The finally block also runs when the failure happened before qMgr or queue
					// were assigned; calling them on null then throws, and that exception is
					// ignored.
					try 
					{
						qMgr.disconnect();
					}
					catch ( Exception e )
					{
						//No se propaga la excepcion porque no se considera necesario
					}						  	
					try 
					{
						queue.close();
					}
					catch( Exception e )
					{
						//No se propaga la excepcion porque no se considera necesario
					}	
				}															
	      	}
	      	else
	         servicioMQ.send( mensajeMQ );
		}
		catch( Exception e )
		{
			Trace.trace( getLoggerCategory(), 8, "",
					new StringBuffer("Imposbile enviar el mensaje de error").append(e.toString()).toString()
					);
			// Every failure in this method, including the plain send, reaches the caller as the
			// same code "0201".
			throw new BbvaException( "0201" );
		}
   	}// Fin de método enviarMensajeError
   	   	
	/**
    * Crea el mensaje MQ de error correspondiente al código recibido y lo envía a MQ
    * usando la conexión y el identificador de correlación indicados.
    * @param e  Código de error.
    */	
	public static synchronized void gestionar( String e, MQConnection conn, byte[] msgId, boolean activoClones, String replyToQueueName )
	{
		// Both values are stored before sending because enviarMensajeError reads them back from
		// the static fields rather than taking them as arguments.
		setServicio( conn );
        setCorrelId( msgId );
        Hashtable tabla = null;
      	try
      	{
      		//Montamos el mensaje de error
	  		tabla = BbvaMessageConstructor.getTabla();
	  		// If the code is not in the table, mensaje is null and the message is still built and
	  		// sent.
	  		String mensaje = ( String ) tabla.get( e );		  		
	  		MQMessage mensajeMQ = crearMensajeError( e,mensaje );		  		
	  		enviarMensajeError( mensajeMQ, activoClones, replyToQueueName );
	  		Trace.trace( getLoggerCategory(), 32, "", "Se ha enviado el mensaje de notificacion de error" );
      	}
      	catch(Exception exc)
      	{
      		Trace.trace( getLoggerCategory(), 8, "",
      				new StringBuffer("Imposible montar el mensaje de error, ").append(exc.toString()).toString()
      				);
      	}
   	} 
	
	
	/**
	 * Uses whatever connection and correlation id an earlier five-argument call left in the static
	 * fields. With none set and clones off, the send throws, the error becomes "0201" and is only
	 * traced here.
	 */
	public static synchronized void gestionar( String e, boolean activoClones, String replyToQueueName )
	{
		Hashtable tabla = null;
      	try
      	{
      		//Montamos el mensaje de error
	  		tabla = BbvaMessageConstructor.getTabla();
	  		String mensaje = ( String ) tabla.get( e );		  		
	  		MQMessage mensajeMQ = crearMensajeError( e,mensaje );		  		
	  		enviarMensajeError( mensajeMQ, activoClones, replyToQueueName );
	  		Trace.trace( getLoggerCategory(), 32, "", "Se ha enviado el mensaje de notificacion de error" );
      	}
      	catch(Exception exc)
      	{
      		Trace.trace( getLoggerCategory(), 8, "",
      				new StringBuffer("Imposible montar el mensaje de error, ").append(exc.toString()).toString()
      				);
      	}
   	} 
	
	
	
	public static byte[] getCorrelId()
	{
		return ResGestionErrores.correlId;
	}
	
	public static MQConnection getServicio()
	{
		return ResGestionErrores.servicio;
	}
	
	/**
	 * Forwards to the JSP whose path is in the request attribute "jspError"; a missing attribute
	 * or failed forward is only traced.
	 */
	public static void responseError( HttpServletRequest request, HttpServletResponse response, ServletContext context )
	{		
		try
		{			
			//Obtenemos el objeto dispatcher con el nombre del jsp pasado como atributo
			javax.servlet.RequestDispatcher disp = context.getRequestDispatcher( ( String ) request.getAttribute( "jspError" ) );						
			disp.forward( request, response );
		}
		catch( Exception e )
		{
			Trace.trace( getLoggerCategory(), 8, "",
					new StringBuffer("Imposible generar respuesta de error a la peticion Http ").append(e.toString()).toString()
					);
		}
	}
	
	/**
	 * Ignores the request and always writes the same fixed error element.
	 */
	public static void responseError( HttpServletResponse response )
	{		
		try
		{			
			response.setContentType( "text/xml" );
			PrintWriter out = response.getWriter();
			// The content type is set before getWriter. This writes a standard XML declaration
			// followed by the error element.
			out.println( "<?xml version=\"1.0\"?>" );
			out.println( "<error>" + "No ha sido posible dar respuesta a su peticion" + "</error>" );
		}
		catch( Exception e )
		{
			Trace.trace( getLoggerCategory(), 8, "",
					new StringBuffer("Imposible generar respuesta de error a la peticion Http ").append(e.toString()).toString()
					);
		}
	}
		
	public static void setCorrelId( byte[] newCorrelId )
	{
		ResGestionErrores.correlId= newCorrelId;
	}
	
	public static void setServicio( MQConnection newServicio )
	{
		ResGestionErrores.servicio = newServicio;
	}
	
	/**
	 * Every trace in this class is written under this category.
	 */
	public static String getLoggerCategory() {
        	return "com.meltenix.ii.sf.listenermqres.ResGestionErrores";
    }
	
} // Fin de clase
