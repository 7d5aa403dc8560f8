package com.meltenix.ii.sf.comunicaciones.psmc;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.BbvaMQConnection;
import com.meltenix.ii.sf.comunicaciones.CapaComunicacionesMQSeries;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;
import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.io.IOException;

/**
 * Message builder and sender for the PSMC channel. The operation mode is read from the context and
 * may be forced to "Asincrono" before the message is built, which decides whether a reply is
 * awaited.
 */
public class CapaComunicacionesPsmc extends CapaComunicacionesMQSeries {

	/**
	 * Crea el mensaje MQ según el modo de operación.
	 *
	 * @param datosMensaje
	 *          cadena con todo el mensaje de datos
	 *
	 * @return mensaje MQ creado a partir de la información recibida y leída del
	 *         contexto de la transacción
	 */
	@Override
	protected MQMessage crearMensaje(String datosMensaje) throws BbvaARQException {
		MQMessage aMQMsg = new MQMessage();
		String nombreArquitectura = getNombreArquitectura();
		byte[] nombreArquitecturaByte = new byte[32];
		int i;

		// Pads or truncates the architecture name to exactly 32 bytes with spaces. Each char is
		// narrowed to one byte, so only characters below 256 survive intact. The array is not
		// attached to the message here.
		for (i = 0; i < 32; i++) {
			if (i < nombreArquitectura.length())
				nombreArquitecturaByte[i] = (byte) nombreArquitectura.charAt(i);
			else
				nombreArquitecturaByte[i] = 0x20;
		}

		aMQMsg.encoding = MQC.MQENC_NATIVE;
		aMQMsg.characterSet = MQC.MQCCSI_Q_MGR;
		aMQMsg.format = "MQSTR   ";
		aMQMsg.persistence = MQC.MQPER_PERSISTENT;

		if (getModoOperacion().equals("Consulta")) {
			aMQMsg.messageType = MQC.MQMT_REQUEST;
			// Only "Consulta" sets an expiry. The timeout in seconds is multiplied by 1000, so a
			// 30-second timeout gives an expiry of 30000.
			aMQMsg.expiry = getTimeout() * 1000;

			// A priority of -1 means none was configured. The default differs per mode: queue
			// default for Consulta, 1 for Sincrono and 0 for Asincrono.
			if (getMqPriority() == -1)
				aMQMsg.priority = MQC.MQPRI_PRIORITY_AS_Q_DEF;
			else
				aMQMsg.priority = getMqPriority();
		}
		else if (getModoOperacion().equals("Sincrono")) {
			aMQMsg.messageType = MQC.MQMT_REQUEST;
			aMQMsg.expiry = MQC.MQEI_UNLIMITED;

			if (getMqPriority() == -1)
				aMQMsg.priority = 1;
			else
				aMQMsg.priority = getMqPriority();
			aMQMsg.applicationIdData = "Sincrono";
		}
		else if (getModoOperacion().equals("Asincrono")) {
			aMQMsg.messageType = MQC.MQMT_REQUEST;
			aMQMsg.expiry = MQC.MQEI_UNLIMITED;
			if (getMqPriority() == -1)
				aMQMsg.priority = 0;
			else
				aMQMsg.priority = getMqPriority();
			aMQMsg.applicationIdData = "Asincrono";
		}
		else {
			// ERROR
			Trace.trace(
				getClass().getName(), 8, getIdTx(),
				getClass().getName()
					+ ":: Modo de operaci\u00F3n no soportado por la capa de comunicaciones."
					+ " Transacci\u00F3n: '" + getIdTx() + "'. Modo de operaci\u00F3n: '"
					+ getModoOperacion() + "'.");
			// Any mode outside the three supported ones ends here with code 0225, before anything
			// is sent.
			final BbvaARQException aBbvaExc =
				new BbvaARQException("ARQ0200600", "02", getModoOpDefecto());
			aBbvaExc.setCodigo("0225");
			throw aBbvaExc;
		}

		return aMQMsg;
	}

	/**
	 * Funci&oacute;n que envía el mensaje de Datos al HOST.
	 *
	 * @param mensaje
	 *          mensaje con todo el mensaje de datos
	 *
	 *
	 * @return La cadena con el mensaje de datos respuesta
	 *
	 * @exception BbvaARQException
	 *              Si se produce alg&uacute;n error al construir el mensaje,
	 *              obtener la conexi&oacute;n o enviar el mensaje.
	 *
	 */
	@Override
	protected String enviar(String mensaje) throws BbvaARQException {
		MQMessage aMQMsg = null;
		MQMessage replayMsg = null;
		BbvaMQConnection conn = null;
		byte[] mId = null;
		String respuesta = null;

		try {
			try {
				// Si en el contexto no se ha definido la notificación de entrega
				// se utiliza el modo de operación asíncrono.
				if (getContexto().getValueAt("NotificacionEntrega") == null)
					setModoOperacion("Asincrono");
			}

			// Si no existe la variable en el contexto se utilizará el modo de operación
			// asíncrono.
			catch (DSEObjectNotFoundException onfe) {
				// A missing context entry is treated the same as a null one, so the operation mode
				// becomes "Asincrono".
				setModoOperacion("Asincrono");
			}

			// The mode must be settled before this call, because crearMensaje reads it to choose
			// the message fields.
			aMQMsg = crearMensaje(mensaje);

			// Se carga el buffer con los datos
			try {
				aMQMsg.writeString(mensaje);
			}

			catch (IOException aIOExc) {
				final BbvaARQException aBbvaExc =
					new BbvaARQException("ARQ0201000", "02", "00", aIOExc);
				throw aBbvaExc;
			}

			// Waits at most half the timeout for a pooled connection. For example, a 30-second
			// timeout gives 30 * 1000 / 2 = 15000.
			try {
				// Se pide una conexión al pool esperando la mitad del timeout
				conn = getPoolComunicaciones().borrowConnection(getTimeout() * 1000 / 2);
			}

			catch (Exception aExc) {
				final BbvaARQException aBbvaExc =
					new BbvaARQException("ARQ0200565", "02", "00", aExc);
				throw aBbvaExc;
			}

			// Replies are addressed to the connection's remote queue manager and queue, so these
			// are set only after the connection is known.
			aMQMsg.replyToQueueManagerName = conn.getRemoteQMgrName();
			aMQMsg.replyToQueueName = conn.getRemoteReplyToQ();
			mId = conn.send(aMQMsg);

			// Only Consulta and Sincrono wait for a reply. In Asincrono mode respuesta stays null,
			// and the method then returns "".
			if (getModoOperacion().equals("Consulta") || getModoOperacion().equals("Sincrono"))
				respuesta = evaluateOperationMode(conn, mId);
		}

		catch (MQException aMQExc) {
			// Tratamiento de la excepción de MQSeries
			Trace.trace(
				getClass().getName(), 8, getIdTx(),
				"Error de MQSeries al enviar el mensaje a HOST: "
					+ aMQExc.getMessage() + ". Transacci\u00F3n: '" + getIdTx() + "'. Error: "
					+ aMQExc.toString());
			final BbvaARQException aBbvaARQ =
				new BbvaARQException("ARQ0200500", "02", Integer.toString(aMQExc.reasonCode), aMQExc);
			aBbvaARQ.setCodigo("0222");
			throw aBbvaARQ;
		}

		finally {
			// The connection goes back to the pool on every path. If returning it fails, that
			// exception replaces any exception already in flight.
			if (conn != null) {
				try {
					getPoolComunicaciones().returnConnection(conn);
				}

				catch (Exception aExc) {
					final BbvaARQException aBbvaARQ =
						new BbvaARQException("ARQ0200525", "02", "00", aExc);
					throw aBbvaARQ;
				}
			}
		}
		
		// The caller never receives null. A missing reply becomes an empty string.
		if (respuesta == null)
			return "";
		
		return respuesta;
	}

	/**
	 * Espera la respuesta al mensaje enviado y la devuelve como cadena.
	 * 
	 * @param mqCon
	 *          conexión por la que se envió el mensaje
	 * @param mId
	 *          identificador del mensaje enviado
	 * @return la respuesta recibida
	 * @throws BbvaARQException
	 *           si la respuesta está vacía o se supera el timeout
	 */
	private String evaluateOperationMode(BbvaMQConnection mqCon, byte[] mId) throws BbvaARQException {
		// Waits for the reply whose correlation matches mId. Any error while receiving or reading
		// the reply is thrown as an ARQ error.
		MQMessage respMsg = null;
		String respuesta = null;
		int timeout = 0;

		try {
			respMsg = new MQMessage();

			// Preparamos el descriptor del mensaje y las opciones de recepción
			respMsg.correlationId = mId;
			// Duración del timeout de espera
			timeout = getTimeout() * 100;

			// Leemos el mensaje de respuesta. El método "receive" espera hasta
			// que llega el mensaje o se cumple el timeout.
			respMsg = (MQMessage) mqCon.receive(mId, timeout);

			// Cogemos el mensaje recibido y lo pasamos a una cadena.
			byte[] bytesMensajeRespuesta = new byte[respMsg.getMessageLength()];
			respMsg.readFully(bytesMensajeRespuesta);
			// new String never yields null, so the null check below cannot trigger. An empty reply
			// comes back as "".
			respuesta = new String(bytesMensajeRespuesta);

			if (respuesta == null) {
				// ERROR. No se ha recibido mensaje
				Trace.trace(
					getClass().getName(), 8, getIdTx(),
					getClass().getName()
						+ ": El mensaje recibido del HOST esta vacio. Transacci\u00F3n: '"
						+ getIdTx() + "'.");
				final BbvaARQException aBbvaExc =
					new BbvaARQException("ARQ0201100", "02", "00");
				aBbvaExc.setCodigo("0223");
				throw aBbvaExc;
			}
		}
		catch (MQException aMQExc) {
			// Only the no-message-available reason maps to the timeout error 0204. Any other MQ
			// reason maps to error 0222.
			if (aMQExc.reasonCode == MQException.MQRC_NO_MSG_AVAILABLE) {
				// ERROR de TIMEOUT esperando el mensaje
				// de respuesta.
				Trace.trace(
					getClass().getName(), 8, getIdTx(),
					"Error al recibir el mensaje de HOST por error de TIMEOUT."
						+ " Mensaje: " + aMQExc.getMessage() + ". Transacci\u00F3n: '" + getIdTx() + "'.");
				final BbvaARQException aBbvaExc =
					new BbvaARQException("ARQ0201210", "02", Integer.toString(aMQExc.reasonCode), aMQExc);
				aBbvaExc.setCodigo("0204");
				throw aBbvaExc;
			}
			final BbvaARQException aBbvaARQ =
				new BbvaARQException("ARQ0200500", "02", Integer.toString(aMQExc.reasonCode), aMQExc);
			aBbvaARQ.setCodigo("0222");
			throw aBbvaARQ;
		}

		catch (BbvaARQException aBbvaExc) {
			// Rethrown here so the generic handler below does not swallow ARQ errors.
			throw aBbvaExc;
		}
		catch (Exception e) {
			Trace.trace(
				getClass().getName(), 8, getIdTx(),
				"Error al recibir mensaje HOST: " + e.getMessage()
					+ ". Transacci\u00F3n: '" + getIdTx() + "'. Error: " + e.toString());
			throw new BbvaARQException("ARQ0201000", "02", "00", e);
		}
		return respuesta;

	}
}
