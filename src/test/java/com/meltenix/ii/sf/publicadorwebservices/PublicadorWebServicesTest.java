/*
 * Runs a small subclass of the publishing base class inside the started test application, and
 * feeds the JAX-RPC handler a SOAP message context built from dynamic proxies. The subclass turns
 * an operation name and a time into an XML input for ejecutarOperacion. The handler is then
 * checked through its static getters after one handleRequest call. Start and stop are class-level,
 * so both tests share one running application.
 */
package com.meltenix.ii.sf.publicadorwebservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.rpc.handler.soap.SOAPMessageContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.meltenix.ii.sf.AplicacionWebPruebas;

/**
 * A web-service implementation as the generated ones are (a subclass of PublicadorWebServices) running the OMs of
 * omdata.xml in the started application, and the JAX-RPC handler that records where the first request came in.
 */
public class PublicadorWebServicesTest {

	/** The implementation of a published "Chequeo" service. */
	static class ChequeoWebService extends PublicadorWebServices {
		/**
		 * The input document is built by plain string concatenation, so hora goes into TimePAM
		 * exactly as given, with no escaping.
		 */
		String chequeo(String operacion, String hora) {
			return ejecutarOperacion(operacion, "<Entrada_Chequeo><TimePAM>" + hora + "</TimePAM></Entrada_Chequeo>");
		}
	}

	@BeforeClass
	public static void arranca() throws Exception {
		AplicacionWebPruebas.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		AplicacionWebPruebas.para();
	}

	@Test
	public void ejecutarOperacionRespondeLaSalidaDeLaOmOUnError() throws Exception {
		ChequeoWebService servicio = new ChequeoWebService();
		// conLaAplicacion wraps the call because ejecutarOperacion runs the operation against the
		// application's state. For CHEQXML the answer begins with the given time and then today's
		// date as dd/MM/yyyy, each followed by a pipe, as in "07:45:00|<today>|".
		String respuesta = AplicacionWebPruebas.conLaAplicacion(() -> servicio.chequeo("CHEQXML", "07:45:00"));
		assertTrue(respuesta, respuesta.startsWith("07:45:00|" + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + "|"));
		// After the call, the response context of the same instance holds DatePAM with the value
		// that was sent as TimePAM.
		assertEquals("07:45:00", servicio.getDatoContextoRespuesta("DatePAM"));

		// The same instance is reused: an undefined operation does not throw, and the failure
		// comes back as text starting with an error element.
		respuesta = AplicacionWebPruebas.conLaAplicacion(() -> servicio.chequeo("NOEXIST", "07:45:00"));
		assertTrue(respuesta, respuesta.startsWith("<error>La operaci\u00f3n NOEXIST no ha sido definida"));
	}

	@Test
	public void elHandlerGuardaHostPuertoYProtocoloDeLaPrimeraPeticion() throws Exception {
		// The request proxy answers only these four method names; every other method gets null.
		// The nested session proxy returns null for every call.
		HttpServletRequest peticion = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, metodo, args) -> {
					switch (metodo.getName()) {
					case "getServerName": return "abad.local";
					case "getServerPort": return 9443;
					// getScheme is not answered here, so the "https" asserted below has to match
					// the scheme of this URL.
					case "getRequestURL": return new StringBuffer("https://abad.local:9443/services/Chequeo");
					case "getSession": return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class },
							(s, m, a) -> null);
					default: return null;
					}
				});
		SOAPMessageContext mensaje = (SOAPMessageContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { SOAPMessageContext.class },
				(p, metodo, args) -> "transport.http.servletRequest".equals(args[0]) ? peticion : null);
		// A true result lets the handler chain go on; host, port and protocol are then read
		// through static getters, with no handler instance needed.
		assertTrue(new WebservicesHandler().handleRequest(mensaje));
		assertEquals("abad.local", WebservicesHandler.getHost());
		assertEquals(9443, WebservicesHandler.getPuerto());
		assertEquals("https", WebservicesHandler.getProtocolo());
	}
}
