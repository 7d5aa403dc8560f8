package com.meltenix.ii.sf.comunicaciones.otma;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaComunicacionesMQSeries;
import com.meltenix.ii.sf.comunicaciones.MQIIH;
import com.ibm.dse.base.JavaExtensions;
import com.ibm.dse.base.Trace;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Clase CapaComunicacionesOtmaEbcdic
 * 
 * Clase de comunicación para transacciones OTMA. Se asignará el usuario de la 
 * cabecera de OTMA tomándolo del elemento 'UsuarioOtma' del contexto;
 * en caso de no existir ningún elemento con ese nombre, asumimos
 * por defecto el valor 'U0NETBBV'. La respuesta se convierte desde EBCDIC.
 */
public class CapaComunicacionesOtmaEbcdic extends CapaComunicacionesMQSeries
{
	/**
	 * Both MQ format names are padded with spaces to 8 characters, as the MQMD format field
	 * requires.
	 */
	public static final String MQFMT_IMS= "MQIMS   ", MQFMT_IMS_VAR_STRING="MQIMSVS ";	 //Values for the MQMD Format
	
	public static final String USUARIO_OTMA="UsuarioOtma";

	
	/**
	 * Builds the message exactly as CapaComunicacionesOtma.crearMensaje does: the IIH header, then
	 * the length 4 + data length, then a zero segment length. Only the reply is converted from
	 * EBCDIC.
	 */
	protected MQMessage crearMensaje(String datosMensaje) throws BbvaARQException
	{
		String elemento = null;
		
		MQIIH cabeceraOtma = null;
		MQMessage mensajeMQ = null;
		/* Usuario por defecto ('U0NETBBV' + 4 espacios) */
		String usuario = "U0NETBBV    ";

		try {
			/* Se crea el mensaje base */
			mensajeMQ = super.crearMensaje(datosMensaje);
			
			/* El formato del mensaje es 'MQIMS' (completado con espacios) */
			mensajeMQ.format = MQFMT_IMS;
			
			/* Se asigna el usuario según el elemento definido en el contexto */
			try {
				elemento = USUARIO_OTMA;
				// Any failure keeps the 12-character default user from above.
				usuario = (String)getContexto().getValueAt(elemento);
			} catch (Throwable th) {}; // Si no existe, se asume el valor por defecto
			mensajeMQ.userId = usuario;
			
			
			/* Se crea la cabecera específica para OTMA */
			cabeceraOtma = new MQIIH();
			/* Indicamos el nombre del formato MQ de los mensajes de entrada/salida */
			cabeceraOtma.setFormat(CapaComunicacionesOtmaEbcdic.MQFMT_IMS_VAR_STRING);
			cabeceraOtma.setReplyToFormat(CapaComunicacionesOtmaEbcdic.MQFMT_IMS_VAR_STRING);
			
			// The header goes first, then the two 2-byte fields. For example, 50 characters of
			// data give a length field of 54.
			mensajeMQ.write(cabeceraOtma.writeTo());
			
			/* Ponemos la longitud completa del mensaje */
			mensajeMQ.writeInt2(4 + datosMensaje.length());

			/* Ponemos la longitud de cada uno de los mensajes segmentados.
			 * Como no se consideran mensajes segmentados, ponemos un 0 para informar 
			 * de ésta circunstancia.
			 */
			mensajeMQ.writeInt2(0);
		} catch (IOException iOE)	{
			String mensajeError = "Error al crear el mensaje: " + iOE.toString();
			setMensajeError(mensajeError);
			Trace.trace(
				getClass().getName(),
				8,
				"",
				getClass().getName() + "(crearMensaje) :: Error: " + iOE + " " + iOE.getMessage() + ". Transacción: " + getIdTx()
			);
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0201000","02","00", iOE);
			aBbvaARQExc.setCodigo("0202");
			throw aBbvaARQExc;
		} catch (MQException mQE) {
			String mensajeError = "Error de MQSeries al crear el mensaje. Código: " + mQE.reasonCode + ", Descripción: " + mQE.getMessage();
			setMensajeError(mensajeError);
			Trace.trace(
				getClass().getName(),
				8,
				"",
				getClass().getName() + "(crearMensaje) :: Error: " + mQE + " " + mQE.getMessage() + ". Transacción: " + getIdTx()
			);
			BbvaARQException aBbvaARQExcII = new BbvaARQException("ARQ0201000","02",Integer.toString(mQE.reasonCode), mQE);
			aBbvaARQExcII.setCodigo("0202");
			throw aBbvaARQExcII;
		}

		return mensajeMQ;
	}


	/**
	 * The whole reply, IIH header included, is converted from EBCDIC before parsing. This happens
	 * even in asynchronous mode, so asynchronous callers also receive converted text.
	 */
	protected String enviar(String mensaje) throws BbvaARQException
	{
		String mensajeError = null;
		
		String respuesta = null;
		MQIIH 	cabeceraOtma = null;

		/* Se envía el mensaje con MQSeries */
		respuesta = super.enviar(mensaje);
		
                // Conversion de EBCDIC a Java.
                try {
		    // If the encoding is not supported, the exception is swallowed and the unconverted
		    // reply carries on into the header parse.
		    respuesta = JavaExtensions.convertFromEBCDIC(respuesta);
                } catch (UnsupportedEncodingException usuex) {}

		/* Se comprueba el modo de operación (si es asincrono no se realiza ninguna comprobación con el mensaje) */
		if (!getModoOperacion().equals("Asincrono")) {
			try {
				/* Se lee la cabecera con formato OTMA que viene al inicio del mensaje */
				cabeceraOtma = new MQIIH();
				respuesta = cabeceraOtma.readFrom(respuesta);
			} catch(IOException aIOExc) {
				BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0201401","02","00");
				throw bbvaArqEx;
			} catch(MQException aMQExc) {
				throw new BbvaARQException("ARQ0201400","02",Integer.toString(aMQExc.reasonCode), aMQExc);
			}
			
			/* Se comprueba que el mensaje recibido no venga vacio */
			if (respuesta.length() <= 4)
			{
				/* Algo ha fallado y se ha recibido un mensaje en blanco */
				mensajeError = "El mensaje recibido del HOST está vacío.";
				setMensajeError(mensajeError);
				Trace.trace(getClass().getName(), 8, "", getClass().getName() + "(enviar) :: Error. El mensaje recibido del HOST esta vacio. Transacción: " + getIdTx());
				BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0201100","01",getIdTx());
				aBbvaARQExc.setCodigo("0223");
				throw aBbvaARQExc;
			}
			
			/* Se quitan los 4 primeros caracteres */
			respuesta = respuesta.substring(4);
			
			/* Se comprueba que el mensaje recibido no empiece por el texto '…DFS' */
			/* Si se ha recibido dicho texto, se trata de un mensaje de error del IMS */
			if (respuesta.startsWith("\u2026DFS"))
			{
				/* El IMS ha devuelto un mensaje de error */
				mensajeError = "El HOST ha devuelto el siguiente mensaje de error: " + respuesta;
				setMensajeError(mensajeError);
				Trace.trace(getClass().getName(), 8, "", getClass().getName() + "(enviar) :: Error devuelto por el IMS: " + respuesta + ". Transacción: " + getIdTx());
				BbvaARQException aBbvaARQExcII = new BbvaARQException("ARQ0201200","01",getIdTx());
				aBbvaARQExcII.setCodigo("0223");
				throw aBbvaARQExcII;
			}
		}
		
		/* Se devuelve la respuesta */
		return respuesta;
	}

}
