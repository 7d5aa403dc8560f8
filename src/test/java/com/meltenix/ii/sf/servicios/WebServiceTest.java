/*
 * Starts a JDK HttpServer on a free port whose /Eco handler records the SOAPAction header and the
 * request body, and answers a fixed SOAP envelope echoing the texto value. The WebService is
 * configured from the folder of Eco.wsdl and pointed at that server. ejecutar must return 0, send
 * the expected action and operation element, and expose the echoed resultado in its output
 * context.
 */
package com.meltenix.ii.sf.servicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** SOAP call through WebService and the CORE SOAP client (SAAJ) to an echo endpoint on 127.0.0.1. */
public class WebServiceTest {

	@Test
	public void invocaEco() throws Exception {
		// dse.xml is read from the same folder as the WSDL; that folder also goes to the ruta
		// attribute.
		File carpeta = new File(WebServiceTest.class.getResource("/dse/webservices/Eco.wsdl").toURI()).getParentFile();
		Settings.reset(new File(carpeta, "dse.xml").getPath());
		// Two slots filled by the server thread (action, body) and read after ejecutar returns.
		final String[] peticion = new String[2];
		// Port 0 lets the system choose a free port, which is read back in setURL; backlog 0 takes
		// the default.
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/Eco", ex -> {
			peticion[0] = ex.getRequestHeaders().getFirst("SOAPAction");
			peticion[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The pattern captures the text after "texto>" up to the next "<", so a prefixed or
			// unprefixed element both match; with no match the answer is just "eco:".
			Matcher m = Pattern.compile("texto>([^<]*)<").matcher(peticion[1]);
			byte[] r = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ "<e:EcoResponse xmlns:e=\"urn:eco\"><e:resultado>eco:" + (m.find() ? m.group(1) : "")
					+ "</e:resultado></e:EcoResponse></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
			// The body length is known in advance, so the response is sent with a fixed length.
			ex.sendResponseHeaders(200, r.length);
			ex.getResponseBody().write(r);
			ex.close();
		});
		srv.start();
		try {
			Tag t = new Tag("webService");
			t.addAttribute(new TagAttribute("ruta", carpeta.getPath() + File.separator));
			WebService ws = new WebService();
			ws.initializeFrom(t);
			ws.setURL("http://127.0.0.1:" + srv.getAddress().getPort() + "/Eco");
			ws.setConectorWeb(" , , , , , ");
			ws.setParametrosSSL("http", "", "");
			ws.setParametrosSeguridad(0, 0, null, null, null, null);
			HashMap entrada = new HashMap();
			entrada.put("OPERACION", "Eco");
			entrada.put("texto", "hola");
			ws.setContextoEntrada(entrada);
			assertEquals(0, ws.ejecutar());
			// The action arrives wrapped in double quotes, including the quote characters
			// themselves.
			assertEquals("\"urn:eco#Eco\"", peticion[0]);
			assertTrue(peticion[1], peticion[1].contains(":Eco xmlns"));
			// The output context is a KeyedCollection whose resultado field holds the response
			// element text.
			assertEquals("eco:hola", ((KeyedCollection) ws.getContextoSalida()).getValueAt("resultado"));
		} finally {
			// Stopping in finally, with no delay, releases the port even when an assertion fails.
			srv.stop(0);
		}
	}
}
