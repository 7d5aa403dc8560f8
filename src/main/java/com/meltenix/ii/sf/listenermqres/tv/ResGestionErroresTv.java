package com.meltenix.ii.sf.listenermqres.tv;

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

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Clase encargada de notificar el error.
 * 
 */
public final class ResGestionErroresTv {

	/**
	 * Static state shared by every caller. gestionar is synchronized, so setting these fields and
	 * sending happen under the class lock. The overload without a connection reuses whatever the
	 * last call left here.
	 */
	private static MQConnection servicio;
	private static byte[] correlId;

	
	/**
	 * Crear mensaje error.
	 * 
	 * Contruye un mensaje de error de acuerdo con los elementos recibidos.
	 * 
	 * @param codigo
	 *            Codigo de error recibido.
	 * @param mensaje
	 *            Mensaje de error.
	 * 
	 * @return MQMessage con el mensaje de error.
	 * @throws BbvaException 
	 */
	public static MQMessage crearMensajeError(String codigo, String mensaje) throws BbvaException {

		MQMessage mensajeMQ = new MQMessage();

		try {

			StringBuffer bufferMensaje = new StringBuffer();
			String incluirMensaje = null;
			
				//Recuperamos los campos de la cabecera
				KeyedCollection cabecera = (KeyedCollection) DataElement.getExternalizer().readObject("CabeceraTV");
				// Every error notification gets these same constant header values. Fixed-width
				// fields are filled to their length, for example the all-zero logon code and the
				// space-padded group.
				cabecera.setValueAt("CodOm", "TVDERR");
				cabecera.setValueAt("s_lit_idioma", "CAS");
				cabecera.setValueAt("s_CodServicioPortal", "0000");
				cabecera.setValueAt("s_cod_logon", "0000000000000000");
				cabecera.setValueAt("grupo", "BBVANET_ES          ");
				cabecera.setValueAt("s_producto", "0000");
				cabecera.setValueAt("s_subproducto", "0000");
				cabecera.setValueAt("s_cod_bancoprint", "0000");
				cabecera.setValueAt("s_codReturn", "01");
				
				//Recuperamos el formato de la cabecera
				KeyedCollectionFormat formatoCab = (KeyedCollectionFormat)FormatElement.getExternalizer().readObject("CabeceraTV");

				//Construimos el menaje a enviar
				bufferMensaje.append(formatoCab.format(cabecera));

			//Al mensaje MQ le ponemos el texto del mensaje error
			mensajeMQ.writeString(bufferMensaje.toString());
			return mensajeMQ;

		} catch (Exception e) {

			Trace.trace(getLoggerCategory(), 8, "",
					"Imposible generar el mensaje MQ de error"
							+ e.toString());
			// Any failure becomes BbvaException 0201; the cause appears only in the trace.
			throw new BbvaException("0201");
		}
	}

	/**
	 * Enviar mensaje error.
	 * 
	 * Envia un mensaje de error por el canal MQ.
	 * 
	 * @param mensajeMQ
	 *            Mensaje de error a enviar.
	 * @throws BbvaException 
	 */
	public static void enviarMensajeError(final MQMessage mensajeMQ, final boolean activoClones, final String replyToQueueName) throws BbvaException {

		MQQueueManager qMgr = null;
		MQQueue queue = null;

		try {

			
				// Read before the branch, but only the non-clone path uses it.
				MQConnection servicioMQ = getServicio();

				//Le indicamos las caracteristicas de la salida en mensajeMQ
				mensajeMQ.report = 0; // No se solicita ningun reporting
													// especial
				mensajeMQ.feedback = 0;
				// The same header fields as ResEnvioTv.enviar, so error replies and normal replies
				// are built alike.
				mensajeMQ.encoding = 273;
				mensajeMQ.characterSet = 0;
				mensajeMQ.format = "MQSTR   ";
				// The correlation id comes from the static field set by gestionar.
				mensajeMQ.correlationId = getCorrelId();
				mensajeMQ.persistence = 1;

				if (activoClones) {

					try {

						String sgmlOmData = (String) Settings.getSettings()
								.getValueAt("files.omdata");
						KeyedCollection datos = (KeyedCollection) DataElement
								.getExternalizer().readObject("Tabla-Colas",
										sgmlOmData);

						KeyedCollection cola = null;
						boolean encontrado = false;

						Enumeration enumeration = datos.getEnumeration();
						String replyToQName = null;

						// The same lookup rule as ResEnvioTv: first entry whose trimmed name
						// matches, and a null never matches.
						while (enumeration.hasMoreElements() && !encontrado) {

							cola = (KeyedCollection) enumeration.nextElement();
							replyToQName = (String) cola
									.getValueAt("replyToQueueName");

							if ((replyToQName != null)
									&& (replyToQueueName != null)) {

								if (replyToQName.trim().equals(
										replyToQueueName.trim())) {

									encontrado = true;
								}
							}
						}
						if (!encontrado) {

							Trace
									.trace(
											getLoggerCategory(),
											8,
											"ResGestionErrores.enviarMensajeError():: Error al obtener el files.omdata. No se ha encontrado la cola de respuesta");
							// Unlike ResEnvioTv, every failure here becomes a bare Exception. The
							// outer catch then reports only 0201, and the detail survives only in
							// the trace.
							throw new Exception();
						}

						String qMgrName = (String) cola
								.getElementAt("qMgrName").getValue(); // Nombre
																		// del
																		// gestor
																		// d
																		// ecolas
						String hostName = (String) cola.getElementAt("hostName")
								.getValue(); // Host que ejecuta el gestor
						String channel = (String) cola.getElementAt("channel")
								.getValue(); // Canal de conexion con el gestor
						int port;
						try {
							port = Integer.parseInt((String) cola
									.getElementAt("port").getValue()); // Puerto
																		// de
																		// conexion
																		// al
																		// gestor
						} catch (NumberFormatException nFE) {

							String mensajeError = "ResGestionErrores.enviarMensajeError():: Parametro numerico erroneo: "
									+ "port";
							Trace.trace(getLoggerCategory(), 8,
									mensajeError);
							throw new Exception();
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
							int openOptions = MQC.MQOO_OUTPUT; // Abrir la cola
																// para salida
							queue = qMgr.accessQueue(replyToQName, openOptions,
									null, null, null);
							// Put the message on the queue
							MQPutMessageOptions pmo = new MQPutMessageOptions(); // opciones
																					// por
																					// defecto
							queue.put(mensajeMQ, pmo);
						} catch (MQException mqe) {
							// MQ failures are also folded into 0201 here, unlike ResEnvioTv, where
							// they propagate.
							throw new Exception();
						}
					} catch (DSEObjectNotFoundException dseONFE) {

						Trace
								.trace(
										getLoggerCategory(),
										8,
										"ResGestionErrores.enviarMensajeError():: Error al obtener el files.omdata: "
												+ dseONFE);
						throw new Exception();

					} catch (IOException e) {

						Trace
								.trace(
										getLoggerCategory(),
										8,
										"ResGestionErrores.enviarMensajeError():: Error al cargar el files.omdata: "
												+ e);
						throw new Exception();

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
					servicioMQ.send(mensajeMQ);
				}

		} catch (Exception e) {

			Trace.trace(getLoggerCategory(), 8, "",
					"Imposbile enviar el mensaje de error" + e.toString());
			// A single error code for every send failure, whether on the clone path or the service
			// path.
			throw new BbvaException("0201");
		}

	}

	/**
	 * Gestionar error.
	 * 
	 * Genera el mensaje de error a partir del codigo y lo envia.
	 * 
	 * @param codigo 
	 *            Codigo de error que se debe procesar.
	 */
	public static synchronized void gestionar(final String codigo, final MQConnection conn,
			final byte[] msgId, final boolean activoClones, final String replyToQueueName) {
		
		//Establecemos el servicio de mensajeria
		setServicio(conn);
		//Establecemos el correlId
		setCorrelId(msgId);
		
		// Never throws; every failure is only traced. The connection and msgId are stored first,
		// and msgId becomes the correlation id of the error reply.
		Hashtable tabla = null;
		
		try {
			// Recuperamos la tabla de mensajes de error
			tabla = BbvaMessageConstructor.getTabla();

			//Almacenamos el codigo y el mensaje de error de entrada
			String mensaje = (String) tabla.get(codigo);
			
			MQMessage mensajeMQ = crearMensajeError(codigo, mensaje);

			enviarMensajeError(mensajeMQ, activoClones, replyToQueueName);

			// Success is traced at level 32 and failures at level 8.
			Trace.trace(getLoggerCategory(), 32, "",
					"Se ha enviado el mensaje de notificacion de error");

		} catch (Exception exc) {

			Trace.trace(getLoggerCategory(), 8, "",
					"Imposible montar el mensaje de error, " + exc.toString());

		}

	}
	
	/**
	 * Gestionar error.
	 * 
	 * Genera el mensaje de error a partir del codigo y lo envia.
	 * 
	 * @param codigo
	 *            Codigo de error que se debe procesar.
	 * @param activoClones
	 *            Valor del indicador de activacion de clones.
	 * @param replyToQueueName
	 *            Cola de respuesta asociada al mensaje.
	 */
	public static synchronized void gestionar(String codigo, final boolean activoClones, final String replyToQueueName) {
		
		// Neither the service nor the correlation id is set here, so the values left by the last
		// call are used. If nothing was ever set, the non-clone send fails and the failure is only
		// traced.
		Hashtable tabla = null;
		
		try {
			// Recuperamos la tabla de mensajes de error
			tabla = BbvaMessageConstructor.getTabla();

			//Almacenamos el codigo y el mensaje de error de entrada
			String mensaje = (String) tabla.get(codigo);
			
			MQMessage mensajeMQ = crearMensajeError(codigo, mensaje);

			enviarMensajeError(mensajeMQ, activoClones, replyToQueueName);

			Trace.trace(getLoggerCategory(), 32, "",
					"Se ha enviado el mensaje de notificacion de error");

		} catch (Exception exc) {

			Trace.trace(getLoggerCategory(), 8, "",
					"Imposible montar el mensaje de error, " + exc.toString());

		}

	}
	
	/**
	 * Get correlid.
	 * 
	 * Devuelve el CorrelId
	 * 
	 * @return Devuelve el Correlid
	 */
	public static byte[] getCorrelId() {

		return correlId;
	}


	/**
	 * Get servicio mq.
	 * 
	 * Devuelve el servicio MQ
	 * 
	 * @return 	Devuelve el servicio MQ
	 */
	public static MQConnection getServicio(){
		return servicio;
	}


	/**
	 * Responder el error a la peticion Http
	 * 
	 * Redirige la peticion a la pagina de error indicada en el atributo jspError
	 * 
	 * @param request
	 * @param response
	 * @param context 
	 * */
	public static void responseError(final HttpServletRequest request,
			final HttpServletResponse response, ServletContext context) {

		try {

			// Any failure in the lookup or the forward is only traced, and nothing else is written
			// to the response.
			String nombre = (String) request.getAttribute("jspError");

			RequestDispatcher disp = context.getRequestDispatcher(nombre);

			disp.forward(request, response);

		} catch (Exception e) {

			Trace.trace(getLoggerCategory(), 8, "",
					"Imposible generar respuesta de error a la peticion Http "
							+ e.toString());


		}

	}

	/**
	 * Responder el error a la peticion Http
	 * 
	 * Escribe en la respuesta un XML de error
	 * 
	 * @param response
	 * */
	public static void responseError(final HttpServletResponse response) {

		try {

			// The content type is set before getWriter is obtained so that it takes effect.
			response.setContentType("text/xml");

			PrintWriter out = response.getWriter();
			out.println("<?xml version=\"1.0\" ?>");
			out
					.println("<error>No ha sido posible dar respuesta a su peticion</error>");

		} catch (Exception e) {

			Trace.trace(getLoggerCategory(), 8, "",
					"Imposible generar respuesta de error a la peticion Http "
							+ e.toString());

		}

	}

	/**
	 * Set correlId.
	 * 
	 * Permite establecer un CorreId
	 * 
	 * @param newCorrelId
	 *            CorrelId a establecer
	 */
	public static void setCorrelId(final byte[] newCorrelId) {

		correlId = newCorrelId;
	}


	/**
	 * Set servicio mq.
	 * 
	 * Establece el servicio MQ
	 * 
	 * @param newServicio Servicio MQ
	 */
	public static void setServicio(MQConnection newServicio){
		servicio = newServicio;
	}
	
    /**
     * Devuelve el nombre de la categoria de traza.
     * @return El nombre de la categoria de traza.
     */
    public static String getLoggerCategory() {
        // The trace category is the class name, shared by every method here.
        return ResGestionErroresTv.class.getName();
    }


}
