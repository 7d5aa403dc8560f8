package com.meltenix.ii.sf.listenermqres.tv;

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
 * Clase encargada de enviar la respuesta Tv.
 * 
 * Envia el mensaje de respuesta por MQ, bien mediante el servicio de
 * comunicaciones, bien directamente a la cola de respuesta configurada en el
 * omData cuando los clones estan activos.
 * 
 */
public class ResEnvioTv {
	
	/**
	 * Servicio de comunicaciones MQ
	 */
	public MQConnection ServicioComm;
	/**
	 * Mensaje a enviar 
	 */
	public String Mensaje;
	/**
	 * CorrelID del mensaje de entrada
	 */
	public byte[] CorrId;

	

	/**
	 * Enviar.
	 * 
	 * Realiza el envio del mensaje
	 * 
	 * @param msgMQ
	 *            Mensaje que se debe enviar 
	 * 
	 * @throws MQException
	 *             Excepcion MQ
	 * @throws IOException
	 *             Error de lectura el omData
	 * @throws DSEException
	 * @throws BbvaException
	 */
	public void enviar(String msgMQ, boolean activoClones,
			String replyToQueueName) throws MQException, IOException,
			DSEException, BbvaException {

		// Both are released in the finally block, and any failure while releasing them is ignored,
		// even when they were never created.
		MQQueueManager qMgr = null;
		MQQueue queue = null;
		
		// The MQ header fields are set once before the branch, so both delivery paths send the
		// same message.
		MQMessage mensajeMQ = new MQMessage(); // Mensaje MQ de salida

		mensajeMQ.report = 0; // No se solicita ningun reporting
											// especial
		mensajeMQ.feedback = 0;
		mensajeMQ.encoding = 273;
		mensajeMQ.characterSet = 0;
		// MQ format names are eight characters long, hence the trailing spaces.
		mensajeMQ.format = "MQSTR   ";
		// Establecemos el mensaje de salida recibido como contenido
		mensajeMQ.correlationId = getCorrId();
		mensajeMQ.persistence = 1;
		mensajeMQ.writeString(msgMQ);

		// With clones active, the communication service is bypassed and the reply queue is looked
		// up in the omData queue table.
		if (activoClones) {

			try {
				// The omData file is read again on every send.
				String sgmlOmData = (String) Settings.getSettings().getValueAt(
						"files.omdata");
				KeyedCollection datos = (KeyedCollection) DataElement
						.getExternalizer().readObject("Tabla-Colas",
								sgmlOmData);

				KeyedCollection cola = null;
				boolean encontrado = false;

				Enumeration enumeration = datos.getEnumeration();
				String replyToQName = null;

				// Stops at the first entry whose replyToQueueName matches the argument once both
				// are trimmed. A null on either side never matches, so a null argument always ends
				// in error 0201.
				while (enumeration.hasMoreElements() && !encontrado) {

					cola = (KeyedCollection) enumeration.nextElement();
					replyToQName = (String) cola.getValueAt("replyToQueueName");

					if ((replyToQName != null) && (replyToQueueName != null)) {

						if (replyToQName.trim().equals(
								replyToQueueName.trim())) {

							encontrado = true;
						}
					}
				}
				// After the loop, cola holds the last entry examined; its values are used only
				// when a match was found.
				if (!encontrado) {

					Trace
							.trace(
									this.getClass().getName(),
									8,
									this.getClass().getName()
											+ ":: Error al obtener el files.omdata. No se ha encontrado la cola de respuesta");

					/*
					 * ReplyToQueueName:0201 - Problemas de acceso a la cola de
					 * entrada.
					 */
					BbvaARQException bbvaArqEx = new BbvaARQException(
							"ARQ0001011", "00",
							"01011");
					bbvaArqEx.setCodigo("0201");
					throw bbvaArqEx;
				}

				String qMgrName = (String) cola.getElementAt("qMgrName")
						.getValue(); // Nombre del gestor d ecolas
				String hostName = (String) cola.getElementAt("hostName")
						.getValue(); // Host que ejecuta el gestor
				String channel = (String) cola.getElementAt("channel")
						.getValue(); // Canal de conexion con el gestor
				int port;

				try {
					// The port is stored as text. A non-numeric value raises a critical
					// DSEException instead of the 0201 error.
					port = Integer.parseInt((String) cola.getElementAt("port")
							.getValue()); // Puerto de conexion al gestor

				} catch (NumberFormatException nFE) {

					String mensajeError = this.getClass().getName()
							+ ":: Parametro numerico erroneo: " + "port";
					Trace.trace(this.getClass().getName(), 8,
							mensajeError);
					throw new DSEException(DSEException.critical, "",
							mensajeError);
				}

				// establish my connection parameters
				Hashtable env = new Hashtable();
				env.put("hostname", hostName);
				env.put("port", new Integer(port));
				env.put("channel", channel);

				// Conectamos con el gestor MQ.
				qMgr = new MQQueueManager(qMgrName, env);

				// Recuperamos la cola de salida para el reply
				try {
					int openOptions = MQC.MQOO_OUTPUT; // Abrir la cola para salida
					// The queue is opened under the name stored in the table, which may differ
					// from the argument in surrounding spaces.
					queue = qMgr.accessQueue(replyToQName, openOptions, null,
							null, null);
					// Put the message on the queue
					MQPutMessageOptions pmo = new MQPutMessageOptions(); // opciones
																			// por
																			// defecto
					queue.put(mensajeMQ, pmo);
				} /* Control de errores */
				catch (MQException mqe) {
					// MQ failures reach the caller unchanged and are not mapped to 0201.
					throw mqe;
				}

			} catch (DSEObjectNotFoundException dseONFE) {

				// A missing omData entry and a failed file read are both reported as 0201.
				Trace.trace(this.getClass().getName(), 8, this
						.getClass().getName()
						+ ":: Error al obtener el files.omdata: " + dseONFE);
				/*
				 * ReplyToQueueName:0201 - Problemas de acceso a la cola de
				 * entrada.
				 */
				BbvaARQException bbvaArqEx = new BbvaARQException(
						"ARQ0001011", "00",
						"01011", dseONFE);
				bbvaArqEx.setCodigo("0201");
				throw bbvaArqEx;

			} catch (IOException e) {

				Trace.trace(this.getClass().getName(), 8, this
						.getClass().getName()
						+ ":: Error al cargar el files.omdata: " + e);
				/*
				 * ReplyToQueueName:0201 - Problemas de acceso a la cola de
				 * entrada.
				 */
				BbvaARQException bbvaArqEx = new BbvaARQException(
						"ARQ0001011", "00",
						"01011", e);
				bbvaArqEx.setCodigo("0201");
				throw bbvaArqEx;
			} finally {
				try {
					qMgr.disconnect();
				} catch (Exception e) {

				}
				try {
					queue.close();
				} catch (Exception e) {

				}
			}

		} else {
			// Without clones, the service set through inicializar chooses the destination.
			getServicioComm().send(mensajeMQ);
		}
	}

	
    /**
     * Get correlid.
     * 
     * devuelve el correlId
     * 
     * @return Devuelve el correlId
     */ 
	public byte[] getCorrId() {
		return CorrId;
	}


	/**
	 * Get mensaje.
	 * 
	 * Devuelve el mensaje
	 * 
	 * @return Devuelve el mensaje
	 */
	public String getMensaje() {
		return Mensaje;
	}


	/**
	 * Get servicio comm.
	 * 
	 * Devuelve elservicio de comunicaciones
	 * 
	 * @return Devuelve el servicioComm
	 */
	public MQConnection getServicioComm()
	{
	  return ServicioComm;
	}

		/**
	 * Inicializar.
	 * 
	 * Inicializa el servicio MQ
	 * 
	 * @param servicioMQ
	 */
	public void inicializar(MQConnection servicioMQ) {

		setServicioComm(servicioMQ);

	}

	/**
	 * Set correlid.
	 * 
	 * Establece el correlId
	 * 
	 * @param newCorrId
	 */
	public void setCorrId(byte[] newCorrId) {
		CorrId = newCorrId;
	}


	/**
	 * Set mensaje.
	 * 
	 * establece el mensae
	 * 
	 * @param newMensaje
	 */
	public void setMensaje(String newMensaje) {
		Mensaje = newMensaje;
	}


	/**
	 * Set servicio comm.
	 * 
	 * Establece el servicio de comunicaciones
	 * 
	 * @param newServicioComm
	 */
	public void setServicioComm(MQConnection newServicioComm){
		ServicioComm = newServicioComm;
	}


}
