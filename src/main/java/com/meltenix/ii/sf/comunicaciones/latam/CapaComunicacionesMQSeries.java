/*
 * Sends a text request to a host over IBM MQ through a pooled connection and, in the query and
 * synchronous modes, waits for the reply that matches the sent message id. inicializar looks up
 * the pool service under a name built from a prefix plus a suffix read from settings for each
 * operation mode. As a side effect it records the architecture name that crearMensaje later packs
 * into the accounting token, so it must run before any send. enviar builds the header, writes the
 * body, borrows a connection, sends and receives. With a flag on, it checks the session, function
 * and card fields of the reply against the request, and it hands the connection back in its
 * finally block. Timeouts and crossed replies are appended to a daily text file, a per-hour
 * statistics file is rewritten through a temporary file, and every failure leaves enviar as an ARQ
 * exception with a numeric code.
 */
package com.meltenix.ii.sf.comunicaciones.latam;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.BbvaNGException;
import com.meltenix.ii.sf.comunicaciones.BbvaMQConnection;
import com.meltenix.ii.sf.comunicaciones.CapaComunicaciones;
import com.meltenix.ii.sf.comunicaciones.MQIIH;
import com.meltenix.ii.sf.comunicaciones.MQPoolService;
import com.meltenix.ii.sf.comunicaciones.NoMoreObjectsException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;
import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMD;
import com.ibm.mq.MQMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * MQ-based communications layer that keeps the pool, architecture name and application name set
 * during inicializar; enviar and the file writers read them on each call.
 */
public class CapaComunicacionesMQSeries extends CapaComunicaciones
{
	
	/*Sufijo para recuperar el nombre del servicio que se encargará del acceso al host*/
	public static final String SUFIJO_SERVICIO_COMUNICACION
		= "SufijoServicioComunicaciones";
		
    /**
     * Pool that enviar borrows connections from and returns them to; a connection whose status is
     * RESET, or that fails with a broken connection, is removed from it instead.
     */
    protected MQPoolService poolComunicaciones = null;
    /**
     * Set by getSufijoServicioComunicaciones from the context key "<idTx>.Arquitectura";
     * crearMensaje pads or truncates it to 32 bytes for the accounting token.
     */
    protected String nombreArquitectura = null;
    /**
     * Read from the context value "Aplicacion" in inicializar; it becomes the middle part of the
     * timeout and statistics file names.
     */
    protected String nombreAplicacion = null;	

/**
 * Returns a fixed category string, so subclasses share this class's logging category unless they
 * hide the method.
 */
public static String getLoggerCategory()
{
      return "com.meltenix.ii.sf.comunicaciones.CapaComunicacionesMQSeries";
}

/**
 * Never returns normally. Exceptions that are already ARQ-typed are rethrown unchanged. DSE
 * exceptions are typed with key ARQ0400130, and anything else with ARQ0200505; both get code
 * "0222" and are traced at level 8 with the transaction id.
 */
protected void analizarError(Exception error)
	throws BbvaARQException
{
	if (error instanceof BbvaARQException)
	{
		throw (BbvaARQException) error;
	}
	else if (error instanceof DSEException)
	{
		Trace.trace(getClass().getName(), 8, "Error al enviar mensaje a HOST: " + error.getMessage() + ". Transacci\u00F3n: '" + getIdTx() + "'.");

		BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion("ARQ0400130", error);
		aBbvaARQExc.setCodigo("0222");
		throw aBbvaARQExc;
	}
	else
	{
		Trace.trace(getClass().getName(), 8, "Error gen\u00E9rico al enviar mensaje a HOST: " + error.getMessage() + ". Transacci\u00F3n: '" + getIdTx() + "'.");

		BbvaARQException aBbvaARQExcII = BbvaARQException.tipificarExcepcion("ARQ0200505", error);
		aBbvaARQExcII.setCodigo("0222");
		throw aBbvaARQExcII;
	}
}

/**
 * @param dato es un array de bytes  
 * @return representaci\u00F3n hexadecimal (X'..') del array de bytes que se indica como parametro
 */
protected static String convierteByteArrayAStringHexadecimal(byte[] dato)
{
	// Each byte is shown as two uppercase hex digits between X' and '. An empty array gives "X''",
	// and {0x05, -100} gives "X'059C'".
	String deVuelta = "X'";

	for (int i = 0; i < dato.length; i++)
	{
		// A negative byte sign-extends to eight hex digits ("ffffff9c" for -100), so only the last
		// two are kept; values below 16 give one digit and get a leading '0'.
		if (java.lang.Integer.toHexString(dato[i]).length() > 1)
		{
			deVuelta += java.lang.Integer.toHexString(dato[i]).substring(java.lang.Integer.toHexString(dato[i]).length() - 2).toUpperCase();
		}
		else
		{
			deVuelta += '0' + java.lang.Integer.toHexString(dato[i]).substring(java.lang.Integer.toHexString(dato[i]).length() - 1).toUpperCase();
		}
	}
	deVuelta += "'";

	return deVuelta;
}

/**
 * Sets only the MQ header fields; enviar writes the body afterwards and may replace messageId. Any
 * operation mode other than the four listed is rejected with an exception.
 */
protected MQMessage crearMensaje(String datosMensaje)
	throws BbvaARQException
{
	MQMessage mensajeMQ = new MQMessage();
	
	// Se construye el AccountingToken
	String nombreArquitectura = getNombreArquitectura();
	// Each character is cast to a byte, keeping its low 8 bits. Names shorter than 32 are padded
	// with spaces (0x20) and longer ones are cut, so "ABC" becomes 'A','B','C' plus 29 spaces.
	byte[] nombreArquitecturaByte = new byte[32];
	for (int i = 0; i < 32; i++)
	{
		if (i < nombreArquitectura.length())
		{
			nombreArquitecturaByte[i] = (byte) nombreArquitectura.charAt(i);
		}
		else
		{
			nombreArquitecturaByte[i] = 0x20;
		}
	}
	
	// These fields are the same for every mode: no report options, no feedback, native encodings,
	// string format, non-persistent delivery, and no preset message or correlation id.
	mensajeMQ.report			= MQC.MQRO_NONE;
	mensajeMQ.feedback			= MQC.MQFB_NONE;
	mensajeMQ.encoding			= MQC.MQENC_INTEGER_NORMAL + MQC.MQENC_DECIMAL_NORMAL + MQC.MQENC_FLOAT_IEEE_NORMAL;
	mensajeMQ.characterSet	= MQC.MQCCSI_DEFAULT;
	mensajeMQ.format				= MQC.MQFMT_STRING;
	mensajeMQ.messageId			= MQC.MQMI_NONE;
	mensajeMQ.correlationId	= MQC.MQCI_NONE;
	// Fixed user id padded with spaces to 12 characters, the width of the MQMD user identifier
	// field.
	mensajeMQ.userId				= "D350OC1     ";
	mensajeMQ.accountingToken = nombreArquitecturaByte;
	mensajeMQ.persistence		= MQC.MQPER_NOT_PERSISTENT;

	// MQ expiry counts tenths of a second, so values are multiplied by 10 as seconds. In Consulta,
	// a non-zero expiration time wins; otherwise the reply timeout is used, so a 30 s timeout
	// gives expiry 300 and the request dies when the caller stops waiting.
	if (getModoOperacion().equals("Consulta"))
	{
		mensajeMQ.messageType = MQC.MQMT_REQUEST;
		if (getTiempoExpiracion() != 0)
		{
			mensajeMQ.expiry = getTiempoExpiracion() * 10;
		}
		else
		{
			mensajeMQ.expiry = getTimeout() * 10;
		}
		// MQPRI_PRIORITY_AS_Q_DEF asks MQ to use the destination queue's default priority.
		mensajeMQ.priority = MQC.MQPRI_PRIORITY_AS_Q_DEF;
		mensajeMQ.applicationIdData	= "Consulta";
	}
	else if (getModoOperacion().equals("Sincrono"))
	{
		mensajeMQ.messageType = MQC.MQMT_REQUEST;
		if (getTiempoExpiracion() != 0)
		{
			mensajeMQ.expiry = getTiempoExpiracion() * 10;
		}
		else
		{
			mensajeMQ.expiry = MQC.MQEI_UNLIMITED;
		}

		mensajeMQ.priority = 1;
		mensajeMQ.applicationIdData	= "Sincrono";
	}
	else if (getModoOperacion().equals("Asincrono"))
	{
		// Asynchronous requests are put at priority 0; enviar does not wait for a reply in this
		// mode.
		mensajeMQ.messageType = MQC.MQMT_REQUEST;
		if (getTiempoExpiracion() != 0)
		{
			mensajeMQ.expiry = getTiempoExpiracion() * 10;
		}
		else
		{
			mensajeMQ.expiry = MQC.MQEI_UNLIMITED;
		}
		mensajeMQ.priority = 0;
		mensajeMQ.applicationIdData = "Asincrono";
	}
	else if (getModoOperacion().equals("TransaccionalSincrono"))
	{
		// Same as Sincrono except priority 0 and the application data tag "TxSincrono".
		mensajeMQ.messageType = MQC.MQMT_REQUEST;
		if (getTiempoExpiracion() != 0)
		{
			mensajeMQ.expiry = getTiempoExpiracion() * 10;
		}
		else
		{
			mensajeMQ.expiry = MQC.MQEI_UNLIMITED;
		}
		mensajeMQ.priority = 0;
		mensajeMQ.applicationIdData = "TxSincrono";
	}
	else
	{
		// No soportado
		Trace.trace(
							 getClass().getName(),
							 8,
							 getClass().getName()
								 + "(crearMensaje) :: Modo de operaci\u00F3n no soportado por la capa de comunicaciones."
								 + " Transacci\u00F3n: " + getIdTx() + ". Modo Op: " + getModoOperacion());

		// Unsupported mode: key ARQ0200600 with code "0225"; no message is returned.
		BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0200600", "02", "00");
		aBbvaARQExc.setCodigo("0225");
		throw aBbvaARQExc;
	}
	return mensajeMQ;
}

/**
 * Builds a one-line summary used only by the optional PORT traces in enviar. The ids are turned
 * into text with the platform charset and stripped of CR and LF so the trace line stays unbroken.
 */
public String describeMQMessage( MQMessage theMessage )
{
	StringBuffer sb = new StringBuffer();
	sb.append( "messageId: " ).append( limpiarTraza(new String(theMessage.messageId)));
	sb.append( ", correlationId: " ).append( limpiarTraza(new String(theMessage.correlationId)));
	sb.append( ", messageSecuenceNumber: " ).append( theMessage.messageSequenceNumber );
	sb.append( ", encoding: " ).append( theMessage.encoding );
	sb.append( ", version: " ).append( theMessage.getVersion());
	sb.append( ", putApplicationName: " ).append( theMessage.putApplicationName);
	sb.append( ", putApplicationType: " ).append( theMessage.putApplicationType);
	sb.append( ", putDateTime: ").append( theMessage.putDateTime.getTime().toString());
	return sb.toString();
}

/**
 * Returns the reply body for Consulta, Sincrono and TransaccionalSincrono, and "" for Asincrono,
 * where nothing is received. Every failure leaves as an ARQ exception, and a borrowed connection
 * goes back to the pool in finally.
 */
protected String enviar(String mensaje)
	throws BbvaARQException
{	
	MQMessage MensajeMQ = null;
	MQMessage RespuestaMQ = null;
	BbvaMQConnection mqService = null;
	byte[] MId = null;
	String respuesta = "";
	MQIIH cabeceraOtma = null;
	String QMgrName = null;
	String replyToQ = null;
	String httpSession = null;
	String astSession = null;


	// Session validation is off unless the setting "FicheroTimeout.validaSesionCanal" parses as
	// true; a missing or unreadable setting is swallowed and leaves it false.
	boolean validaSesionCanal = false;
	try
	{
		try
		{
			validaSesionCanal = (Boolean.valueOf((String) Settings.getSettings().getValueAt("FicheroTimeout.validaSesionCanal"))).booleanValue();
		}
		catch (Exception e)
		{
		}
		Trace.trace(this.getClass().getName(), 32, this.getIdTx(), "(validaSesionCanal) :: Validacion de Sesion AST:"+validaSesionCanal);
		if (validaSesionCanal)
		{
			try
			{
      	// Session id taken from the context three levels up, with "0" appended: "ABC123" becomes
      	// "ABC1230". It becomes the MQ messageId so the request can be linked to the HTTP session;
      	// if the lookup fails it stays null and the default id is kept.
      	httpSession = ((String)this.getContexto().getParent().getParent().getParent().getValueAt("id_sesion")).concat("0");
			}
			catch (Exception e)
			{
				Trace.trace(this.getClass().getName(),8,this.getIdTx(), this.getClass().getName() + "(validaSesionCanal) :: Error al recuperar dato (httpSession):" + e.getMessage());
				httpSession = null;
			}
			try
			{
      	// Session field of the request: characters 61 to 69, nine characters. A shorter request
      	// leaves astSession null and is only traced.
      	astSession = (mensaje).substring(61,70);
			}
			catch (Exception e)
			{
				Trace.trace(this.getClass().getName(),8,this.getIdTx(), this.getClass().getName() + "(validaSesionCanal) :: Error al recuperar dato (Sesion AST): " + e.getMessage());
			}
		}
		Trace.trace(this.getClass().getName(), 32, this.getIdTx(), "(validaSesionCanal) :: Recepcion de Mensaje a HOST:============================");
		// Needs a request of at least 21 characters for the function field (13 to 20); a shorter
		// one throws here and the outer catch turns it into ARQ0200505.
		Trace.trace(this.getClass().getName(), 32, this.getIdTx(), "(validaSesionCanal) :: httpSession:" +httpSession+" astSession :" + astSession + " funcion    :"+mensaje.substring(13,21));

		// The header is built before writeString so the body follows the header fields set by
		// crearMensaje.
		MensajeMQ = crearMensaje(mensaje);
		try
		{
			MensajeMQ.writeString(mensaje);
			
			/*Si hay sesión se rellena el messageId con nuestra sesion*/
			if (httpSession != null)
			{
				// Uses the session string's bytes in the default charset as the message id.
				MensajeMQ.messageId = httpSession.getBytes();
			}
			
			// Waits at most half the timeout, in milliseconds, for a pooled connection: a 30 s
			// timeout gives 15000 ms. An IOException in this block becomes ARQ0200515 and any
			// other failure ARQ0200535.
			mqService = getPoolComunicaciones().borrowConnection((getTimeout()*1000)/2);
			
			try
			{
			  // These names are kept only for the timeout and crossed-message files; if they
			  // cannot be read they stay null.
			  QMgrName = mqService.getQueueManagerName();
			  replyToQ = mqService.getReplyToQName();
			}
			catch(Exception ex)
			{
			}
		}
		catch (IOException aIOExc)
		{
			throw new BbvaARQException("ARQ0200515", "02", "00", aIOExc);
		}
		catch (Exception aExc)
		{
			throw new BbvaARQException("ARQ0200535", "02", "00", aExc);
		}
		// A connection in RESET status has no queue manager link. It is removed from the pool
		// (errors ignored) and the send fails with ARQ0200520, reason "2009", code "0222".
		if ("RESET".equals(mqService.getStatus()))
		{
			setMensajeError("Error al enviar el mensaje, no hay conexi\u00F3n con el gestor.");

			Trace.trace(
								 getClass().getName(),
									8,
									getIdTx(),
								 	getClass().getName() + "(enviar) :: Error al enviar el mensaje, no hay conexi\u00F3n con el gestor. Transacci\u00F3n: "
								 	+ getIdTx());
			try
			{
				getPoolComunicaciones().remove(mqService);
			}
			catch (Throwable e)
			{
			}
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0200520", "02", "2009");
			aBbvaARQExc.setCodigo("0222");
			throw aBbvaARQExc;
		}

		Trace.trace(getClass().getName(), 32, getIdTx(), getClass().getName() + "(enviar) :: Recibida conexion del pool (" + getIdTx() + "): " + new Date(System.currentTimeMillis()));

		// The host is told to reply to the connection's remote queue manager and reply queue, the
		// same queue that receive reads below.
		MensajeMQ.replyToQueueManagerName = mqService.getRemoteQMgrName();
		MensajeMQ.replyToQueueName = mqService.getRemoteReplyToQ();

		Trace.trace(
							 getClass().getName(),
							 32,
							 getIdTx(),
							 getClass().getName()
								 + "(enviar) :: Enviando mensaje. Transacci\u00F3n: " + getIdTx()
								 + " - Longitud: " + MensajeMQ.getTotalMessageLength());
		// send returns the id used to match the reply; it is traced as text when not null.
		MId = mqService.send(MensajeMQ);
		
		if (MId != null)
		{
			Trace.trace(
								 getClass().getName(),
								 32,
								 getIdTx(),
								 getClass().getName()
									 + "PORT: (enviar) :: Enviado mensaje. Transacci\u00F3n: " + getIdTx()
									 + " - MessageId: " + new String(MId));
		}
		else
		{
			Trace.trace(
								 getClass().getName(),
								 32,
								 getIdTx(),
								 getClass().getName()
									 + "PORT: (enviar) :: Enviado mensaje. Transacci\u00F3n: " + getIdTx());
		}
		/*Log para tratamiento, indica cual seria la session a la que corresponde el http. Sirve para debug.   
		*/
		if (httpSession != null)
		{
			if (MId != null && httpSession.startsWith(new String(MId)))
			{
				Trace.trace(this.getClass().getName(),32,this.getIdTx(), this.getClass().getName() + "(validaSesionCanal) : Coinciden llaves de busqueda por httpSession.");
			}
		}
		// Only these three modes wait for a reply; Asincrono falls through with respuesta still
		// "".
		if (getModoOperacion().equals("Consulta")
			|| getModoOperacion().equals("Sincrono")
			|| getModoOperacion().equals("TransaccionalSincrono"))
		{ 
      try
      {
        //Recuperamos el tiempo de timmeout
        int timeout=getTimeout() * 1000;
        // Waits up to the timeout in milliseconds for the message matching MId; an expired wait
        // arrives as an MQException handled below.
        RespuestaMQ = (MQMessage) mqService.receive(MId,timeout);
				//introducir trazas con formato PORT
				try {
					// Request and reply descriptions are traced at level 2 only when
					// "traces.mqMSGDescription" equals "yes", ignoring case. Any error, such as a
					// missing setting, is swallowed so tracing cannot fail the call.
					String mqMSGTraces=Settings.getSettings().getValueAt("traces.mqMSGDescription").toString();
					if (mqMSGTraces != null && mqMSGTraces.equalsIgnoreCase("yes")) {
						Trace.trace(
							this.getClass().getName(),
							2,
							"PORT",
							new StringBuffer("Mensaje ida a Host -> ")
							.append(this.getIdTx()).append(" ").append(describeMQMessage(MensajeMQ)).toString());
						Trace.trace(
							this.getClass().getName(),
							2,
							"PORT",
							new StringBuffer("Mensaje vuelta de Host -> ")
							.append(this.getIdTx()).append(" ").append(describeMQMessage(RespuestaMQ)).toString());
					} 
				} catch (Throwable e) {}

				// Volcamos el contenido del mensaje de respuesta en el string
				
				//Lee los bytes del mensaje recibido            
				byte[] bytesMensajeRespuesta = new byte[RespuestaMQ.getMessageLength()];
				// The buffer is sized to the reply body and filled completely; the text is decoded
				// with the platform default charset.
				RespuestaMQ.readFully(bytesMensajeRespuesta);
				respuesta = new String(bytesMensajeRespuesta);
				
				if (respuesta == null)
				{
					Trace.trace(
										 getClass().getName(),
										 8,
										 getIdTx(),
										 getClass().getName()
											 + "(enviar) :: Error. El mensaje recibido del HOST est\u00E1 vac\u00EDo"
											 + ", Transacci\u00F3n: " + getIdTx());

					setMensajeError("El mensaje recibido del host est\u00E1 vac\u00EDo.");

					BbvaARQException aBbvaARQExcI = new BbvaARQException("ARQ0201100", "02", "00");
					aBbvaARQExcI.setCodigo("0223");
					throw aBbvaARQExcI;
				}
				else
				{
/********************************************************************************************
VALIDACION DE MENSAJE RECIBIDO DE HOST
REVISA CONTENIDO DE LOS SIGUIENTES CAMPOS:
	* SESION DE USUARIO
	* FUNCION ENTREGADA POR HOST
	* TARJETA RECIBIDA EN CAMPO
********************************************************************************************/
	        Trace.trace(getClass().getName(), 32, getIdTx(), getClass().getName() + "(validaSesionCanal) :: Recepcion de Mensaje a HOST:============================");
		    	// These traces compare the session field (61-69), function field (13-20) and card
		    	// field (72-87); "Resultado" is true when the fields differ. A reply shorter than
		    	// 88 characters throws here and becomes ARQ0200570 in the generic catch below.
		    	Trace.trace(getClass().getName(), 32, getIdTx(), getClass().getName() + "(validaSesionCanal) :: astSession:" + respuesta.substring(61,70) + "\tResultado: " + !respuesta.substring(61,70).equalsIgnoreCase(astSession));
	 	    	Trace.trace(getClass().getName(), 32, getIdTx(), getClass().getName() + "(validaSesionCanal) :: funcion   :" + respuesta.substring(13,21) + "\tResultado: " + !respuesta.substring(13,21).equalsIgnoreCase((mensaje).substring(13,21)));
	  	  	Trace.trace(getClass().getName(), 32, getIdTx(), getClass().getName() + "(validaSesionCanal) :: tarjeta   :" + respuesta.substring(72,88) + "\tResultado: " + !respuesta.substring(72,88).equalsIgnoreCase((mensaje).substring(72,88)));
	  	  	// The three checks run only when validaSesionCanal is on. On any mismatch both request
	  	  	// and reply are dumped to the crossed-message file and ARQ0201100 with code "0223" is
	  	  	// thrown, the same key used for an empty reply.
	  	  	if (validaSesionCanal)
	  	  	{
	  	    	// Evalua astSession
	  	    	if (!astSession.equalsIgnoreCase((String)this.getContexto().getParent().getParent().getParent().getValueAt("s_NumeroOperacion")))
	  	    	{
	        		if (!respuesta.substring(61,70).equalsIgnoreCase(astSession))
	    		   	{
	    		   		Trace.trace(getClass().getName(), 8, getIdTx(), getClass().getName() + "(enviar) :: Error. La respuesta recibida por HOST est\u00E1 cruzada" + ", Sesion AST: " + astSession + ",Sesion recibida: " + respuesta.substring(61,70));
	    		   		Trace.trace(getClass().getName(), 8, getIdTx(), getClass().getName() + "(enviar) :: Error. Se procede a tratar respuesta como vacia.");
	 				  		setMensajeError("Mensaje cruzado: Sesion AST invalida.");
					  		/* Introducir almacenamiento en archivo.
					       */
	                escribirContenidoCruzado(MensajeMQ,QMgrName,replyToQ);
	                escribirContenidoCruzado(RespuestaMQ,QMgrName,replyToQ);
						  BbvaARQException aBbvaARQExcI = new BbvaARQException("ARQ0201100", "02", "00");
						  aBbvaARQExcI.setCodigo("0223");
						  throw aBbvaARQExcI;
					  }
					}
					// The reply must carry the same function code, characters 13 to 20, as the
					// request.
					if(!respuesta.substring(13,21).equalsIgnoreCase((mensaje).substring(13,21)))
					{
		  		  Trace.trace(getClass().getName(), 8, getIdTx(), getClass().getName() + "(enviar) :: Error. La respuesta recibida por HOST est\u00E1 cruzada" + ", Tx envio: " + (mensaje).substring(13,21) +",Tx respuesta: " + respuesta.substring(13,21));
		    		Trace.trace(getClass().getName(), 8, getIdTx(), getClass().getName() + "(enviar) :: Error. Se procede a tratar respuesta como vacia.");
	  					setMensajeError("Mensaje cruzado: La funcion devuelta no coincide con la solicitada.");
						/* Introducir almacenamiento en archivo.
					    */
	            escribirContenidoCruzado(MensajeMQ,QMgrName,replyToQ);
	            escribirContenidoCruzado(RespuestaMQ,QMgrName,replyToQ);
					  BbvaARQException aBbvaARQExcI = new BbvaARQException("ARQ0201100", "02", "00");
					  aBbvaARQExcI.setCodigo("0223");
					  throw aBbvaARQExcI;
				  }
	  	  	// The reply must carry the same card field, characters 72 to 87, as the request.
	  	  	if (!respuesta.substring(72,88).equalsIgnoreCase((mensaje).substring(72,88)))
	  		  {
		  		  Trace.trace(getClass().getName(), 8, getIdTx(), getClass().getName() + "(enviar) :: Error. La respuesta recibida por HOST est\u00E1 cruzada" + ", Tarjeta envio: "  + (mensaje).substring(13,21) + ",Tarjeta respuesta: " + respuesta.substring(13,21) + ". Se procede a tratar respuesta como vacia.");
					  setMensajeError("Mensaje cruzado: La tarjeta devuelta no coincide con la enviada.");
					  // Introducir almacenamiento en archivo.
	            escribirContenidoCruzado(MensajeMQ,QMgrName,replyToQ);
	            escribirContenidoCruzado(RespuestaMQ,QMgrName,replyToQ);
			  	  BbvaARQException aBbvaARQExcI = new BbvaARQException("ARQ0201100", "02", "00");
				  	aBbvaARQExcI.setCodigo("0223");
				    throw aBbvaARQExcI;
	        }
	  	  }
			}
      }
      catch (MQException aMQExc)
      {
        // MQRC_NO_MSG_AVAILABLE here means the reply did not arrive within the timeout.
        if (aMQExc.reasonCode == MQException.MQRC_NO_MSG_AVAILABLE)
        {
          Trace.trace(
                       getClass().getName(),
                       8,
                       getIdTx(),
                       getClass().getName()
                       + "(enviar) :: Error al recibir mensaje del HOST por timeout: " + aMQExc.getMessage()
                       + ". Transacci\u00F3n: " + getIdTx());
          setMensajeError("Se ha superado el timeout de espera de respuesta.");
          /*
           Se introduce escritura de timeout
          */
          try {
            // The request is written to the timeout file only when
            // "FicheroTimeout.escribeFicheroTimeout" is exactly "yes". Any failure there,
            // including a missing setting, is ignored so the timeout exception is still thrown.
            if ((((String) com.ibm.dse.base.Settings.getSettings().getValueAt("FicheroTimeout.escribeFicheroTimeout")).equals("yes"))) {
              /*
              Escritura de mensaje en archivo
              */
              escribirTimeout(MensajeMQ,QMgrName,replyToQ);
            }
          }
          catch (Exception e)
          {
          }
          // Timeout: key ARQ0200550, with the MQ reason code as text and code "0204".
          BbvaARQException aBbvaARQExcII = new BbvaARQException("ARQ0200550", "02", Integer.toString(aMQExc.reasonCode), aMQExc);
          aBbvaARQExcII.setCodigo("0204");
          throw aBbvaARQExcII;
        }
        else
        {
          // Any other MQ receive error becomes ARQ0200570 with the reason code as text and code
          // "0223".
          setMensajeError(
            "Error de MQSeries al recibir el mensaje. C\u00F3digo: "
              + aMQExc.reasonCode
              + ". Descripci\u00F3n: "
              + aMQExc.getMessage());
          Trace.trace(
            getClass().getName(),
              8,
              getIdTx(),
              getClass().getName()
              + "(enviar) :: Error de MQSeries al recibir mensaje HOST. Transacci\u00F3n: "
              + getIdTx()
              + ". C\u00F3digo: "
              + aMQExc.reasonCode
              + ". Descripci\u00F3n: "
              + aMQExc.getMessage());

          BbvaARQException aBbvaARQExcIII =
            new BbvaARQException("ARQ0200570", "02", Integer.toString(aMQExc.reasonCode), aMQExc);
          aBbvaARQExcIII.setCodigo("0223");
          throw aBbvaARQExcIII;
        }
      }
			catch (Exception e)
			{
				// This catch also receives the ARQ0201100 exceptions thrown by the reply checks,
				// which are wrapped again as ARQ0200570. Exceptions of the base exception type are
				// not traced a second time.
				if (!(e instanceof BbvaException))
				{
					Trace.trace(
										 getClass().getName(),
										 8,
										 getIdTx(),
										 getClass().getName()
											 + "(enviar) :: Error al recibir mensaje de HOST: " + e.getMessage()
											 + ". Transacci\u00F3n: " + getIdTx());
				}

				BbvaARQException aBbvaARQExcIV = new BbvaARQException("ARQ0200570", "02", "00", e);
				aBbvaARQExcIV.setCodigo("0223");
				throw aBbvaARQExcIV;
			}
		}
	}
	catch (MQException mqE)
	{
		// Send-side MQ errors: a broken connection is removed from the pool and ends as ARQ0200510
		// with no code set; any other reason code ends as ARQ0200500 with code "0222".
		setMensajeError(
										"Error de MQSeries al enviar el mensaje. C\u00F3digo: "
										+ mqE.reasonCode
											+ ". Descripci\u00F3n: "
											+ mqE.getMessage());

		Trace.trace(
							 getClass().getName(),
									8,
								 	getIdTx(),
								 	getClass().getName()
									 + "(enviar) :: Error de MQSeries al enviar el mensaje. Transacci\u00F3n: "
									 + getIdTx()
										+ ". C\u00F3digo: "
									 + mqE.reasonCode
									 	+ ". Descripci\u00F3n: "
									 			+ mqE.getMessage());
		if (mqE.reasonCode == MQException.MQRC_CONNECTION_BROKEN)
		{
			try
			{
				getPoolComunicaciones().remove(mqService);
			}
			catch (Throwable e)
			{
			}
			throw new BbvaARQException("ARQ0200510", "02", Integer.toString(mqE.reasonCode), mqE);
		}
		else
		{
			BbvaARQException aBbvaARQExcV =
				new BbvaARQException("ARQ0200500", "02", Integer.toString(mqE.reasonCode), mqE);
			aBbvaARQExcV.setCodigo("0222");
			throw aBbvaARQExcV;
		}
	}
	catch (BbvaARQException aBbvaARQExcVI)
	{
		throw aBbvaARQExcVI;
	}
	catch (Exception e)
	{
		// Anything else, such as a substring failure on a short request, becomes ARQ0200505.
		throw new BbvaARQException("ARQ0200505", "02", "00", e);
	}
	finally
	{
		// Runs on every path. If returning the connection fails, the ARQ0200525 exception thrown
		// here replaces any exception already on its way out.
		try
		{
			if (mqService != null)
			{
				getPoolComunicaciones().returnConnection(mqService);
			}
		}
		catch (Exception aExc)
		{
			throw BbvaARQException.tipificarExcepcion("ARQ0200525", aExc);
		}
	}
	return respuesta;
}

/**
 * Unwraps the NG exception to its inner exception, falling back to the exception itself when there
 * is none, then classifies it. NoMoreObjectsException is temporary; the base exception type is
 * not. An MQException is temporary only for a broken connection or reason code 2283, and
 * everything else is not.
 */
protected boolean errorTemporal(Exception aError)
{
    Throwable initialError = null;
    
    // Extraemos el error inicial.
    if (aError instanceof BbvaNGException)
    {
        initialError = ((BbvaNGException) aError).getException();
        if (initialError == null)
        {
            initialError = aError;
        }
    }
    else
    {
        initialError = aError;
    }
    
	if (initialError instanceof NoMoreObjectsException)
	{
		return true;
	}
	else if (initialError instanceof BbvaException)
	{
		return false;
	}
	else if (initialError instanceof MQException)
	{
		// Evaluamos los errores que se consideran temporales.
	    int reasonCode = ((MQException) initialError).reasonCode;
	    boolean resultado = false;
	    switch (reasonCode)
	    {
            case MQException.MQRC_CONNECTION_BROKEN :
                resultado = true;
                break;
            case 2283 :
                resultado = true;
                break;
            default :
                resultado = false;
	    }
		return resultado;
	}
	return false;
}

 /**
  * Appends a crossed request or reply to the same daily file used for timeouts, marked with a
  * WARNING line, and counts it in the crossed column of the statistics. Calls on one instance are
  * serialized. Every exception is swallowed, so enviar still throws its crossed-reply error.
  */
 protected synchronized void escribirContenidoCruzado(MQMessage mensaje,String QMgrName,String replyToQ) 
                    throws IOException
 { 
   SimpleDateFormat formatoFecha = null;
   DataOutputStream ficheroTimeout = null;
   String nombreFichero = null; 
   String nombreComun = null;
   String fecha = null;
 
   try 
   {                   
     try 
     {
       // The timeout directory comes from "FicheroTimeout.pathFicheroTimeout"; if that lookup
       // throws, the log directory "LogonHTMLClient.pathFicheroLog" is used.
       nombreFichero = (String)Settings.getSettings().getValueAt("FicheroTimeout.pathFicheroTimeout");
     }
     catch (Exception ex) 
     {
       nombreFichero = (String)Settings.getSettings().getValueAt("LogonHTMLClient.pathFicheroLog");
       Trace.trace(getClass().getName(),8, 
                                 "", "El path para el fichero de timeout no " +
                                 "est\u00E1 definido, por lo tanto, se graba " +
                                 "en el path para los ficheros de log: " + nombreFichero);
     }
     
     nombreComun = "EntradaMQTimeout";
        
     formatoFecha = new SimpleDateFormat("ddMMyyyy");
     fecha = formatoFecha.format(new Date());  
     
     // The name has the form <dir>/EntradaMQTimeout_<application>_ddMMyyyy.txt, so each
     // application gets a new file per day.
     nombreFichero = nombreFichero 
                        + System.getProperty("file.separator")
                        + nombreComun 
                        + "_" 
                        + getNombreAplicacion() 
                        + "_" 
                        + fecha 
                        + ".txt";
                                     
     try 
     {
       // Opened in append mode. If opening fails, the same name is retried under the log
       // directory, and a second failure drops into the outer catch.
       ficheroTimeout = new DataOutputStream(
                        new FileOutputStream(nombreFichero,true));
     } 
     catch (Exception ex) 
     {  
       nombreFichero = (String)Settings.getSettings().getValueAt("LogonHTMLClient.pathFicheroLog");    
       nombreFichero = nombreFichero 
                          + System.getProperty("file.separator")
                          + nombreComun 
                          + "_" 
                          + getNombreAplicacion() 
                          + "_" 
                          + fecha 
                          + ".txt";
                                  
       ficheroTimeout = new DataOutputStream(
                        new FileOutputStream(nombreFichero,true));
                                  
       Trace.trace(getClass().getName(),8, 
                                 "", "El path para el fichero de timeout est\u00E1 mal" +
                                 " definido, por lo tanto, se graba " +
                                 "en el path para los ficheros de log: " + nombreFichero);
     }
                                
     // Graba el mensaje en el fichero                              
     guardaInformacionMensaje(mensaje, ficheroTimeout, QMgrName, replyToQ, "MENSAJE CRUZADO EN CANALES");                
     // Genera estad\u00EDsticas sobre los mensajes cruzados
     generarEstadisticas(mensaje,nombreFichero,true); 
   }
	catch (Exception e)
	{
	}
}

 /**
  * Same as escribirContenidoCruzado but without the WARNING line, and the message is counted in
  * the timeout column of the statistics.
  */
 protected synchronized void escribirTimeout(MQMessage mensaje,String QMgrName,String replyToQ) 
                    throws IOException
 { 
   SimpleDateFormat formatoFecha = null;
   DataOutputStream ficheroTimeout = null;
   String nombreFichero = null; 
   String nombreComun = null;
   String fecha = null;
 
   try 
   {                   
     try 
     {
       nombreFichero = (String)Settings.getSettings().getValueAt("FicheroTimeout.pathFicheroTimeout");
     }
     catch (Exception e) 
     {
       nombreFichero = (String)Settings.getSettings().getValueAt("LogonHTMLClient.pathFicheroLog");
       Trace.trace(getClass().getName(),8, 
                                 "", "El path para el fichero de timeout no " +
                                 "est\u00E1 definido, por lo tanto, se graba " +
                                 "en el path para los ficheros de log: " + nombreFichero);
     }
     
     nombreComun = "EntradaMQTimeout";
        
     formatoFecha = new SimpleDateFormat("ddMMyyyy");
     fecha = formatoFecha.format(new Date());  
     
     // Built the same way as the crossed-message name, so timeouts and crossed messages share one
     // daily file.
     nombreFichero = nombreFichero 
                        + System.getProperty("file.separator")
                        + nombreComun 
                        + "_" 
                        + getNombreAplicacion() 
                        + "_" 
                        + fecha 
                        + ".txt";
                                     
     try 
     {
       ficheroTimeout = new DataOutputStream(
                        new FileOutputStream(nombreFichero,true));
     } 
     catch (Exception e) 
     {  
       nombreFichero = (String)Settings.getSettings().getValueAt("LogonHTMLClient.pathFicheroLog");    
       nombreFichero = nombreFichero 
                          + System.getProperty("file.separator")
                          + nombreComun 
                          + "_" 
                          + getNombreAplicacion() 
                          + "_" 
                          + fecha 
                          + ".txt";
                                  
       ficheroTimeout = new DataOutputStream(
                        new FileOutputStream(nombreFichero,true));
                                  
       Trace.trace(getClass().getName(),8, 
                                 "", "El path para el fichero de timeout est\u00E1 mal" +
                                 " definido, por lo tanto, se graba " +
                                 "en el path para los ficheros de log: " + nombreFichero);
     }
                                
     // Graba el mensaje en el fichero                              
     guardaInformacionMensaje(mensaje, ficheroTimeout, QMgrName, replyToQ);                
     // Genera estad\u00EDsticas sobre los timeout ocurridos
     generarEstadisticas(mensaje,nombreFichero); 
   }  
	catch (Exception e)
	{
	}
}

/**
 * Counts the message as a timeout, not as a crossed message.
 */
protected void generarEstadisticas(MQMessage mensaje, String nombreFichero) 
  throws IOException
{ 
  generarEstadisticas(mensaje, nombreFichero, false);
}

/**
 * Adds one to either the timeout or the crossed column for the hour the message was put, in a
 * fixed-width per-day statistics file. A new file is created with all 24 hours; an existing one is
 * copied line by line to a temporary file with one row and the total updated, and the copy then
 * replaces the original.
 */
protected void generarEstadisticas(MQMessage mensaje, String nombreFichero, boolean msgCruzado) 
  throws IOException
{ 
  String hora = null;
  String total = null;
  String nombrefileinput = null;
  String nombrefileoutput = null;
  String horaln = null;
  String horaesc = null;
  String numhoracad = null;
  String numhoracad2 = null;
  String totalmensajescad = null;
  int numhora = 0;
  int totalMensajes = 0;
  int totalCruzados = 0;
  int[] contador = new int[24];
  int[] contadorCruzados = new int[24];
  FileInputStream fileinput = null;
  FileOutputStream fileoutput = null;
  BufferedReader br = null;
  BufferedWriter bw = null;
  
  try
  { 
    /*  
     Tratamiento de la hora de entrada del mensaje 
    */
    hora = ((MQMD)mensaje).putDateTime.getTime().toString();
    hora = hora.substring(hora.indexOf(":")-2);
    hora = hora.substring(0,2);
    
    if (!msgCruzado)
    {
      contador[Integer.parseInt(hora)]++;
    } else {
      contadorCruzados[Integer.parseInt(hora)]++;
    }
               
    /*  
      Tratamiento de los nombres de los archivos de entrada y salida
    */
    String nombreComunEntrada = "EntradaMQTimeout";
    String nombreComunEstadisticas = "EstadisticasMQTimeout";
    String nombreDestino = "EstadisticasDestino";
     
    // The statistics file keeps everything from the first '_' of the data file name and swaps the
    // prefix EntradaMQTimeout for EstadisticasMQTimeout; the temporary copy is EstadisticasDestino
    // in the same directory.
    nombrefileinput = nombreFichero.substring(nombreFichero.indexOf("_"));
    nombrefileinput = nombreFichero.substring(0,nombreFichero.indexOf(nombreComunEntrada))
                        + nombreComunEstadisticas
                        + nombrefileinput;
                                
    nombrefileoutput = nombreFichero.substring(0,nombreFichero.indexOf(nombreComunEntrada))
                        + nombreDestino;
                                  
    String saltoDeLinea = System.getProperty("line.separator");
    
    File f = new File(nombrefileinput);

    // Only the current message's hour has a non-zero count here, because the counters were just
    // created.
    if (!f.exists())
    {  
      // si no existe el fichero de estad\u00EDsticas, se crea
      fileoutput = new FileOutputStream(nombrefileinput);
      bw = 
       new BufferedWriter(new OutputStreamWriter(fileoutput));
            
      bw.write("=========================ESTADISTICAS==========================");
      bw.write(saltoDeLinea);
      bw.write("   Hora      # mensajes timeout     # mensajes cruzados");
      bw.write(saltoDeLinea);
      bw.write("   ----      -------------------    --------------------");
      bw.write(saltoDeLinea);
      
      // Each row is 4 spaces, a 2-character hour, 17 spaces, a 4-character timeout count, 19
      // spaces and a 4-character crossed count. The update branch relies on this: the hour sits at
      // 4-5, the timeout count inside 20-26 and the crossed count from 36 on.
      for (int i = 0; i < 24; i++)
      {
        // 2 caracteres m\u00E1s la hora
        hora = " " + i;
        hora = hora.substring(hora.length()-2);
          
        // 4 caracteres para n\u00FAmero de mensajes
        total = "    " + contador[i]; 
        String straux = "    " + contadorCruzados[i];
        total = total.substring(total.length()-4) + "                   " + straux.substring(straux.length()-4);
        
        total = "    " + hora + "                 " + total;
                  
        bw.write(total);
        bw.write(saltoDeLinea);
          
        totalMensajes = totalMensajes + contador[i];
        totalCruzados = totalCruzados + contadorCruzados[i];
      }
     // 10 caracteres m\u00E1s el total de mensajes
      totalmensajescad = "          " + totalMensajes;
      String aux = "      " + totalCruzados;

      totalmensajescad = totalmensajescad.substring(totalmensajescad.length()-6) + "                 " + aux.substring(aux.length()-6);
        
      bw.write("   -----------------------------------------------------");
      bw.write(saltoDeLinea);
      bw.write("   Total             " + totalmensajescad);
      bw.write(saltoDeLinea);
              
      bw.close(); 
      fileoutput.close();    
         
    } else {
      // si ya existe recorremos el fichero
      fileinput = new FileInputStream(nombrefileinput);
      fileoutput = new FileOutputStream(nombrefileoutput);
          
      br = new BufferedReader(new InputStreamReader(fileinput));
      bw = new BufferedWriter(new OutputStreamWriter(fileoutput));
          
      String ln = null;
            
      // Copies the header and hour rows until the line containing "Total"; the loop ends with ln
      // holding that line.
      while (((ln = br.readLine()) != null) && ln.indexOf("Total") == -1)
      { 
        horaesc = ln.substring(4,6);
          
        horaln = ln.substring(4,6);
        
        /*
         Se trata la hora para incrementar la estad\u00EDstica
        */
        if (horaln.substring(0,1).equals(" ")) 
        {
          horaln = ln.substring(4,6).trim();
          horaln = "0" + horaln;
        } else {
          horaln.trim();
        }
                          
        if (!horaln.equals(hora))
        {
          // Si la hora no es la misma se copia como est\u00E1          
          bw.write(ln);
          bw.write(saltoDeLinea);  
        } 
        else
        {              
          // Only the matching hour row is rewritten; one of its two columns goes up by 1 depending
          // on msgCruzado, re-padded to 4 characters.
          numhora = Integer.parseInt(ln.substring(20,27).trim());
          numhora = numhora + (msgCruzado?0:1);
          numhoracad = "    " + numhora;
          numhoracad = numhoracad.substring(numhoracad.length()-4);
          numhora = Integer.parseInt(ln.substring(36).trim());   
          numhora = numhora + (msgCruzado?1:0);            
          numhoracad2 = "    " + numhora; 
          numhoracad2 = numhoracad2.substring(numhoracad2.length()-4);
            
          // Se incrementa la estad\u00EDstica 
          bw.write("    " + horaesc + "                 " + numhoracad + "                   " + numhoracad2);
          bw.write(saltoDeLinea);
        }
      } 
          
      /*
       * Se trata el total para actualizar el estad\u00EDstica
       */               
      totalMensajes = Integer.parseInt(ln.substring(20,27).trim());
      totalMensajes = totalMensajes + (msgCruzado?0:1);
      totalmensajescad = "      "+totalMensajes;
      totalmensajescad = totalmensajescad.substring(totalmensajescad.length()-6);
          
      int totalMensajes2 = Integer.parseInt(ln.substring(36).trim());
      totalMensajes2 = totalMensajes2 + (msgCruzado?1:0);    
   
      String totalmensajescad2 = "      "+totalMensajes2;
      totalmensajescad2 = totalmensajescad2.substring(totalmensajescad2.length()-6);

      bw.write("   Total             " + totalmensajescad + "                 " + totalmensajescad2);
      bw.write(saltoDeLinea);
 
      // Both files are closed before the delete and rename so all output is written out first.
      br.close();
      bw.close(); 
      fileinput.close();
      fileoutput.close();
          
      /*
       Se borra el fichero de entrada y se renombra el de salida con el nombre del de entrada
      */
      File fuente = new File(nombrefileinput);
      File destino = new File(nombrefileoutput);

      if (fuente.exists())
      {
        fuente.delete();
      }
          
      destino.renameTo(fuente);  
    }      
  } catch (Exception exIO) {
          
    // Any failure is traced and the writer closed; the statistics file may then be left as it was.
    Trace.trace(getClass().getName(),8, 
                                 "", "Se ha producido una excepción al intentar " +
                                  "almacenar en un archivo, información sobre las " +
                                  "estadísticas de los mensajes de entrada cuya " +
                                  "respuesta no llegó a causa de timeout. Error: " + exIO);
    if (bw != null)
    {
      bw.close();
    }
  }
}       

protected String getNombreAplicacion()
{
   return nombreAplicacion;
}
protected String getNombreArquitectura()
{
   return nombreArquitectura;
}

/**
 * The pool set by inicializar; it is null until then.
 */
protected MQPoolService getPoolComunicaciones()
{
	return poolComunicaciones;
}

/**
 * Sets the architecture name from the context key "<idTx>.Arquitectura" and returns the setting
 * "CapaComunicaciones.<mode>.SufijoServicioComunicaciones". For mode "Sincrono" the key is
 * "CapaComunicaciones.Sincrono.SufijoServicioComunicaciones". If either lookup is missing, the
 * result is ARQ0400200 with code "0221", and the trace names the key being read.
 */
protected String getSufijoServicioComunicaciones()
	throws BbvaARQException
{
	String elemento = null;
	try
	{
		elemento = getIdTx() + "." + "Arquitectura";
		setNombreArquitectura((String) getContexto().getValueAt(elemento));
		elemento = "CapaComunicaciones." + getModoOperacion() + "." + SUFIJO_SERVICIO_COMUNICACION;

		return (String) getArquitectura().getValueAt(elemento);
	}
	catch (DSEObjectNotFoundException dseONFE)
	{
		Trace.trace(
							 getClass().getName(),
									8,
									getClass().getName()
									 + "(getSufijoComunicaciones) :: Error al cargar el servicio: " + elemento + ". Transacci\u00F3n: " + getIdTx());

		BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0400200", "04", "01", dseONFE);
		aBbvaARQExc.setCodigo("0221");
		throw aBbvaARQExc;
	}
}

/**
 * Writes the message block with no WARNING line.
 */
protected static void guardaInformacionMensaje(MQMessage mensaje, DataOutputStream salida,String QMgrName, String replyToQ)
                    throws IOException
{
  guardaInformacionMensaje(mensaje, salida, QMgrName, replyToQ, null);  
}


/**
 * Writes one block: a separator, an optional WARNING line, then messageId, reply queue, queue
 * manager, userId, put time and session id. The body follows, or "Mensaje vacío." if it cannot be
 * read. The stream is closed both on success and after an IOException, so the caller must not
 * reuse it.
 */
protected static void guardaInformacionMensaje(MQMessage mensaje, DataOutputStream salida,String QMgrName, String replyToQ, String strAnotacion)
                    throws IOException
{        
  boolean mensajeVacio = false;
  byte[] saltoDeLinea = System.getProperty("line.separator").getBytes();

  try
  {
    // The buffer covers the whole message. seek(0) rewinds, because the message was already
    // written or read and its cursor is no longer at the start.
    byte[] aByte = new byte[mensaje.getTotalMessageLength()];

    try
    {
      mensaje.seek(0);
      mensaje.readFully(aByte);
    }
    catch (IOException ex)
    {
      mensajeVacio = true;
    }

		salida.write("=========================== MENSAJE ===========================".getBytes());
		salida.write(saltoDeLinea);
		
  	if(strAnotacion != null)
    {
      salida.write(" WARNING: ".concat(strAnotacion).getBytes());
      salida.write(saltoDeLinea);
     }      
    salida.write("messageId ................: ".getBytes());
    // messageId is written as raw bytes, not converted to hex.
    salida.write(((MQMD)mensaje).messageId);
    salida.write(saltoDeLinea);
    salida.write("replyToQueueName .........: ".getBytes());
    salida.write(replyToQ.getBytes()); 
    salida.write(saltoDeLinea);                      
    salida.write("replyToQueueManagerName ..: ".getBytes());
    salida.write(QMgrName.getBytes()); 
    salida.write(saltoDeLinea);
    salida.write("userId ...................: ".getBytes());
    salida.write(((MQMD)mensaje).userId.getBytes());
    salida.write(saltoDeLinea);
    salida.write("putDateTime ..............: ".getBytes());
    
    /*
    * Se pone la fecha y la hora en GMT
    */			
		((MQMD)mensaje).putDateTime.setTimeZone(TimeZone.getTimeZone("GMT"));
    salida.write(((MQMD)mensaje).putDateTime.getTime().toString().getBytes());   
    salida.write(saltoDeLinea);

    try
    {
      Context contexto = null;
      // The session id comes from the context named "SesionContext". If the context or value is
      // missing, both label and value are skipped and only the line break below is written.
      contexto = Context.getContextNamed("SesionContext");
      salida.write("id_sesion ................: ".getBytes());
      salida.write((contexto.getValueAt("id_sesion")).toString().getBytes());
    }

    catch (Exception e)
    {
    }
    
    salida.write(saltoDeLinea);
    salida.write("Contenido ................: ".getBytes());
      
    if (!mensajeVacio)
    {                    
    	salida.write(aByte);
    }
    else
    {
    	salida.write("Mensaje vac\u00EDo.".getBytes());
    }
    
    salida.write(saltoDeLinea);
      
    salida.close();
  }
  catch (IOException exIO)
  {
    Trace.trace( 
						  8, 
									"", 
									"Se ha producido una excepci\u00F3n al intentar " +
									  			"almacenar en un archivo, informaci\u00F3n sobre los " + 
									  			"mensajes de entrada cuya respuesta no lleg\u00F3 a causa de timeout. Error: " +
									  					exIO.toString());

    salida.close();      
  }
}

/**
 * Runs the parent initialization first, then resolves the pool as the service named
 * getNServComunicaciones() plus the mode-specific suffix: a prefix "MQ" with suffix "Sinc" looks
 * up "MQSinc". It also stores the application name. A missing service or value gives ARQ0400200
 * with code "0221".
 */
public void inicializar(Context contexto)
	throws BbvaARQException
{
	String elemento = null;
	String sufijoServicioComunicaciones = null;

	super.inicializar(contexto);
	try
	{
    elemento = getNServComunicaciones() + getSufijoServicioComunicaciones();
		setPoolComunicaciones((MQPoolService) contexto.getService(elemento));
		
		setNombreAplicacion((String) contexto.getValueAt("Aplicacion"));
		return;
	}
	catch (DSEObjectNotFoundException dseONFE)
	{
		Trace.trace(getClass().getName(), 
										8, 
										getClass().getName() + "(inicializar) :: Error al cargar el servicio: '" + elemento + "'. Transacci\u00F3n: " + getIdTx()
    );
		BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0400200", "04", "01", dseONFE);
		aBbvaARQExc.setCodigo("0221");
		throw aBbvaARQExc;
	}
} 

/**
 * Removes every CR, then every LF, one at a time, printing each intermediate string to standard
 * output; "a\r\nb" becomes "ab".
 */
public String limpiarTraza(String s) {
  while(s.indexOf("\r")!=-1) {
   s = s.substring(0,s.indexOf("\r")) + s.substring(s.indexOf("\r")+1);
   System.out.println(" Cadena: [" + s +"]");
   }
    while(s.indexOf("\n")!=-1) {
   s = s.substring(0,s.indexOf("\n")) + s.substring(s.indexOf("\n")+1);
   System.out.println(" Cadena: [" + s +"]");
   }
  return s;
}

protected void setNombreAplicacion(String newNombreAplicacion)
{
   nombreAplicacion = newNombreAplicacion;
}

protected void setNombreArquitectura(String newNombreArquitectura)
{
   nombreArquitectura = newNombreArquitectura;
}

/**
 * Called by inicializar; enviar and errorTemporal's callers depend on this pool being set.
 */
protected void setPoolComunicaciones(MQPoolService newPoolComunicaciones)
{
	poolComunicaciones = newPoolComunicaciones;
}

}
