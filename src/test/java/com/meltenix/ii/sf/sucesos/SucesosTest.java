package com.meltenix.ii.sf.sucesos;

import static com.meltenix.ii.sf.AplicacionWebPruebas.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.dse.base.Settings;
import com.ibm.mq.MQC;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.server.QueueManagerServer;
import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.meltenix.ii.sf.sucesos.xml.SucesoXmlJDOM;
import com.meltenix.ii.sf.sucesos.xml.SucesoXmlTexto;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Business events of the started program to the event queue SUCESOS.EVENTOS of the MQ stand-in (pool PoolMQSucesos). */
public class SucesosTest {

	/**
	 * Static so that the stop test can replace it by calling arrancaGestor again, and para then
	 * stops whichever instance is current.
	 */
	private static QueueManagerServer gestor;

	@BeforeClass
	public static void arranca() throws Exception {
		// The queue manager comes up before the application, so the application starts with the
		// queue already reachable.
		arrancaGestor();
		AplicacionWebPruebas.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		// The application stops before the queue manager it sends to.
		AplicacionWebPruebas.para();
		gestor.stop();
	}

	private static void arrancaGestor() throws Exception {
		gestor = new QueueManagerServer("127.0.0.1", 1414);
		gestor.defineQueueManager("QM1", new String[] { "SUCESOS.EVENTOS" });
		gestor.start();
	}

	/** The next event on the queue (waiting up to 5 s). */
	private static String suceso() throws Exception {
		// MQEnvironment fields are static and shared by every MQ client connection in the JVM, so
		// they are set again on each read.
		MQEnvironment.hostname = "127.0.0.1";
		MQEnvironment.port = 1414;
		MQEnvironment.channel = "SYSTEM.DEF.SVRCONN";
		MQQueueManager qm = new MQQueueManager("QM1");
		try {
			MQQueue q = qm.accessQueue("SUCESOS.EVENTOS", MQC.MQOO_INPUT_AS_Q_DEF);
			MQGetMessageOptions gmo = new MQGetMessageOptions();
			// With MQGMO_WAIT and a 5000 ms interval, the get blocks until a message arrives; if
			// none comes in time the get throws and the calling test fails.
			gmo.options = MQC.MQGMO_WAIT;
			gmo.waitInterval = 5000;
			MQMessage m = new MQMessage();
			q.get(m, gmo);
			q.close();
			byte[] b = new byte[m.getDataLength()];
			m.readFully(b);
			// ISO-8859-1 maps each byte to one char, so no byte sequence is rejected while
			// decoding.
			return new String(b, "ISO-8859-1");
		} finally {
			qm.disconnect();
		}
	}

	private static String chequeo(String hora, String[] sesion) throws Exception {
		// The one-element array goes to get with the path; tests that pass separate arrays expect
		// separate sessions in the events.
		return get("/LogonAnonimoServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=" + hora, sesion);
	}

	/** Whether the journal's R file gets the text within 5 s (the journal is written by its own thread). */
	private static boolean diarioR(String texto) throws Exception {
		// 50 tries with a 100 ms sleep give the 5 s limit; the file name is today's date as
		// yyyyMMdd plus R.txt, for example 20240315R.txt.
		for (int i = 0; i < 50; i++) {
			if (new String(Files.readAllBytes(Paths.get("target/diario/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "R.txt")),
					"UTF-8").contains(texto))
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	/** The health-check OP names its event "sucesoChequeo" (opChequeoData): header from the session, detail from the input. */
	@Test
	public void laOpDelChequeoLanzaSuSucesoConLaSesionYLaEntrada() throws Exception {
		String[] s1 = new String[1], s2 = new String[1];
		chequeo("10:15:00", s1);
		// Each check is read straight after its request, so x1 and x2 pair with 10:15:00 and
		// 11:30:00.
		String x1 = suceso();
		chequeo("11:30:00", s2);
		String x2 = suceso();

		assertTrue(x1, x1.contains("<tipoSuceso>sucesoChequeo</tipoSuceso>") && x1.contains("<aplicacion>ABAD</aplicacion>"));
		assertTrue(x1, x1.contains("<detalle><horaPam>10:15:00</horaPam></detalle>"));
		assertTrue(x2, x2.contains("<detalle><horaPam>11:30:00</horaPam></detalle>"));
		// The (?s) flag lets .* cross line breaks, and the whole text is replaced by the first
		// sesion element's content; the next assertion rejects an empty value or one equal to the
		// second event's.
		String sesion1 = x1.replaceAll("(?s).*<sesion>(.*?)</sesion>.*", "$1");
		assertFalse(sesion1.isEmpty() || x2.contains("<sesion>" + sesion1 + "</sesion>"));
		assertTrue(diarioR("|om_chequeo|sucesoChequeo|JDOM#T:"));
	}

	@Test
	public void unSucesoDeLaPaginaLlegaPorElProcesoAjax() throws Exception {
		String[] sesion = new String[1];
		chequeo("09:00:00", sesion);
		// Drains the check's own event so the next read gets the page event.
		suceso();
		// Each form field is URL-encoded key=value pairs joined by ';' (%3D, %3B): adi gives the
		// top-level fields, cab the header, ctx goes under contexto/contextoA and det under
		// detalle.
		String cuerpo = AplicacionWebPruebas.post("/OperacionCBTFServlet?proceso=pr_sucesos&operacion=op_sucesos&accion=ejecutar",
				"sucesojsadi=tipoSuceso%3DsucesoPagina%3BtimeGen%3D1700000000000%3Bversion%3D1.0"
						+ "&sucesojscab=medio%3Dweb&sucesojsctx=pagina%3Dchequeo&sucesojsdet=boton%3Daceptar%3Bimporte%3D12", sesion);

		assertEquals("", cuerpo.trim());
		String x = suceso();
		assertTrue(x, x.contains("<tipoSuceso>sucesoPagina</tipoSuceso>") && x.contains("<version>1.0</version>")
				&& x.contains("<medio>web</medio>"));
		assertTrue(x, x.contains("<contexto><contextoA>") && x.contains("<pagina>chequeo</pagina>"));
		assertTrue(x, x.contains("<boton>aceptar</boton>") && x.contains("<importe>12</importe>"));
	}

	/** On a process that keeps no context: a repeated numOPRequest answers as the first run did. */
	@Test
	public void laRepeticionDelProcesoAjaxDevuelveLaMismaRespuesta() throws Exception {
		String[] sesion = new String[1];
		get("/LogonAnonimoServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=09:00:00&numOPRequest=1", sesion);
		// The event from the logon is drained.
		suceso();
		String ruta = "/OperacionCBTFServlet?proceso=pr_sucesos&operacion=op_sucesos&accion=ejecutar&numOPRequest=2";
		String datos = "sucesojsadi=tipoSuceso%3DsucesoPagina%3BtimeGen%3D1700000000000%3Bversion%3D1.0"
				+ "&sucesojscab=medio%3Dweb&sucesojsctx=pagina%3Dchequeo&sucesojsdet=boton%3Daceptar";
		String cuerpo = AplicacionWebPruebas.post(ruta, datos, sesion);
		// The event from the first post is drained; the second post's output is compared only by
		// its body.
		suceso();

		assertEquals(cuerpo, AplicacionWebPruebas.post(ruta, datos, sesion));
	}

	@Test
	public void laPaginaIncluyeElScriptDeSucesos() throws Exception {
		String pagina = chequeo("08:00:00", new String[1]);
		// Reading the event keeps it from reaching a later test.
		suceso();
		assertTrue(pagina, pagina.contains("var SUCESOS = true;") && pagina.contains("src = \"js/abad_sucesos.js\""));
		assertTrue(get("/js/abad_sucesos.js").contains("function sucesoAbad("));
	}

	@Test
	public void enModoAsincronoElDespachadorEntregaElSuceso() throws Exception {
		Settings.getSettings().setValueAt("activarSucesosAsincronos", "true");
		try {
			chequeo("12:45:00", new String[1]);
			assertTrue(suceso().contains("<horaPam>12:45:00</horaPam>"));
		} finally {
			// Restored in finally so the other tests run in sync mode even when this one fails.
			Settings.getSettings().setValueAt("activarSucesosAsincronos", "false");
		}
	}

	@Test
	public void sinGestorDeColasElProcesoRespondeYElErrorVaAlDiario() throws Exception {
		gestor.stop();
		try {
			String pagina = chequeo("13:00:00", new String[1]);
			assertTrue(pagina, pagina.contains("<td id=\"DatePAM\">13:00:00</td>"));
			assertTrue(diarioR("|sucesoChequeo|JDOM#com.meltenix.ii.sf.sucesos.SucesoException"));
		} finally {
			// Restarted in finally so later tests find the queue again.
			arrancaGestor();
		}
	}

	/** Library API: the text builder and the direct send through sucesos/mq/MQConn. */
	@Test
	public void elSucesoDeTextoSeEnviaDirectamenteALaCola() throws Exception {
		Map cab = new HashMap(), ctx = new HashMap(), det = new HashMap();
		ctx.put("canal", "web");
		det.put("concepto", "<recibo & cuota>");
		String xml = SucesoXmlTexto.generaSuceso("sucesoTexto", "contextoA", cab, ctx, det);
		SucesoXmlJDOM.enviaSucesoXmlMQ(xml, "127.0.0.1", 1414, "QM1", "SUCESOS.EVENTOS");
		String x = suceso();
		assertTrue(x, x.startsWith("<?xml") && x.contains("<tipoSuceso>sucesoTexto</tipoSuceso>"));
		assertTrue(x, x.contains("<contexto><contextoA><canal>web</canal></contextoA></contexto>"));
		// The builder escapes the detail value: <, & and > come out as entities.
		assertTrue(x, x.contains("<concepto>&lt;recibo &amp; cuota&gt;</concepto>"));
	}
}
