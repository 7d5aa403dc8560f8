/*
 * Drives the embedded web application's listener servlets over HTTP, starting it once before the
 * class and stopping it after. Plain and header-block messages go out as a form-encoded xmlString
 * field through xmlString, and SOAP messages go out inside an envelope through soap. Both use the
 * shared peticion helper and get the response body back as text. Expected replies contain the time
 * sent and today's date, which hoy builds in the same day/month/year form.
 */
package com.meltenix.ii.sf.listenerhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.meltenix.ii.sf.AplicacionWebPruebas.peticion;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.meltenix.ii.sf.AplicacionWebPruebas;

/**
 * The HTTP/SOAP listener as web.xml maps it with each header parser (ListenerServlet: 31-character header,
 * ListenerServletNotarios: XML header block, ListenerServletSoap: first element of the SOAP Body) on the embedded web
 * application: the OMs of omdata.xml answer through their views.
 */
public class ListenerHttpTest {

	/**
	 * Placed right after the 7-character CodOm in every /ListenerServlet and /ListenerServletHttps
	 * message.
	 */
	private static final String CABECERA = "|01|02|0001|F|000000001|";

	@BeforeClass
	public static void arranca() throws Exception {
		AplicacionWebPruebas.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		AplicacionWebPruebas.para();
	}

	/**
	 * The whole message becomes the single form field xmlString, URL-encoded as UTF-8 so that '<',
	 * '|' and '=' survive the form body; cabeceras adds HTTP request headers, and null sends none.
	 */
	private static String xmlString(String ruta, String xml, Map<String, String> cabeceras) throws Exception {
		return peticion("POST", ruta, "application/x-www-form-urlencoded", "xmlString=" + URLEncoder.encode(xml, "UTF-8"),
				cabeceras, null);
	}

	/**
	 * The operation element goes directly inside soapenv:Body because the SOAP listener takes its
	 * operation from the first element found there.
	 */
	private static String soap(String cuerpo) throws Exception {
		return peticion("POST", "/ListenerServletSoap", "application/soap+xml; charset=UTF-8", "<soapenv:Envelope xmlns:soapenv="
				+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + cuerpo + "</soapenv:Body></soapenv:Envelope>",
				null, null);
	}

	private static String chequeo(String hora) {
		return "<Entrada_Chequeo><TimePAM>" + hora + "</TimePAM></Entrada_Chequeo>";
	}

	private static String hoy() {
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}

	@Test
	public void cabeceraFijaEjecutaLaOmDeSuCodOmYResponde() throws Exception {
		// The reply repeats the TimePAM sent, then today's date, each followed by '|'.
		String respuesta = xmlString("/ListenerServlet", "CHEQXML" + CABECERA + chequeo("10:15:00"), null);
		assertTrue(respuesta, respuesta.contains("<respuesta om=\"om_chequeo\">10:15:00|" + hoy() + "|"));
		// A second call with another time shows that each reply is built from its own request.
		respuesta = xmlString("/ListenerServlet", "CHEQXML" + CABECERA + chequeo("23:59:59"), null);
		assertTrue(respuesta, respuesta.contains("<respuesta om=\"om_chequeo\">23:59:59|"));

		// CodOm sin entrada en omdata.xml: sin respuesta; datos que el formato no lee: vista de error
		assertEquals("", xmlString("/ListenerServlet", "NOEXIST" + CABECERA + chequeo("10:15:00"), null));
		// The element is present but has no TimePAM, so the CodOm is found but the format finds no
		// data to read.
		respuesta = xmlString("/ListenerServlet", "CHEQXML" + CABECERA + "<Entrada_Chequeo/>", null);
		assertTrue(respuesta, respuesta.contains("<error om=\"om_chequeo\">"));
	}

	/** generico: the generic servlet, which with webservice=si writes the OM's output raw; https_check=SI takes only HTTPS. */
	@Test
	public void genericoConWebserviceRespondeSinVistaYHttpsCheckRechazaHttp() throws Exception {
		Map<String, String> cabeceras = new HashMap<String, String>();
		cabeceras.put("generico", "si");
		cabeceras.put("webservice", "si");
		String respuesta = xmlString("/ListenerServlet", "CHEQXML" + CABECERA + chequeo("11:00:00"), cabeceras);
		// startsWith, not contains: with webservice the OM's output is the very start of the body,
		// with no respuesta element around it.
		assertTrue(respuesta, respuesta.startsWith("11:00:00|" + hoy() + "|"));
		// Only webservice is dropped; generico stays, and the view wrapper comes back.
		cabeceras.remove("webservice");
		respuesta = xmlString("/ListenerServlet", "CHEQXML" + CABECERA + chequeo("11:00:01"), cabeceras);
		assertTrue(respuesta, respuesta.contains("<respuesta om=\"om_chequeo\">11:00:01|"));

		// The body is ignored, because the status of this plain-HTTP request is read from
		// AplicacionWebPruebas.estado, so that check must come right after this call.
		xmlString("/ListenerServletHttps", "CHEQXML" + CABECERA + chequeo("11:00:02"), null);
		assertEquals(403, AplicacionWebPruebas.estado);
	}

	@Test
	public void notariosTomaLaOperacionDelBloqueDeCabecera() throws Exception {
		// %s receives the CodOm of each call.
		String cabecera = "<CabeceraNotario CodCanal=\"01\" CodMedio=\"02\" CodServicio=\"0001\" TipoCliente=\"F\" IdCliente=\"1\">"
				+ "<CodOm>%s</CodOm></CabeceraNotario>";
		String respuesta = xmlString("/ListenerServletNotarios", "<Notario>" + String.format(cabecera, "CHEQXML")
				+ chequeo("08:00:00") + "</Notario>", null);
		assertTrue(respuesta, respuesta.contains("<respuesta om=\"om_chequeo\">08:00:00|" + hoy() + "|"));
		// Header block after the data and CodOm padded with spaces: the test expects the block to
		// be found anywhere in Notario and the code to be trimmed.
		respuesta = xmlString("/ListenerServletNotarios", "<Notario>" + chequeo("09:30:00") + String.format(cabecera, " CHEQXML ")
				+ "</Notario>", null);
		assertTrue(respuesta, respuesta.contains("<respuesta om=\"om_chequeo\">09:30:00|"));

		assertEquals("", xmlString("/ListenerServletNotarios", "<Notario>" + String.format(cabecera, "NOEXIST")
				+ chequeo("08:00:00") + "</Notario>", null));
	}

	@Test
	public void soapEjecutaLaOmDelPrimerElementoDelBody() throws Exception {
		// The leading XML comment must be skipped, so Chequeo counts as the first element.
		String respuesta = soap("<!-- chequeo --><Chequeo><TimePAM>12:45:00</TimePAM></Chequeo>");
		assertTrue(respuesta, respuesta.contains("<soapenv:Body><respuesta om=\"om_chequeo\">12:45:00|" + hoy() + "|"));
		respuesta = soap("<ChequeoMO><MovilOrigen>600111222</MovilOrigen></ChequeoMO>");
		assertTrue(respuesta, respuesta.contains("<respuesta om=\"om_chequeo_mo\">600111222|Cliente BBVA1 OK|</respuesta>"));

		assertEquals("", soap("<Consulta><TimePAM>12:45:00</TimePAM></Consulta>"));
	}
}
