package com.meltenix.ii.sf.listenermq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltenix.ii.sf.AplicacionWebPruebas;

import com.ibm.dse.base.Context;
import com.ibm.mq.MQC;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MQ listeners as web.xml configures them (InicioAplicacionServlet, DispatcherServicio-1..3) on the queue manager
 * stand-in QM1 at 127.0.0.1:1414: messages put on each listener queue with the stand-in's client classes.
 */
public class ListenersMQTest {

	private static final String[] COLAS = { "LISTENER.OM.PETICION", "LISTENER.OMRES.PETICION", "LISTENER.OMRES.RESPUESTA",
		"LISTENER.OMRESTV.PETICION", "LISTENER.OMRESTV.RESPUESTA" };
	/** Header of the TV channel (CabeceraTV, 102 characters) without its CodOm. */
	private static final String CABECERA_TV = "|CAS|01|02|0003|0182|0001|0000000000012345|BBVANET_ES          |01|0182|0182|0001|0002|0182|00|";

	@BeforeClass
	public static void arranca() throws Exception {
		AplicacionWebPruebas.arranca(COLAS);
	}

	@AfterClass
	public static void para() throws Exception {
		AplicacionWebPruebas.para();
	}

	/** Puts texto on the queue cola; with a reply queue, answers the reply whose correlation id is the message's id. */
	private static String envia(String cola, String colaRespuesta, String texto, int espera) throws Exception {
		Hashtable entorno = new Hashtable();
		entorno.put("hostname", "127.0.0.1");
		entorno.put("port", Integer.valueOf(1414));
		MQQueueManager qm = new MQQueueManager("QM1", entorno);
		try {
			MQMessage peticion = new MQMessage();
			peticion.format = MQC.MQFMT_STRING;
			peticion.writeString(texto);
			qm.accessQueue(cola, MQC.MQOO_OUTPUT).put(peticion, new MQPutMessageOptions());
			if (colaRespuesta == null)
				return null;
			MQMessage respuesta = new MQMessage();
			respuesta.correlationId = peticion.messageId;
			MQGetMessageOptions gmo = new MQGetMessageOptions();
			gmo.options = MQC.MQGMO_WAIT;
			gmo.waitInterval = espera;
			gmo.matchOptions = MQC.MQMO_MATCH_CORREL_ID;
			qm.accessQueue(colaRespuesta, MQC.MQOO_INPUT_SHARED).get(respuesta, gmo);
			byte[] datos = new byte[respuesta.getDataLength()];
			respuesta.readFully(datos);
			return new String(datos, StandardCharsets.ISO_8859_1);
		} finally {
			qm.disconnect();
		}
	}

	private static String hoy() {
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}

	/** Journal file of the level (target/diario/<date><level>.txt), "" while it does not exist. */
	private static String diario(String nivel) throws Exception {
		Path f = Paths.get("target/diario", new SimpleDateFormat("yyyyMMdd").format(new Date()) + nivel + ".txt");
		return Files.exists(f) ? new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1) : "";
	}

	@Test
	public void unMensajeSinRespuestaEjecutaLaOMYApuntaEnElDiario() throws Exception {
		String hora = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
		int antesM = diario("M").length();

		envia("LISTENER.OM.PETICION", null, hora, 0);

		for (int i = 0; i < 50 && !diario("M").substring(antesM).contains("|om_chequeo|"); i++)
			Thread.sleep(100);
		assertTrue(diario("L"), diario("L").contains("|L|") && diario("L").contains("|ListenerOM|" + hora + "|"));
		assertTrue(diario("M"), diario("M").substring(antesM).matches("(?s).*\\|M\\|.*\\|om_chequeo\\|.*"));
	}

	/** A message whose format can not be loaded leaves its session context unchained from the root. */
	@Test
	public void unFormatoQueNoSeCargaDesencadenaElContextoDeSesion() throws Exception {
		Context sesion = AplicacionWebPruebas.conLaAplicacion(() -> {
			MQRequest peticion = new MQRequest();
			peticion.setParametro("om", "om_chequeo");
			peticion.setParametro("formato", "noExiste");
			peticion.setAttribute("mensaje", "10:15:00");
			peticion.setAttribute("contexto", new EntradaOM().crearContextoSesionUsuario());
			new OMServlet().service(peticion, new MqHttpServletResponse());
			return (Context) peticion.getAttribute("contexto");
		});
		assertNull(sesion.getParent());
	}

	/** Each CodOm runs its OM of omdata.xml; the reply is the header and the OM's output, an unknown code gets 0402. */
	@Test
	public void unMensajeConRespuestaEjecutaLaOMDeSuCabecera() throws Exception {
		String cabecera = "|01|02|0003|C|123456789|";

		String respuesta = envia("LISTENER.OMRES.PETICION", "LISTENER.OMRES.RESPUESTA", "CHEQUEO" + cabecera + "10:15:00", 10000);
		assertTrue(respuesta, respuesta.matches("CHEQUEO\\Q" + cabecera + "10:15:00|" + hoy() + "|\\E\\d\\d:\\d\\d:\\d\\d\\|"));

		respuesta = envia("LISTENER.OMRES.PETICION", "LISTENER.OMRES.RESPUESTA", "CK     " + cabecera + "600111222", 10000);
		assertEquals("CK     " + cabecera + "600111222|Cliente BBVA1 OK|", respuesta);

		respuesta = envia("LISTENER.OMRES.PETICION", "LISTENER.OMRES.RESPUESTA", "NOEXIST" + cabecera + "10:15:00", 10000);
		assertEquals("0402|Error al iniciar la creacion de los contextos|", respuesta);
	}

	/** The TV reply carries the session fields of the header back (trimmed); an unknown code gets the TVDERR header. */
	@Test
	public void unMensajeTvDevuelveLaCabeceraDeSesionYLaSalidaDeLaOM() throws Exception {
		String respuesta = envia("LISTENER.OMRESTV.PETICION", "LISTENER.OMRESTV.RESPUESTA", "CHEQUEO" + CABECERA_TV + "23:59:59", 10000);
		assertTrue(respuesta, respuesta.matches("\\QCHEQUEO" + CABECERA_TV.replace("BBVANET_ES          ", "BBVANET_ES") + "23:59:59|"
			+ hoy() + "|\\E\\d\\d:\\d\\d:\\d\\d\\|"));

		respuesta = envia("LISTENER.OMRESTV.PETICION", "LISTENER.OMRESTV.RESPUESTA", "CK     " + CABECERA_TV + "600333444", 10000);
		assertTrue(respuesta, respuesta.endsWith("|600333444|Cliente BBVA1 OK|"));

		respuesta = envia("LISTENER.OMRESTV.PETICION", "LISTENER.OMRESTV.RESPUESTA", "NOEXIST" + CABECERA_TV + "10:15:00", 10000);
		assertTrue(respuesta, respuesta.startsWith("TVDERR|CAS|"));
	}

	/** Both reply channels give their thread back to PoolListenerMQ (maxSize 10), so a 12th message is answered too. */
	@Test
	public void losCanalesConRespuestaDevuelvenSuThreadAlPool() throws Exception {
		for (int i = 10; i < 16; i++) {
			assertTrue(envia("LISTENER.OMRES.PETICION", "LISTENER.OMRES.RESPUESTA", "CK     |01|02|0003|C|123456789|6000000" + i, 10000)
				.endsWith("|6000000" + i + "|Cliente BBVA1 OK|"));
			assertTrue(envia("LISTENER.OMRESTV.PETICION", "LISTENER.OMRESTV.RESPUESTA", "CK     " + CABECERA_TV + "6000000" + i, 10000)
				.endsWith("|6000000" + i + "|Cliente BBVA1 OK|"));
		}
	}

	/** After the queue manager stops and starts again, TimerListenerMQ (intervalotimer 15 s) reconnects the listeners. */
	@Test
	public void trasReiniciarElGestorDeColasElTimerReconectaLosListeners() throws Exception {
		AplicacionWebPruebas.reiniciaGestor();

		String respuesta = envia("LISTENER.OMRES.PETICION", "LISTENER.OMRES.RESPUESTA", "CK     |01|02|0003|C|123456789|600555666", 35000);

		assertTrue(respuesta, respuesta.endsWith("|600555666|Cliente BBVA1 OK|"));
	}
}
