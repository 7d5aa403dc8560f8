package com.meltenix.ii.sf.servicios;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;

import java.io.IOException;
import java.util.Enumeration;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Servicio base de peticion/respuesta por colas JMS: envia un texto a una cola y espera la
 * respuesta correlada (JMSCorrelationID = JMSMessageID de la peticion) en la cola de respuesta.
 * <br>Atributos: id; factoriaConexion, nombre JNDI de la ConnectionFactory; nombreCola, nombre JNDI
 * de la cola de peticiones; nombreColaRespuesta, nombre JNDI de la cola de respuestas (si no se
 * indica, una cola temporal); tiempoEspera, ms de espera de la respuesta (30000 si no se indica).
 */
public class ServicioJMS extends Service {

	/*
	 * Sin valor inicial: ServicioJMS(String) los lee en initializeFrom dentro de super(aName).
	 */
	protected String factoriaConexion;
	protected String nombreCola;
	protected String nombreColaRespuesta;
	/**
	 * 0 or negative means the 30000 ms default.
	 */
	protected long tiempoEspera;

	public ServicioJMS() {
		super();
	}

	public ServicioJMS(String aName) throws IOException {
		super(aName);
	}

	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		super.initializeFrom(aTag);
		TagAttribute attribute = null;
		try {
			for (Enumeration attributes = aTag.getAttrList().elements(); attributes.hasMoreElements();) {
				attribute = (TagAttribute) attributes.nextElement();
				if (attribute.getName().equals("factoriaConexion")) {
					factoriaConexion = (String) attribute.getValue();
				} else if (attribute.getName().equals("nombreCola")) {
					nombreCola = (String) attribute.getValue();
				} else if (attribute.getName().equals("nombreColaRespuesta")) {
					nombreColaRespuesta = (String) attribute.getValue();
				} else if (attribute.getName().equals("tiempoEspera")) {
					tiempoEspera = Long.parseLong((String) attribute.getValue());
				}
			}
		} catch (NumberFormatException nFE) {
			throw new DSEException(DSEException.critical, "", this.getClass().getName() + "(initializeFrom):: Parametro numerico erroneo: " + attribute.getName() + "=" + attribute.getValue());
		}
		// nombreColaRespuesta and tiempoEspera are optional; only these two must be present.
		if (factoriaConexion == null || nombreCola == null) {
			throw new DSEException(DSEException.critical, "", this.getClass().getName() + "(initializeFrom):: Parametros \"factoriaConexion\" y \"nombreCola\" obligatorios.");
		}
		return this;
	}

	/**
	 * Envia xml a la cola de peticiones y devuelve el texto de la respuesta correlada.
	 *
	 * @throws JMSException si no llega respuesta en tiempoEspera o falla la comunicacion
	 */
	public String enviaYRecibeDeCola(String xml) throws NamingException, JMSException {
		// A new naming context for each call; it is closed in the finally block.
		InitialContext ctx = new InitialContext();
		Connection conexion = null;
		try {
			ConnectionFactory factoria = (ConnectionFactory) ctx.lookup(factoriaConexion);
			Queue cola = (Queue) ctx.lookup(nombreCola);
			conexion = factoria.createConnection();
			Session sesion = conexion.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// A temporary queue lives only as long as this connection, so a reply that arrives
			// after close is lost.
			Queue colaRespuesta = nombreColaRespuesta != null ? (Queue) ctx.lookup(nombreColaRespuesta) : sesion.createTemporaryQueue();

			TextMessage peticion = sesion.createTextMessage(xml);
			// Correlation only works if the responder answers to ReplyTo and copies the request's
			// JMSMessageID into JMSCorrelationID.
			peticion.setJMSReplyTo(colaRespuesta);
			// JMSMessageID is assigned by send, so the selector below can only be built after this
			// line.
			sesion.createProducer(cola).send(peticion);

			// On a shared named reply queue the selector skips other callers' replies. A reply
			// that arrived before the consumer existed still waits on the queue.
			MessageConsumer consumidor = sesion.createConsumer(colaRespuesta, "JMSCorrelationID = '" + peticion.getJMSMessageID() + "'");
			// The connection must be started before receive can deliver; send works on a stopped
			// connection.
			conexion.start();
			Message respuesta = consumidor.receive(tiempoEspera > 0 ? tiempoEspera : 30000);
			if (respuesta == null) {
				throw new JMSException(this.getClass().getName() + "(enviaYRecibeDeCola):: Sin respuesta de " + nombreCola + " en " + (tiempoEspera > 0 ? tiempoEspera : 30000) + " ms");
			}
			// A reply that is not a TextMessage throws ClassCastException.
			return ((TextMessage) respuesta).getText();
		} finally {
			if (conexion != null) {
				// Closing the connection also closes its session, producer and consumer, and
				// deletes the temporary queue.
				conexion.close();
			}
			ctx.close();
		}
	}
}
