// Stand-in for the bank's TCP transaction host (the mainframe front end reached by CapaComunicacionesTCP), which can't be had.
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Plain TCP host on loopback: for each connection it reads the request (header "IdTx#" and the
 * transaction data, until the client stops sending), answers with the return code "00#" followed by
 * the transaction data of the request, and closes the connection (the end of the reply for
 * TCPService.receive). A request without a header is answered "99#".
 *
 *     java -cp target/classes host.ServidorHostTCP [host:]port [[host:]port ...]
 */
public class ServidorHostTCP implements Runnable {
	private final ServerSocket servidor;
	private final Thread hilo;

	public ServidorHostTCP(String aDireccion) throws IOException {
		int i = aDireccion.lastIndexOf(':');
		servidor = new ServerSocket(Integer.parseInt(aDireccion.substring(i + 1)), 50,
				InetAddress.getByName(i < 0 ? "127.0.0.1" : aDireccion.substring(0, i)));
		hilo = new Thread(this, "ServidorHostTCP");
		hilo.setDaemon(true);
		hilo.start();
	}

	public void run() {
		while (!servidor.isClosed()) {
			try (Socket s = servidor.accept()) {
				String peticion = lee(s);
				int fin = peticion.indexOf('#');
				String respuesta = fin < 0 ? "99#" : "00#" + peticion.substring(fin + 1);
				s.getOutputStream().write(respuesta.getBytes("ISO-8859-1"));
				s.getOutputStream().flush();
			} catch (IOException e) {
				// connection lost or server closed
			}
		}
	}

	/** Everything the client sends until it has been silent for 200 ms after the first bytes. */
	private static String lee(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		s.setSoTimeout(10000);
		try {
			for (int n; (n = in.read(buffer)) > 0;) {
				b.write(buffer, 0, n);
				s.setSoTimeout(200);
			}
		} catch (SocketTimeoutException e) {
			// end of the request
		}
		return b.toString("ISO-8859-1");
	}

	/** Closes the port once the thread that accepts on it has ended. */
	public void para() throws IOException, InterruptedException {
		servidor.close();
		hilo.join();
	}

	public static void main(String[] args) throws Exception {
		for (int i = 0; i < args.length; i++) {
			new ServidorHostTCP(args[i]);
			System.out.println("ServidorHostTCP en " + args[i]);
		}
		Thread.currentThread().join();
	}
}
