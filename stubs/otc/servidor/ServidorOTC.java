// Stand-in for the one-time-code (OTC) authentication server (SOAP over HTTP, can't be had), for the client
// com.meltenix.ii.sf.token.token: generateOTCRequest makes an 8-digit code for the request's user, keeps it and
// answers it in generateOTCResponse; validateOTCRequest answers OK in the response header when the request's otc is
// the code kept for that user (which is then used up), INVALID_OTC otherwise.
// Run: java otc.servidor.ServidorOTC [host:]port      (the endpoint URL is http://host:port/ with any path)
package otc.servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ServidorOTC {

	private static final String NS = "http://ws.veritran.net/vtAuthServer";
	private static final String SOBRE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:n=\"" + NS + "/types\">";

	private final HttpServer servidor;
	private final Hashtable codigos = new Hashtable();
	private final SecureRandom azar = new SecureRandom();

	// port 0 takes a free port (see getPort).
	public ServidorOTC(String host, int port) throws java.io.IOException {
		servidor = HttpServer.create(new InetSocketAddress(host, port), 0);
		servidor.createContext("/", this::atender);
	}

	public void start() {
		servidor.start();
	}

	public void stop() {
		servidor.stop(0);
	}

	public int getPort() {
		return servidor.getAddress().getPort();
	}

	private static String texto(Document d, String nombre) {
		NodeList l = d.getElementsByTagNameNS("*", nombre);
		return l.getLength() == 0 ? null : l.item(0).getTextContent();
	}

	private void atender(HttpExchange e) throws java.io.IOException {
		String respuesta;
		int estado = 200;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document d = f.newDocumentBuilder().parse(e.getRequestBody());
			String usuario = texto(d, "user");
			if (d.getElementsByTagNameNS(NS, "generateOTCRequest").getLength() > 0 && usuario != null) {
				String codigo = String.format("%08d", azar.nextInt(100000000));
				codigos.put(usuario, codigo);
				respuesta = SOBRE + "<soapenv:Body><n:generateOTCResponse><otc>" + codigo
						+ "</otc></n:generateOTCResponse></soapenv:Body></soapenv:Envelope>";
			} else if (d.getElementsByTagNameNS(NS, "validateOTCRequest").getLength() > 0 && usuario != null) {
				String otc = texto(d, "otc");
				boolean valido = otc != null && otc.equals(codigos.get(usuario));
				if (valido)
					codigos.remove(usuario);
				respuesta = SOBRE + "<soapenv:Header><n:vtAuthServerResponseHeader><result><status>"
						+ (valido ? "OK" : "INVALID_OTC") + "</status></result></n:vtAuthServerResponseHeader></soapenv:Header>"
						+ "<soapenv:Body><n:validateOTCResponse/></soapenv:Body></soapenv:Envelope>";
			} else {
				throw new Exception("no generateOTCRequest or validateOTCRequest with a user");
			}
		} catch (Exception ex) {
			estado = 500;
			respuesta = SOBRE + "<soapenv:Body><soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
					+ ex.getMessage() + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
		}
		byte[] b = respuesta.getBytes("UTF-8");
		e.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		e.sendResponseHeaders(estado, b.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(b);
		}
	}

	public static void main(String[] args) throws Exception {
		String[] hp = args[0].split(":");
		ServidorOTC s = hp.length == 2 ? new ServidorOTC(hp[0], Integer.parseInt(hp[1])) : new ServidorOTC("127.0.0.1", Integer.parseInt(hp[0]));
		s.start();
		System.out.println("Servidor OTC en http://" + s.servidor.getAddress().getHostString() + ":" + s.getPort() + "/");
	}
}
