// Stand-in for the SOAP web services the OMWebServices operations call (the bank's service endpoints can't be had).
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SOAP endpoint /Eco on loopback (service of WEB-INF/wsdl/Eco.wsdl): answers each Eco request with an
 * EcoResponse whose resultado is "eco:" and the request's texto.
 *
 *     java -cp target/classes host.ServidorSOAP [host:]port
 */
public class ServidorSOAP {
	private final HttpServer servidor;

	public ServidorSOAP(String aDireccion) throws IOException {
		int i = aDireccion.lastIndexOf(':');
		servidor = HttpServer.create(new InetSocketAddress(i < 0 ? "127.0.0.1" : aDireccion.substring(0, i),
				Integer.parseInt(aDireccion.substring(i + 1))), 0);
		servidor.createContext("/Eco", e -> {
			Matcher m = Pattern.compile("texto>([^<]*)<").matcher(new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] r = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ "<e:EcoResponse xmlns:e=\"urn:eco\"><e:resultado>eco:" + (m.find() ? m.group(1) : "")
					+ "</e:resultado></e:EcoResponse></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
			e.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
			e.sendResponseHeaders(200, r.length);
			try (OutputStream out = e.getResponseBody()) {
				out.write(r);
			}
		});
		servidor.start();
	}

	public void para() {
		servidor.stop(0);
	}

	public static void main(String[] args) throws Exception {
		new ServidorSOAP(args[0]);
		System.out.println("ServidorSOAP en " + args[0]);
	}
}
