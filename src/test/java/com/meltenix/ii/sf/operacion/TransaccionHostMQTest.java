package com.meltenix.ii.sf.operacion;

import static org.junit.Assert.assertTrue;

import static com.meltenix.ii.sf.AplicacionWebPruebas.get;

import com.meltenix.ii.sf.AplicacionWebPruebas;

import mainframe.HostMainframe;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The host transaction TXMQ0001 of the process pr_consultaHost, run from the browser through web.xml: the queue manager
 * QM1 on 127.0.0.1:1414 (services.xml) and the host stand-in answering HOST.PETICION, as the README starts them.
 */
public class TransaccionHostMQTest {

	private static HostMainframe host;

	@BeforeClass
	public static void arranca() throws Exception {
		AplicacionWebPruebas.arranca("HOST.PETICION", "HOST.RESPUESTA");
		// The host answers requests on HOST.PETICION; it is stopped halfway through the test.
		host = new HostMainframe("127.0.0.1", 1414, "QM1", new String[] { "HOST.PETICION:0:00" });
		host.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		if (host != null)
			host.para();
		AplicacionWebPruebas.para();
	}

	/** The page shows the reply of the host (its header, then the data sent); with the host stopped, the error page. */
	@Test
	public void laPaginaMuestraLaRespuestaDelHostYSinHostElError() throws Exception {
		// The same holder is passed to both requests, so the second one, sent to
		// OperacionCBTFServlet, continues the session the logon opened.
		String[] sesion = new String[1];

		String pagina = get("/LogonAnonimoServlet?proceso=pr_consultaHost&operacion=op_consultaHost&cliente=ANA&importe=125.50", sesion);

		assertTrue(pagina, pagina.contains("<td id=\"CodRetorno\">00</td>"));
		assertTrue(pagina, pagina.contains("<td id=\"CodTransaccion\">TXMQ0001</td>"));
		assertTrue(pagina, pagina.contains("<td id=\"cliente\">ANA</td>"));
		assertTrue(pagina, pagina.contains("<td id=\"importe\">125.50</td>"));

		host.para();
		// Cleared so that para does not stop the host a second time.
		host = null;
		// With no host answering, the same operation must end on the error page.
		pagina = get("/OperacionCBTFServlet?proceso=pr_consultaHost&operacion=op_consultaHost&cliente=LUIS&importe=7", sesion);

		assertTrue(pagina, pagina.contains("<title>Error</title>"));
		assertTrue(pagina, pagina.contains("El host no ha respondido a tiempo."));
	}
}
