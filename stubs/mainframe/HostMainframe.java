// Stand-in for the bank's mainframe (the IMS and CICS transactions reached over MQ), which can't be had here: a plain
// host that gets the requests of its queues from the MQ stand-in's queue manager and answers each one from the request.
// Start (after the queue manager):
//   java -cp target/classes mainframe.HostMainframe [host:]port QMGR QUEUE[@ccsid][:n[:header]] [QUEUE...]
// e.g. java -cp target/classes mainframe.HostMainframe 127.0.0.1:1414 QM1 HOST.PETICION:8:00
package mainframe;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Answers every request (message type MQMT_REQUEST) of each of its queues on the request's reply-to queue, with the
 * request's message id as correlation id and the request's format, character set and encoding. The reply is the
 * request's text less its first n characters (the request header), behind the reply header given for the queue
 * ("QUEUE:n:header"; none given: the request comes back as it is). IMS messages (format MQIMS) keep their IIH header and
 * the LLZZ prefix of the data, whose length is set anew; their text is read and written in the message's character set
 * (EBCDIC for the IMS layers), as every other message's. A queue given as "QUEUE@ccsid" gets its replies in that
 * character set, IIH header and LLZZ included (the whole reply as text, as CapaComunicacionesOtmaEbcdic reads it).
 */
public class HostMainframe {

	/** Length of the IMS bridge header (IIH) in front of the LLZZ of IMS messages. */
	static final int LONGITUD_IIH = 84;

	private final String host;
	private final int puerto;
	private final String gestor;
	private final String[] colas;
	private final Vector hilos = new Vector();
	private volatile boolean parado = false;

	public HostMainframe(String host, int puerto, String gestor, String[] colas) {
		this.host = host;
		this.puerto = puerto;
		this.gestor = gestor;
		this.colas = colas;
	}

	/** One listening thread per queue; they connect to the queue manager before this returns. */
	public void arranca() throws MQException {
		for (int i = 0; i < colas.length; i++) {
			String[] regla = colas[i].split(":", 3);
			String[] nombre = regla[0].split("@", 2);
			final int ccsid = nombre.length > 1 ? Integer.parseInt(nombre[1]) : 0;
			final MQQueueManager qm = conecta();
			final MQQueue cola = qm.accessQueue(nombre[0], MQC.MQOO_INPUT_AS_Q_DEF);
			final int saltar = regla.length > 1 ? Integer.parseInt(regla[1]) : 0;
			final String cabecera = regla.length > 2 ? regla[2] : "";
			Thread hilo = new Thread("HostMainframe " + regla[0]) {
				public void run() {
					atiende(qm, cola, saltar, cabecera, ccsid);
				}
			};
			hilo.setDaemon(true);
			hilos.addElement(hilo);
			hilo.start();
		}
	}

	/** Stops listening and disconnects. */
	public void para() throws InterruptedException {
		parado = true;
		for (int i = 0; i < hilos.size(); i++)
			((Thread) hilos.elementAt(i)).join();
		hilos.removeAllElements();
	}

	private MQQueueManager conecta() throws MQException {
		Hashtable env = new Hashtable();
		env.put("hostname", host);
		env.put("port", Integer.valueOf(puerto));
		env.put("channel", "SYSTEM.DEF.SVRCONN");
		return new MQQueueManager(gestor, env);
	}

	private void atiende(MQQueueManager qm, MQQueue cola, int saltar, String cabecera, int ccsid) {
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		gmo.options = MQC.MQGMO_WAIT;
		gmo.waitInterval = 200;
		try {
			while (!parado) {
				MQMessage peticion = new MQMessage();
				try {
					cola.get(peticion, gmo);
				} catch (MQException e) {
					if (e.reasonCode == MQException.MQRC_NO_MSG_AVAILABLE)
						continue;
					throw e;
				}
				if (peticion.messageType == MQC.MQMT_REQUEST)
					responde(qm, peticion, saltar, cabecera, ccsid);
			}
		} catch (Exception e) {
			if (!parado)
				System.err.println("HostMainframe " + cola.name + ": " + e);
		} finally {
			try {
				qm.disconnect();
			} catch (MQException e) {
				// already gone
			}
		}
	}

	private static void responde(MQQueueManager qm, MQMessage peticion, int saltar, String cabecera, int ccsid) throws Exception {
		MQMessage respuesta = new MQMessage();
		respuesta.messageType = MQC.MQMT_REPLY;
		respuesta.correlationId = peticion.messageId;
		respuesta.format = peticion.format;
		respuesta.characterSet = peticion.characterSet;
		respuesta.encoding = peticion.encoding;
		boolean ims = peticion.format != null && peticion.format.startsWith("MQIMS");
		if (ims) {
			byte[] iih = new byte[LONGITUD_IIH];
			peticion.readFully(iih);
			peticion.readFully(new byte[4]);
			respuesta.write(iih);
		}
		String texto = peticion.readStringOfByteLength(peticion.getDataLength());
		texto = cabecera + texto.substring(Math.min(saltar, texto.length()));
		// the host ends its reply with 0x9F where the request ended with 0xFF (the CICS layers cut the reply there)
		if (texto.endsWith("\u00ff"))
			texto = texto.substring(0, texto.length() - 1) + '\u009f';
		if (ims) {
			MQMessage datos = new MQMessage();
			datos.characterSet = peticion.characterSet;
			datos.writeString(texto);
			respuesta.writeInt2(4 + datos.getMessageLength());
			respuesta.writeInt2(0);
		}
		respuesta.writeString(texto);
		if (ccsid != 0) {
			respuesta.seek(0);
			String todo = respuesta.readStringOfByteLength(respuesta.getMessageLength());
			respuesta.clearMessage();
			respuesta.characterSet = ccsid;
			respuesta.writeString(todo);
		}
		MQQueue destino = qm.accessQueue(peticion.replyToQueueName, MQC.MQOO_OUTPUT);
		try {
			destino.put(respuesta, new MQPutMessageOptions());
		} finally {
			destino.close();
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: HostMainframe [host:]port QMGR QUEUE[@ccsid][:n[:header]] [QUEUE...]");
			System.exit(2);
		}
		int c = args[0].lastIndexOf(':');
		String[] colas = new String[args.length - 2];
		System.arraycopy(args, 2, colas, 0, colas.length);
		new HostMainframe(c < 0 ? "127.0.0.1" : args[0].substring(0, c), Integer.parseInt(args[0].substring(c + 1)), args[1],
				colas).arranca();
		System.out.println("HostMainframe answering " + java.util.Arrays.asList(colas) + " of " + args[1] + " on " + args[0]);
		Thread.currentThread().join();
	}
}
