package com.meltenix.ii.sf.comunicaciones.otma;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.MQIIH;
import com.ibm.dse.base.Trace;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.io.IOException;

/**
 * An OTMA variant whose IIH header carries commit mode '1', labelled here as not persistent.
 */
public class CapaComunicacionesOtmaPersistencia extends CapaComunicacionesOtma
{
	public static final char MQ_COMMITMODE_NOT_PERSISTENT = '1';

	/**
	 * The parent's body is discarded and rewritten so the header can carry the commit mode. The
	 * MQMD format and userId set by the parent are kept, because clearMessage empties only the
	 * message data.
	 */
	protected MQMessage crearMensaje(String datosMensaje) throws BbvaARQException
	{
		String elemento = null;
		
		MQIIH cabeceraOtma = null;
		MQMessage mensajeMQ = null;

		try {
			/* Se crea el mensaje base */
			mensajeMQ = super.crearMensaje(datosMensaje);

			/* Se borra cualquier elemento presente en el mensaje y se pone el offset al inicio */
			mensajeMQ.clearMessage();
			
			/* Se crea la cabecera específica para OTMA */
			cabeceraOtma = new MQIIH();
			/* Indicamos el nombre del formato MQ de los mensajes de entrada/salida */
			cabeceraOtma.setFormat(CapaComunicacionesOtmaPersistencia.MQFMT_IMS_VAR_STRING);
			cabeceraOtma.setReplyToFormat(CapaComunicacionesOtmaPersistencia.MQFMT_IMS_VAR_STRING);
			
			/* Indicamos el commitMode */
			cabeceraOtma.setCommitMode(CapaComunicacionesOtmaPersistencia.MQ_COMMITMODE_NOT_PERSISTENT);
			
		
			// The same layout as the parent: the header, then 4 + data length, then 0.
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
}
