// Stand-in for the bank's SegLog signing server (it can't be had here): a plain JMS consumer of the SegLog request
// queue on the ActiveMQ broker. Each request is a record of fields ended by '|' whose last field is the place of the
// signature; the answer, sent to the request's JMSReplyTo with the request's JMSMessageID as JMSCorrelationID, is the
// same record with that field holding the signature (SHA256withRSA, Base64) of the text before it. The key pair is
// made at start (getClavePublica verifies).
// Start:  java -cp target/classes:<ActiveMQ client jars> seglog.FirmanteSegLog tcp://127.0.0.1:61616 SEGLOG.PETICION
package seglog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

public class FirmanteSegLog {

	private final KeyPair claves;
	private final Connection conexion;

	public FirmanteSegLog(String urlBroker, String cola) throws Exception {
		KeyPairGenerator generador = KeyPairGenerator.getInstance("RSA");
		generador.initialize(2048);
		claves = generador.generateKeyPair();
		conexion = new ActiveMQConnectionFactory(urlBroker).createConnection();
		Session sesion = conexion.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageProducer respuestas = sesion.createProducer(null);
		sesion.createConsumer(sesion.createQueue(cola)).setMessageListener(peticion -> {
			try {
				TextMessage respuesta = sesion.createTextMessage(firma(((TextMessage) peticion).getText()));
				respuesta.setJMSCorrelationID(peticion.getJMSMessageID());
				respuestas.send(peticion.getJMSReplyTo(), respuesta);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		conexion.start();
	}

	/** El registro con su ultimo campo sustituido por la firma del texto anterior. */
	String firma(String registro) throws Exception {
		int fin = registro.endsWith("|") ? registro.length() - 1 : registro.length();
		String firmado = registro.substring(0, registro.lastIndexOf('|', fin - 1) + 1);
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(claves.getPrivate());
		s.update(firmado.getBytes("UTF-8"));
		return firmado + Base64.getEncoder().encodeToString(s.sign()) + "|";
	}

	public PublicKey getClavePublica() {
		return claves.getPublic();
	}

	public void para() throws JMSException {
		conexion.close();
	}

	public static void main(String[] args) throws Exception {
		new FirmanteSegLog(args[0], args[1]);
		System.out.println("Firmante SegLog: " + args[1] + " en " + args[0]);
		Thread.currentThread().join();
	}
}
