package com.meltenix.ii.sf.comunicaciones.redexterior;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.comunicaciones.BbvaMQConnection;
import com.meltenix.ii.sf.comunicaciones.CapaComunicacionesMQSeries;
import com.meltenix.ii.sf.comunicaciones.MQIIH;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;
import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.io.IOException;
import java.util.Date;

/**
 * Capa de comunicaciones de la Red Exterior.
 * 
 */
public class CapaComunicacionesRedExterior extends CapaComunicacionesMQSeries {

	/**
	 * Context key holding the applicationIdData sent with every Red Exterior message.
	 */
	public static final String RED_EXT_APP_ID = "RedExtAppId";

	/**
	 * Crea el mensaje MQ según el modo de operación.
	 * 
	 * @param datosMensaje
	 *            cadena con todo el mensaje de datos
	 * 
	 * @return mensaje MQ creado a partir de la información recibida y leída del
	 *         contexto de la transacción
	 */
	@SuppressWarnings("deprecation")
	protected MQMessage crearMensaje(String datosMensaje) throws BbvaARQException {
		MQMessage aMQMsg = new MQMessage();
		String appId = "WEBREDEXT";
		String nombreArquitectura = getNombreArquitectura();
		byte[] nombreArquitecturaByte = new byte[32];

		// Builds the 32-byte, space-padded architecture name used below as the accounting token.
		// Each char is narrowed to one byte.
		for (int i = 0; i < 32; i++) {
			if (i < nombreArquitectura.length())
				nombreArquitecturaByte[i] = (byte) nombreArquitectura.charAt(i);
			else
				nombreArquitecturaByte[i] = 0x20;
		}

		// Any failure while reading the context is ignored and keeps "WEBREDEXT". A null entry in
		// the context, however, replaces appId with null.
		try {
			appId = (String) getContexto().getValueAt(RED_EXT_APP_ID);
		} catch (Throwable e) {
		}

		aMQMsg.report = MQC.MQRO_NONE;
		aMQMsg.feedback = MQC.MQFB_NONE;
		aMQMsg.encoding = MQC.MQENC_NATIVE;
		aMQMsg.characterSet = MQC.MQCCSI_Q_MGR;
		aMQMsg.format = "MQSTR   ";
		aMQMsg.messageId = MQC.MQMI_NONE;
		aMQMsg.correlationId = MQC.MQCI_NONE;
		// The user id is padded with spaces to the 12-character MQ field.
		aMQMsg.userId = "USRMQ01     ";
		aMQMsg.accountingToken = nombreArquitecturaByte;

		if (getModoOperacion().equals("Consulta")) {
			aMQMsg.messageType = MQC.MQMT_REQUEST;
			// Unlike the PSMC layer, Consulta here sets no expiry and ignores any configured
			// priority.
			aMQMsg.priority = MQC.MQPRI_PRIORITY_AS_Q_DEF;
			aMQMsg.applicationIdData = appId;

		} else if (getModoOperacion().equals("Sincrono")) {
			aMQMsg.messageType = MQC.MQMT_REQUEST;
			aMQMsg.expiry = MQC.MQEI_UNLIMITED;
			aMQMsg.priority = 1;

			aMQMsg.applicationIdData = appId;

		} else if (getModoOperacion().equals("Asincrono")) {
			aMQMsg.messageType = MQC.MQMT_REQUEST;
			aMQMsg.expiry = MQC.MQEI_UNLIMITED;
			aMQMsg.priority = 0;

			aMQMsg.applicationIdData = appId;

		} else if (getModoOperacion().equals("TransaccionalSincrono")) {
			aMQMsg.messageType = MQC.MQMT_REQUEST;
			aMQMsg.expiry = MQC.MQEI_UNLIMITED;
			aMQMsg.priority = 0;
			aMQMsg.applicationIdData = appId;

		} else {
			// ERROR
			Trace.trace(getClass().getName(), 8, getClass().getName()
					+ "(crearMensaje) :: Modo de operaci\u00F3n no soportado por la"
					+ " capa de comunicaciones. Transacci\u00F3n: " + getIdTx()
					+ ". Modo Op: " + getModoOperacion());
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0200600", "02", "00");
			aBbvaARQExc.setCodigo("0225");
			throw aBbvaARQExc;
		}

		return aMQMsg;
	}

	/**
	 * Funci&oacute;n que realiza el env&iacute;o del mensaje de Datos al HOST.
	 * 
	 * @param mensaje
	 *            mensaje con todo el mensaje de datos
	 * 
	 * 
	 * @return La cadena con el mensaje de datos respuesta
	 * 
	 * @exception BbvaARQException
	 *                Si se produce alg&uacute;n error al construir el mensaje,
	 *                obtener la conexi&oacute;n, enviar el mensaje o recibir la
	 *                respuesta.
	 * 
	 */
	protected String enviar(String mensaje) throws BbvaARQException {
		MQMessage aMQMsg = null;
		MQMessage replayMsg = null;
		BbvaMQConnection conn = null;
		byte[] mId = null;
		String respuesta = "";
		MQIIH cabeceraOtma = null;
		String QMgrName = null;
		String replyToQ = null;

		try {
			aMQMsg = crearMensaje(mensaje);

			// Se carga el buffer con los datos
			try {
				aMQMsg.writeString(mensaje);

				// Obtenemos la conexión contra MQ:
				conn = getPoolComunicaciones().borrowConnection(getTimeout() * 1000
						/ 2);
				
				// Failing to read these names is tolerated. They are only used by escribirTimeout,
				// which then receives null values.
				try
				{
	                QMgrName =  conn.getQueueManagerName();
					replyToQ = conn.getReplyToQName();
				}
				catch(Exception ex)
				{
				    // Si falla, el gestor y la cola de respuesta quedan a null
				}
	            
			} catch (IOException aIOExc) {
				// An IOException can only come from writeString, so it gets its own code. Pool and
				// other failures map to ARQ0200535.
				throw new BbvaARQException("ARQ0200515", "02", "00", aIOExc);
			} catch (Exception aExc) {
				throw new BbvaARQException("ARQ0200535", "02", "00", aExc);
			}

			// Comprobamos si la conexión obtenida se ha quedado en estado RESET,
			// en cuyo caso no hay conexión con el gestor.
			if ("RESET".equals(conn.getStatus())) {
				setMensajeError("Error al enviar el mensaje, no hay conexi\u00F3n con el gestor.");

				// LOGGING
				Trace.trace(getClass().getName(), 8, getIdTx(), getClass().getName()
						+ "(enviar) :: Error al enviar el mensaje, no hay conexi\u00F3n con"
						+ " el gestor. Transacci\u00F3n: " + getIdTx());

				// A reset connection is removed from the pool. The finally block still tries to
				// return it afterwards.
				try {
					// Eliminamos la conexión del pool
					getPoolComunicaciones().remove(conn);
				} catch (Throwable e) {
				}

				// Fixed reason "2009" with code 0222, matching the send-failure code used for MQ
				// errors.
				BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0200520", "02", "2009");
				aBbvaARQExc.setCodigo("0222");
				throw aBbvaARQExc;
			}

			Trace.trace(getClass().getName(), 32, getIdTx(), getClass()
					.getName()
					+ "(enviar) :: Recibida conexion del pool ("
					+ getIdTx()
					+ "): "
					+ new Date(System.currentTimeMillis()));
			aMQMsg.replyToQueueManagerName = conn.getRemoteQMgrName();
			aMQMsg.replyToQueueName = conn.getRemoteReplyToQ();

			Trace.trace(getClass().getName(), 32, getIdTx(), getClass()
					.getName()
					+ "(enviar) :: Enviando mensaje. Transacci\u00F3n: " + getIdTx()
					+ " - Longitud: " + aMQMsg.getTotalMessageLength());
			// Envío del mensaje con MQ
			mId = conn.send(aMQMsg);

			if (mId != null)
				Trace.trace(getClass().getName(), 32, getIdTx(), getClass()
						.getName()
						+ "PORT: (enviar) :: Enviado mensaje. Transacci\u00F3n: " + getIdTx()
						+ " - MessageId: " + new String(mId));
			else
				Trace.trace(getClass().getName(), 32, getIdTx(), getClass()
						.getName()
						+ "PORT: (enviar) :: Enviado mensaje. Transacci\u00F3n: " + getIdTx());

			// Consulta, Sincrono and TransaccionalSincrono wait for a reply. Asincrono returns ""
			// right after sending.
			if (getModoOperacion().equals("Consulta")
					|| getModoOperacion().equals("Sincrono") || getModoOperacion().equals("TransaccionalSincrono")) {
				try {
					// Se espera la respuesta por la misma conexión.
					int timeout = getTimeout() * 1000;

					// Unlike the PSMC layer, the receive wait here is the full timeout in
					// milliseconds, for example 30 * 1000 = 30000.
					replayMsg = (MQMessage) conn.receive(mId, timeout);

					try {
						// Message-description tracing is optional. Any failure while reading the
						// setting or describing the messages is ignored, so it never affects the
						// reply.
						String mqMSGTraces = Settings.getSettings().getValueAt("traces.mqMSGDescription").toString();
						if (mqMSGTraces != null && mqMSGTraces.equalsIgnoreCase("yes")) {
							Trace.trace(getClass().getName(), 2,
									"PORT", "Mensaje ida a Host -> " + getIdTx() + " "
											+ describeMQMessage(aMQMsg));
							Trace.trace(getClass().getName(), 2,
									"PORT", "Mensaje vuelta de Host -> " + getIdTx() + " "
											+ describeMQMessage(replayMsg));
						}

					} catch (Throwable e) {
					}

					// Cogemos el mensaje recibido y lo pasamos a una cadena.
					byte[] bytesMensajeRespuesta = new byte[replayMsg.getMessageLength()];
					replayMsg.readFully(bytesMensajeRespuesta);
					respuesta = new String(bytesMensajeRespuesta);

					if (respuesta == null) {
						// ERROR. No se ha recibido mensaje
						Trace.trace(getClass().getName(), 8, getIdTx(), getClass()
								.getName()
								+ "(enviar) :: Error. El mensaje recibido del HOST est\u00E1 vac\u00EDo"
								+ ", Transacci\u00F3n: " + getIdTx());
						setMensajeError("El mensaje recibido del host est\u00E1 vac\u00EDo.");
						BbvaARQException aBbvaARQExcI = new BbvaARQException("ARQ0201100", "02", "00");
						aBbvaARQExcI.setCodigo("0223");
						throw aBbvaARQExcI;
					}
				}

				catch (MQException aMQExc) {
					// When no reply arrives, the code records the error, optionally writes the
					// sent message to the timeout file, and raises 0204. Other MQ reasons raise
					// 0223.
					if (aMQExc.reasonCode == MQException.MQRC_NO_MSG_AVAILABLE) {
						// ERROR de TIMEOUT esperando el mensaje
						// de respuesta.
						Trace.trace(getClass().getName(), 8, getIdTx(), getClass()
								.getName()
								+ "(enviar) :: Error al recibir mensaje del HOST"
								+ " por timeout: "
								+ aMQExc.getMessage()
								+ ". Transacci\u00F3n: "
								+ getIdTx());
						setMensajeError("Se ha superado el timeout de espera de respuesta.");

						// Si el valor de escribe fichero de timeout está a
						// yes, escribimos el mensaje.
						try {
							// The timeout file is written only when the setting is exactly "yes".
							// A missing setting or a failed write is ignored.
							if (((String) Settings.getSettings().getValueAt("FicheroTimeout.escribeFicheroTimeout")).equals("yes"))
								escribirTimeout(aMQMsg, QMgrName, replyToQ);
						} catch (Exception e) {
						}

						BbvaARQException aBbvaARQExcII = new BbvaARQException("ARQ0200550", "02",
								Integer.toString(aMQExc.reasonCode), aMQExc);
						aBbvaARQExcII.setCodigo("0204");
						throw aBbvaARQExcII;

					} else {
						// Error de MQSeries al recibir mensaje del HOST.
						setMensajeError("Error de MQSeries al recibir el mensaje. C\u00F3"
								+ "digo: " + aMQExc.reasonCode + ". Descripci\u00F3n: "
								+ aMQExc.getMessage());
						Trace.trace(getClass().getName(), 8, getIdTx(), getClass()
								.getName()
								+ "(enviar) :: Error de MQSeries al recibir "
								+ "mensaje HOST. Transacci\u00F3n: "
								+ getIdTx()
								+ ". C\u00F3digo: "
								+ aMQExc.reasonCode + ". Descripci\u00F3n: " + aMQExc.getMessage());
						BbvaARQException aBbvaARQExcIII = new BbvaARQException("ARQ0200570", "02",
								Integer.toString(aMQExc.reasonCode), aMQExc);
						aBbvaARQExcIII.setCodigo("0223");
						throw aBbvaARQExcIII;
					}
				}

				catch (Exception e) {
					// The ARQ exceptions thrown above also reach this handler and get rewrapped as
					// ARQ0200570/0223. Tracing is skipped for them because they were already
					// logged.
					if (!(e instanceof BbvaException))
						Trace.trace(getClass().getName(), 8, getIdTx(), getClass()
								.getName()
								+ "(enviar) :: Error al recibir mensaje "
								+ "de HOST: "
								+ e.getMessage()
								+ ". Transacci\u00F3n: " + getIdTx());
					BbvaARQException aBbvaARQExcIV = new BbvaARQException("ARQ0200570", "02",
							"00", e);
					aBbvaARQExcIV.setCodigo("0223");
					throw aBbvaARQExcIV;
				}
			}
		}

		catch (MQException mqE) {
			setMensajeError("Error de MQSeries al enviar el mensaje. C\u00F3digo: "
					+ mqE.reasonCode + ". Descripci\u00F3n: " + mqE.getMessage());
			Trace.trace(getClass().getName(), 8, getIdTx(), getClass().getName()
					+ "(enviar) :: Error de MQSeries al enviar el mensaje. Transacci\u00F3n: "
					+ getIdTx() + ". C\u00F3digo: " + mqE.reasonCode + ". Descripci\u00F3n: "
					+ mqE.getMessage());

			// A broken connection is dropped from the pool so it is not lent again. remove is
			// called even when conn is still null.
			if (mqE.reasonCode == MQException.MQRC_CONNECTION_BROKEN) {
				try {
					// Eliminamos la conexión del pool
					getPoolComunicaciones().remove(conn);
				} catch (Throwable e) {
				}

				throw new BbvaARQException("ARQ0200510", "02", Integer.toString(mqE.reasonCode),
						mqE);
			} else {
				BbvaARQException aBbvaARQExcV = new BbvaARQException("ARQ0200500", "02", Integer
						.toString(mqE.reasonCode), mqE);
				aBbvaARQExcV.setCodigo("0222");
				throw aBbvaARQExcV;
			}
		} catch (BbvaARQException aBbvaARQExcVI) {
			throw aBbvaARQExcVI;
		} catch (Exception e) {
			// Any other failure from building or sending the message maps to ARQ0200505.
			throw new BbvaARQException("ARQ0200505", "02", "00", e);
		}

		finally {
			if (conn != null) {
				try {
					getPoolComunicaciones().returnConnection(conn);
				} catch (Exception aExc) {
					// If returning the connection fails, this exception replaces any exception
					// that was already propagating.
					throw BbvaARQException.tipificarExcepcion("ARQ0200525", aExc);
				}
			}
		}

		return respuesta;
	}
}
