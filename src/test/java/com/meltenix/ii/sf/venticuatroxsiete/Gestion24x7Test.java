/*
 * Runs the 24x7 console and client inside one started application, with an in-process host
 * answering the IMS1 query on HOST.IMS. Setup points the client at this application's port,
 * registers it while capturing System.out, and scrapes the listener port it reports. Tests change
 * states through the console servlets, host events and HTTP notifications, then read them back
 * from the list pages and from the client's ConsultaServicioCliente page. Pushes to the client run
 * in a thread, so clienteCon polls. The static estado holds the status code of the last request.
 */
package com.meltenix.ii.sf.venticuatroxsiete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.meltenix.ii.sf.AplicacionWebPruebas.estado;
import static com.meltenix.ii.sf.AplicacionWebPruebas.get;

import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;

import mainframe.HostMainframe;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Both sides of 24x7 in the one program started from web.xml: the console (ListaEstadosServlet, ModificarEstadosServlet),
 * the registration of client applications (RegistroAplicacionServlet) and the client (ServicioCliente24x7 with its
 * listener, NotificacionCambioEstadoServlet, ConsultaServicioCliente).
 */
public class Gestion24x7Test {

	/** Port of the client's listener, host and application code it registers with. */
	private static String puertoCliente;
	/** The host stand-in answering IMS1 (HOST.IMS) with the sessions of IMS F and C. */
	private static HostMainframe host;
	/** What the start wrote to System.out while the client registered. */
	private static String salidaRegistro;

	/** The client registers at start, before Jetty listens: PUERTO_HTTP points it at this program and a re-start registers it. */
	@BeforeClass
	public static void arranca() throws Exception {
		// The two names are passed to the application's start and are the queues the host answers
		// on.
		AplicacionWebPruebas.arranca("HOST.IMS", "HOST.RESPUESTA");
		// The single scripted reply lists the sessions that the sync test expects as IMS F on host
		// 3 and IMS C on host 8.
		host = new HostMainframe("127.0.0.1", 1414, "QM1", new String[] { "HOST.IMS:8:00TXIMS101F;3;20261212;101500;C;8;20261212;101530;" });
		host.arranca();
		// Set before InicioAplicacionServlet runs, so the client registers against this
		// application's port.
		System.setProperty("PUERTO_HTTP", String.valueOf(AplicacionWebPruebas.puerto()));
		PrintStream salida = System.out;
		ByteArrayOutputStream capturada = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer at once, and the original stream is
		// restored in finally even if the request fails.
		System.setOut(new PrintStream(capturada, true));
		try {
			get("/InicioAplicacionServlet");
		} finally {
			System.setOut(salida);
		}
		salidaRegistro = capturada.toString();
		// The client's listener port is read from its state page, since rows in the console lists
		// are matched by it.
		Matcher m = Pattern.compile("puertoAplicacion=(\\d+)").matcher(get("/ConsultaServicioCliente"));
		assertTrue(m.find());
		puertoCliente = m.group(1);
	}

	@AfterClass
	public static void para() throws Exception {
		// The sync test stops the host and sets it to null, so stopping it again is skipped.
		if (host != null)
			host.para();
		AplicacionWebPruebas.para();
		System.clearProperty("PUERTO_HTTP");
	}

	/** Row of a list view: its cells in order. */
	private static boolean fila(String pagina, Object... celdas) {
		// The cells are joined as, for example, <tr><td>4</td><td>C</td><td>6</td>…, so a match
		// needs the row to start with these cells in this order; cells after them are not checked.
		StringBuilder sb = new StringBuilder("<tr>");
		for (Object c : celdas)
			sb.append("<td>").append(c).append("</td>");
		return pagina.contains(sb);
	}

	/** The client's state (ConsultaServicioCliente) once it holds texto, within 5 s (the console pushes in a thread). */
	private static String clienteCon(String texto) throws Exception {
		String estadoCliente = get("/ConsultaServicioCliente");
		// Up to 50 rereads 100 ms apart; if the text never appears the last page is returned, and
		// the caller's contains assertion fails.
		for (int i = 0; i < 50 && !estadoCliente.contains(texto); i++) {
			Thread.sleep(100);
			estadoCliente = get("/ConsultaServicioCliente");
		}
		return estadoCliente;
	}

	@Test
	public void laConsolaCambiaIMSProcesoYCanalLosMuestraYLosEnviaAlCliente() throws Exception {
		String ims = get("/ModificarEstadosServlet?discriminador=ims&canal=4&ims=C&hostDestino=6");
		String procesos = get("/ModificarEstadosServlet?discriminador=proceso&codigoHost=102&estado=1");
		String medios = get("/ModificarEstadosServlet?discriminador=canalmedio&canal=7&medio=1&estado=5");

		assertTrue(ims, fila(ims, 4, "C", 6, "ServicioIMSComercial"));
		assertTrue(procesos, fila(procesos, 102, "CONSULTA_SALDOS", "C", 1));
		assertTrue(medios, fila(medios, 7, 1, 5));
		assertTrue(clienteCon("IMS: C, Host destino: 6").contains("IMS: C, Host destino: 6"));
		// Medium state 5 is shown by the client as offline2, and process state 1 as offline in the
		// next assertion.
		assertTrue(clienteCon("Estado: offline2").contains("Canal: 7, Medio: 1, Estado: offline2"));
		assertTrue(Pattern.compile("Estado: offline, Fecha [^\n]* Proceso: CONSULTA_SALDOS").matcher(clienteCon("CONSULTA_SALDOS")).find());
		String listeners = get("/ListaEstadosServlet?action=listeners");
		assertTrue(listeners, Pattern.compile("<td>127.0.0.1</td><td>" + puertoCliente + "</td><td>1</td><td>Eventos recibidos: \\d+, procesados: \\d+")
				.matcher(listeners).find());

		// An unknown discriminador gives an empty body with status 200.
		assertEquals("", get("/ModificarEstadosServlet?discriminador=otro&estado=1"));
		assertEquals(200, estado);
		get("/ModificarEstadosServlet?discriminador=proceso&codigoHost=102&estado=activo");
		// A state that is not a number gives status 500.
		assertEquals(500, estado);
	}

	/** sincronizarimses runs IMS1 on the host and shows (and pushes) its sessions; with the host stopped, the list as it was. */
	@Test
	public void laSincronizacionTomaLasSesionesDelHost() throws Exception {
		// The sync runs IMS1 on the host and rewrites the IMS rows from its reply.
		String ims = get("/ListaEstadosServlet?action=sincronizarimses");

		assertTrue(ims, fila(ims, 4, "F", 3, "ServicioIMSFinanciero"));
		assertTrue(ims, fila(ims, 4, "C", 8, "ServicioIMSComercial"));
		assertTrue(clienteCon("IMS: C, Host destino: 8").contains("IMS: C, Host destino: 8"));
		assertTrue(clienteCon("IMS: F, Host destino: 3").contains("IMS: F, Host destino: 3"));
		get("/ModificarEstadosServlet?discriminador=ims&canal=4&ims=C&hostDestino=1");
		assertTrue(clienteCon("IMS: C, Host destino: 1").contains("IMS: C, Host destino: 1"));
		// Setting host to null after stopping it keeps para from stopping it a second time.
		host.para();
		host = null;
		// With the host gone, the sync keeps the console's last value, C on host 1, and still
		// answers 200.
		assertTrue(fila(get("/ListaEstadosServlet?action=sincronizarimses"), 4, "C", 1, "ServicioIMSComercial"));
		assertEquals(200, estado);
	}

	/** Host events, run as the operations defined in om_24x7.xml: a channel's media, a flow and an IMS's host. */
	@Test
	public void losEventosDeHostCambianMediosProcesosEIMS() throws Exception {
		// conLaAplicacion runs the block and it returns null, and each operation below is executed
		// before the list pages are read.
		AplicacionWebPruebas.conLaAplicacion(() -> {
			// XTI-ESTADO G on channel 4 with medium 2 shows as row 4, 2, 5 on medios-canales.
			DSEOperation medios = evento("eventos_24x7_om", "TxAEATS200Salida-01", "XTI-ESTADO", "G", "COD-CANAL", 4);
			nuevaFila(medios, "TxAEATS200Salida-01.ListaTABLA-MEDIOS", "COD-MEDIO", 2);
			medios.execute();
			DSEOperation flujos = evento("eventos_24x7_om", "TxAEATS200Salida-01", "XTI-ESTADO", "I");
			nuevaFila(flujos, "TxAEATS200Salida-01.ListaTABLA-FLUJOS", "COD-FLUJO", 101);
			flujos.execute();
			// An unknown XTI-ESTADO X must leave flow 102 without a row in state 0.
			DSEOperation noValido = evento("eventos_24x7_om", "TxAEATS200Salida-01", "XTI-ESTADO", "X");
			nuevaFila(noValido, "TxAEATS200Salida-01.ListaTABLA-FLUJOS", "COD-FLUJO", 102);
			noValido.execute();
			// A host change for channel 4, IMS F, session 7 is both listed and pushed to the
			// client.
			evento("evento_cambio_host_om", "TxAEATS210Salida-00", "COD-CANAL", 4, "COD-IMS", "F", "COD-SESION", 7,
					"FEC-SESION", new Date(), "HOR-SESION", new Date()).execute();
			return null;
		});

		assertTrue(fila(get("/ListaEstadosServlet?action=medios-canales"), 4, 2, 5));
		assertTrue(fila(get("/ListaEstadosServlet?action=procesos"), 101, "TRANSFERENCIAS", "O", 0));
		assertFalse(fila(get("/ListaEstadosServlet?action=procesos"), 102, "CONSULTA_SALDOS", "C", 0));
		assertTrue(fila(get("/ListaEstadosServlet?action=ims"), 4, "F", 7, "ServicioIMSFinanciero"));
		assertTrue(clienteCon("IMS: F, Host destino: 7").contains("IMS: F, Host destino: 7"));
	}

	/** The operation anId under the root context, with the event's fields (name, value...) in its collection datos. */
	private static DSEOperation evento(String anId, String datos, Object... campos) throws Exception {
		// The operation is read from its definition by id and chained to the root context, so its
		// field names resolve.
		DSEOperation om = (DSEOperation) DSEOperation.readObject(anId);
		om.chainTo(Context.getRoot());
		// campos holds name/value pairs; each name is prefixed with the datos collection, for
		// example TxAEATS200Salida-01.COD-CANAL = 4.
		for (int i = 0; i < campos.length; i += 2)
			om.setValueAt(datos + "." + campos[i], campos[i + 1]);
		return om;
	}

	private static void nuevaFila(DSEOperation om, String lista, String campo, Object valor) throws Exception {
		IndexedCollection filas = (IndexedCollection) om.getElementAt(lista);
		// Cloning the list's template element gives a new row with the declared fields; setting
		// one field and appending it makes a one-row list.
		KeyedCollection fila = (KeyedCollection) filas.getDataElement().clone();
		fila.setValueAt(campo, valor);
		filas.addElement(fila);
	}

	@Test
	public void elClienteSeRegistraEnEstaGestoraYSeDesregistra() throws Exception {
		String cliente = "?host=127.0.0.1&puerto=" + puertoCliente + "&aplicacion=1";

		// The captured start output must not contain the text that reports no connection to the
		// gestor.
		assertFalse(salidaRegistro, salidaRegistro.contains("SIN CONEXION AL GESTOR"));
		assertTrue(fila(get("/ListaEstadosServlet?action=aplicaciones"), "127.0.0.1", puertoCliente, 1));
		get("/RegistroAplicacionServlet?accion=desregistrar&host=127.0.0.1&puerto=" + puertoCliente + "&aplicacion=1");
		assertEquals(200, estado);
		assertFalse(get("/ListaEstadosServlet?action=aplicaciones").contains("<td>" + puertoCliente + "</td>"));
		get("/RegistroAplicacionServlet?accion=registrar" + cliente.replace('?', '&'));
		assertEquals(200, estado);
		assertTrue(fila(get("/ListaEstadosServlet?action=aplicaciones"), "127.0.0.1", puertoCliente, 1));

		get("/RegistroAplicacionServlet?accion=borrar" + cliente.replace('?', '&'));
		// An unknown accion, a non-numeric port and a missing accion each give 400.
		assertEquals(400, estado);
		get("/RegistroAplicacionServlet?accion=registrar&host=127.0.0.1&puerto=x&aplicacion=1");
		assertEquals(400, estado);
		get("/RegistroAplicacionServlet" + cliente);
		assertEquals(400, estado);
	}

	@Test
	public void elClienteRecibeCambiosPorHttpYLosMuestra() throws Exception {
		// The date is formatted as a LONG date and time in English and URL-encoded, for the
		// notification's date parameter.
		String fecha = URLEncoder.encode(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.ENGLISH).format(new Date()), "UTF-8");

		get("/NotificacionCambioEstadoServlet?tipo=MedioCanal&canal=4&medio=1&estado=0");
		get("/NotificacionCambioEstadoServlet?tipo=Proceso&proceso=103&estado=1");
		get("/NotificacionCambioEstadoServlet?tipo=IMS&canal=4&ims=F&host=5&fechaModificacion=" + fecha);
		String estadoCliente = get("/ConsultaServicioCliente");

		// The HTTP notifications are applied before their request returns, so this page is read
		// once, without clienteCon.
		assertTrue(estadoCliente, estadoCliente.contains("Canal: 4, Medio: 1, Estado: inactivo"));
		assertTrue(estadoCliente, Pattern.compile("Estado: offline, Fecha [^\n]* Proceso: CIERRE_DIARIO").matcher(estadoCliente).find());
		assertTrue(estadoCliente, estadoCliente.contains("IMS: F, Host destino: 5"));
		get("/NotificacionCambioEstadoServlet?tipo=Otro&canal=4");
		assertEquals(400, estado);
		get("/NotificacionCambioEstadoServlet?tipo=IMS&canal=4&ims=F&host=5&fechaModificacion=ayer");
		assertEquals(400, estado);
	}
}
