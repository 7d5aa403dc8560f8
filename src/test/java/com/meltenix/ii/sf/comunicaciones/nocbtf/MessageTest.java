/*
 * Runs request/reply tests against an in-process queue manager server on 127.0.0.1. arranca starts
 * the server with four queues and reads the ServiceNoCBTF.xml resource. It puts the server's port
 * in place of @PORT@, writes the result to a temporary file and initialises MQPoolBatch from that
 * file; para destroys the pool, then stops the server. The static xml and fichero let a test
 * re-initialise the pool with an altered configuration and restore the original afterwards.
 */
package com.meltenix.ii.sf.comunicaciones.nocbtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mq.MQC;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.server.QueueManagerServer;
import com.meltenix.ii.sf.comunicaciones.nocbtf.mq.ContextServices;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** NoCBTF request/reply through the queue manager stand-in on 127.0.0.1, answered by a responder in the test. */
public class MessageTest {

	private static QueueManagerServer servidor;
	private static String xml;
	private static String fichero;

	@BeforeClass
	public static void arranca() throws Exception {
		// Port 0 lets the server pick a free port; getPort returns it for both the configuration
		// text and the host thread.
		servidor = new QueueManagerServer("127.0.0.1", 0);
		servidor.defineQueueManager("QM.NOCBTF",
				new String[] { "HOST.PETICION", "HOST.RESPUESTA", "MUDO.PETICION", "MUDO.RESPUESTA" });
		servidor.start();
		InputStream in = MessageTest.class.getResourceAsStream("ServiceNoCBTF.xml");
		// The placeholder must be replaced before MQPoolBatch.init, or the pool would not point at
		// this server's port.
		xml = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@PORT@", "" + servidor.getPort());
		fichero = escribe(xml);
		MQPoolBatch.init(fichero);
	}

	private static String escribe(String texto) throws Exception {
		File f = File.createTempFile("ServiceNoCBTF", ".xml");
		f.deleteOnExit();
		Files.write(f.toPath(), texto.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@AfterClass
	public static void para() throws Exception {
		MQPoolBatch.destroy();
		servidor.stop();
	}

	@Test
	public void respuestaCorrelacionadaEnLaColaDeRespuesta() throws Exception {
		// A failure on the host thread would not fail the test by itself, so it is stored here and
		// rethrown after join.
		final Throwable[] fallo = new Throwable[1];
		Thread host = new Thread() {
			public void run() {
				try {
					Hashtable env = new Hashtable();
					env.put("hostname", "127.0.0.1");
					env.put("port", new Integer(servidor.getPort()));
					env.put("channel", "SYSTEM.DEF.SVRCONN");
					MQQueueManager qm = new MQQueueManager("QM.NOCBTF", env);
					MQQueue peticiones = qm.accessQueue("HOST.PETICION", MQC.MQOO_INPUT_AS_Q_DEF);
					MQMessage peticion = new MQMessage();
					MQGetMessageOptions gmo = new MQGetMessageOptions();
					gmo.options = MQC.MQGMO_WAIT;
					// The host thread may start before Message puts the request, so it waits up to
					// 5000 ms for it.
					gmo.waitInterval = 5000;
					peticiones.get(peticion, gmo);
					byte[] texto = new byte[peticion.getDataLength()];
					peticion.readFully(texto);
					assertEquals(MQC.MQMT_REQUEST, peticion.messageType);
					assertEquals(MQC.MQPER_PERSISTENT, peticion.persistence);

					// The reply queue is the one the request names, so the test follows whatever
					// the configuration sets.
					MQQueue respuestas = qm.accessQueue(peticion.replyToQueueName, MQC.MQOO_OUTPUT);
					// First a reply to somebody else, then the one correlated with the request.
					MQMessage otra = new MQMessage();
					// This decoy goes first with a different correlation id, so the assertion
					// below fails unless getResponse picks the reply by correlation instead of
					// taking the first message.
					otra.correlationId = "OTRA PETICION".getBytes();
					otra.writeString("no es para ti");
					respuestas.put(otra, new MQPutMessageOptions());
					MQMessage respuesta = new MQMessage();
					respuesta.messageType = MQC.MQMT_REPLY;
					respuesta.format = MQC.MQFMT_STRING;
					respuesta.correlationId = peticion.messageId;
					// For the request text "CONSULTA SALDO 0182" this gives "OK CONSULTA SALDO
					// 0182", the value asserted below.
					respuesta.writeString("OK " + new String(texto, "ISO-8859-1"));
					respuestas.put(respuesta, new MQPutMessageOptions());
					qm.disconnect();
				} catch (Throwable e) {
					fallo[0] = e;
				}
			}
		};
		host.start();
		String respuesta = new Message("HOST", "CONSULTA SALDO 0182").getResponse();
		host.join();
		if (fallo[0] != null)
			throw new AssertionError(fallo[0]);
		assertEquals("OK CONSULTA SALDO 0182", respuesta);
	}

	/** After destroy, init with another file loads that file's groups. */
	@Test
	public void trasDestroyInitLeeElNuevoFichero() throws Exception {
		MQPoolBatch.destroy();
		try {
			// Renames the group HOSTMUDO to OTRO in a copy only; the finally block re-initialises
			// from fichero so later tests still find HOSTMUDO.
			MQPoolBatch.init(escribe(xml.replace("\"HOSTMUDO\"", "\"OTRO\"")));
			assertNotNull(ContextServices.getGroup("OTRO"));
			assertNull(ContextServices.getGroup("HOSTMUDO"));
		} finally {
			MQPoolBatch.destroy();
			MQPoolBatch.init(fichero);
		}
	}

	@Test
	public void sinRespuestaSuperaElTiempoDeEspera() throws Exception {
		long t0 = System.currentTimeMillis();
		try {
			// The constructor itself must throw, because nothing answers the HOSTMUDO group's
			// request.
			new Message("HOSTMUDO", "NADIE CONTESTA");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Se ha superado el tiempo de espera"));
			assertTrue(e.getMessage(), e.getMessage().contains("2033"));
		}
		// At least 500 ms must pass, showing the error came after a real wait.
		assertTrue(System.currentTimeMillis() - t0 >= 500);
	}
}
