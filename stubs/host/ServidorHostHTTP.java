// Stand-in for the bank's HTTP(S) transaction hosts (ISI, LiveLink, the lottery gateway and the HTTP front ends reached by the HTTP communication layers), which can't be had.
package host;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Plain HTTP/1.0 host on loopback (HTTPS with a PKCS#12 key store): reads the request (request
 * line and header lines ended by LF or CRLF, then Content-Length bytes of body), takes its data (the
 * body, else the query after '?', URL-decoded) and answers from it, closing the connection:
 * <ul>
 * <li>data holding &lt;EntradaOperacion&gt; (ISI, LiveLink): the XML document
 * &lt;SalidaOperacion&gt; with what followed that tag (up to &lt;/EntradaOperacion&gt;);</li>
 * <li>data starting with &lt;MENSAJE_LAE_SEB (lottery gateway): "00000" and the data;</li>
 * <li>other data: "00#" and the data.</li>
 * </ul>
 *
 *     java -cp target/classes host.ServidorHostHTTP [host:]port [keystore.p12 password]
 */
public class ServidorHostHTTP implements Runnable {
	private final ServerSocket servidor;
	private final Thread hilo;

	public ServidorHostHTTP(String aDireccion, String aAlmacen, String aClave) throws Exception {
		int i = aDireccion.lastIndexOf(':');
		int puerto = Integer.parseInt(aDireccion.substring(i + 1));
		InetAddress ip = InetAddress.getByName(i < 0 ? "127.0.0.1" : aDireccion.substring(0, i));
		if (aAlmacen == null) {
			servidor = new ServerSocket(puerto, 50, ip);
		} else {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(aAlmacen)) {
				ks.load(in, aClave.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, aClave.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			servidor = ssl.getServerSocketFactory().createServerSocket(puerto, 50, ip);
		}
		hilo = new Thread(this, "ServidorHostHTTP-" + puerto);
		hilo.setDaemon(true);
		hilo.start();
	}

	public void run() {
		while (!servidor.isClosed()) {
			try (Socket s = servidor.accept()) {
				s.setSoTimeout(10000);
				byte[] cuerpo = responde(lee(s.getInputStream())).getBytes("ISO-8859-1");
				s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + cuerpo.length
						+ "\r\n\r\n").getBytes("ISO-8859-1"));
				s.getOutputStream().write(cuerpo);
				s.getOutputStream().flush();
			} catch (IOException e) {
				// connection lost, handshake refused or server closed
			}
		}
	}

	/** The request's data: its body, else the query of its request line, URL-decoded. */
	private static String lee(InputStream in) throws IOException {
		String peticion = linea(in);
		int longitud = 0;
		for (String cabecera = linea(in); cabecera.length() > 0; cabecera = linea(in))
			if (cabecera.toLowerCase().startsWith("content-length:"))
				longitud = Integer.parseInt(cabecera.substring(15).trim());
		String datos;
		if (longitud > 0) {
			byte[] b = in.readNBytes(longitud);
			datos = new String(b, "ISO-8859-1");
		} else {
			String[] partes = peticion.split(" ");
			String uri = partes.length > 1 ? partes[1] : "";
			datos = uri.indexOf('?') < 0 ? "" : uri.substring(uri.indexOf('?') + 1);
		}
		return URLDecoder.decode(datos.trim(), "ISO-8859-1");
	}

	private static String linea(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
			if (c != '\r')
				b.write(c);
		return b.toString("ISO-8859-1");
	}

	private static String responde(String datos) {
		int i = datos.indexOf("<EntradaOperacion>");
		if (i >= 0) {
			String contenido = datos.substring(i + "<EntradaOperacion>".length());
			int fin = contenido.indexOf("</EntradaOperacion>");
			return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><SalidaOperacion>"
					+ (fin < 0 ? contenido : contenido.substring(0, fin)) + "</SalidaOperacion>";
		}
		if (datos.startsWith("<MENSAJE_LAE_SEB"))
			return "00000" + datos;
		return "00#" + datos;
	}

	/** Closes the port once the thread that accepts on it has ended. */
	public void para() throws IOException, InterruptedException {
		servidor.close();
		hilo.join();
	}

	public static void main(String[] args) throws Exception {
		new ServidorHostHTTP(args[0], args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
		System.out.println("ServidorHostHTTP en " + args[0]);
		Thread.currentThread().join();
	}
}
