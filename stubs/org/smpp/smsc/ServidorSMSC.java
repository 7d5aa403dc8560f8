// Stand-in for an SMSC (short message service centre; none can be had here, and the simulator served with OpenSMPP
// answers message ids that are not hexadecimal, as ServicioSMPPTransmiter reads them): a plain SMPP 3.4 server on
// OpenSMPP's own PDU classes. It takes any bind, keeps every submit_sm it receives (and prints it) and answers it with
// the next message id in hexadecimal; enquire_link and unbind are answered, anything else gets generic_nack.
// Start:  java -cp target/classes:<OpenSMPP jar> org.smpp.smsc.ServidorSMSC host port   (see README.md)
package org.smpp.smsc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.smpp.pdu.GenericNack;
import org.smpp.pdu.PDU;
import org.smpp.pdu.Request;
import org.smpp.pdu.Response;
import org.smpp.pdu.SubmitSM;
import org.smpp.pdu.SubmitSMResp;
import org.smpp.pdu.Unbind;

public class ServidorSMSC {

	private final ServerSocket servidor;
	private final List<SubmitSM> recibidos = new CopyOnWriteArrayList<>();
	private int ultimoId = 0;

	public ServidorSMSC(String host, int puerto) throws IOException {
		servidor = new ServerSocket(puerto, 50, InetAddress.getByName(host));
		Thread t = new Thread(() -> {
			while (!servidor.isClosed()) {
				try {
					Socket s = servidor.accept();
					Thread c = new Thread(() -> atiende(s), "SMSC " + s.getPort());
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					// cerrado por para()
				}
			}
		}, "SMSC " + puerto);
		t.setDaemon(true);
		t.start();
	}

	/** Los submit_sm recibidos, en orden de llegada. */
	public List<SubmitSM> getRecibidos() {
		return recibidos;
	}

	public void para() throws IOException {
		servidor.close();
	}

	private synchronized String siguienteId() {
		return Integer.toHexString(++ultimoId).toUpperCase();
	}

	private void atiende(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			boolean abierta = true;
			while (abierta) {
				int longitud = in.readInt();
				byte[] pdu = new byte[longitud];
				ByteBuffer.wrap(pdu).putInt(longitud);
				in.readFully(pdu, 4, longitud - 4);
				PDU peticion;
				Response respuesta;
				try {
					peticion = PDU.createPDU(new org.smpp.util.ByteBuffer(pdu));
					respuesta = peticion.isRequest() ? ((Request) peticion).getResponse() : null;
				} catch (Exception e) {
					peticion = null;
					respuesta = new GenericNack(3, ByteBuffer.wrap(pdu).getInt(12));
				}
				if (peticion instanceof SubmitSM) {
					SubmitSM sms = (SubmitSM) peticion;
					recibidos.add(sms);
					String id = siguienteId();
					((SubmitSMResp) respuesta).setMessageId(id);
					System.out.println("SMSC: submit_sm " + id + " de " + sms.getSourceAddr().getAddress() + " a "
							+ sms.getDestAddr().getAddress() + ": " + sms.getShortMessage());
				}
				abierta = !(peticion instanceof Unbind);
				if (respuesta != null) {
					out.write(respuesta.getData().getBuffer());
					out.flush();
				}
			}
		} catch (Exception e) {
			// conexion cerrada por el cliente
		}
	}

	public static void main(String[] args) throws Exception {
		new ServidorSMSC(args[0], Integer.parseInt(args[1]));
		System.out.println("SMSC escuchando en " + args[0] + ":" + args[1]);
		Thread.currentThread().join();
	}
}
