package com.meltenix.ii.sf.guc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.meltenix.ii.sf.AplicacionWebPruebas.get;
import static com.meltenix.ii.sf.AplicacionWebPruebas.post;

import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.meltenix.ii.sf.guc.mensajeria.suscripcion.GestorSuscripcion;
import com.meltenix.ii.sf.guc.mensajeria.suscripcion.datos.IDaoSuscripcion;
import com.meltenix.ii.sf.servicios.guc.ServicioGucAlta;
import com.meltenix.ii.sf.servicios.guc.beans.Cabecera;
import com.meltenix.ii.sf.servicios.guc.beans.Detalle;
import com.meltenix.ii.sf.servicios.guc.beans.PeticionAltaMensajes;
import com.meltenix.ii.sf.servicios.guc.form.http.controlador.GenCtxSoap;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.mq.server.QueueManagerServer;

import guc.servidor.ServidorGuc;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GUC user messages through the web application, with the queue manager QM1 of the settings
 * (127.0.0.1:1414) and the GUC server stand-in started here.
 */
public class GucTest {

	private static QueueManagerServer colas;
	private static ServidorGuc servidorGuc;

	@BeforeClass
	public static void arranca() throws Exception {
		colas = new QueueManagerServer("127.0.0.1", 1414);
		colas.defineQueueManager("QM1", new String[] { "GUC.PETICION", "GUC.RESPUESTA", "GUC.ACK", "GUC.SUSCRIPCION",
				"GUC.SUSCRIPCION.BAJA", "SUCESOS.EVENTOS" });
		colas.start();
		servidorGuc = new ServidorGuc("127.0.0.1", 1414, "QM1", "GUC.PETICION", "GUC.ACK", "GUC.SUSCRIPCION.BAJA",
				"GUC.SUSCRIPCION", "SUCESOS.EVENTOS");
		servidorGuc.arranca();
		AplicacionWebPruebas.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		AplicacionWebPruebas.para();
		servidorGuc.para();
		colas.stop();
	}

	/** Publishes a message of the family for every client through the service ServicioGucAlta (pool PoolMQSucesos). */
	private static void publica(final String familia, final String contenido) throws Exception {
		AplicacionWebPruebas.conLaAplicacion(new Callable<Object>() {
			public Object call() throws Exception {
				Cabecera cabecera = new Cabecera();
				cabecera.setCliente("");
				cabecera.setIdFamilia(familia);
				cabecera.setIdPeticion(contenido);
				Detalle detalle = new Detalle();
				detalle.setAck("1");
				detalle.setCodigoTipoMensaje("AVISO");
				detalle.setContenido(contenido);
				detalle.setDatos("d");
				detalle.setTipoCom("capa");
				PeticionAltaMensajes peticion = new PeticionAltaMensajes();
				peticion.setCabecera(cabecera);
				peticion.setDetalle(detalle);
				((ServicioGucAlta) Context.getRoot().getService("ServicioGucAlta")).enviar(peticion);
				return null;
			}
		});
	}

	/** r, or else the answer of the request (GET, or POST of formulario) once it contains texto, trying for up to 10 s. */
	private static String esperaA(String r, String texto, String ruta, String formulario, String[] sesion) throws Exception {
		for (int i = 0; i < 50 && !r.contains(texto); i++) {
			Thread.sleep(200);
			r = formulario == null ? get(ruta, sesion) : post(ruta, formulario, sesion);
		}
		return r;
	}

	/** The health-check page of a logged-on session shows the server's messages of its filter's family only. */
	@Test
	public void laPaginaMuestraLosMensajesDeLaFamiliaDeSuFiltro() throws Exception {
		String[] sesion = new String[1];
		publica("AVISOS", "Aviso de la pagina");
		publica("PROMOS", "Promocion de la pagina");

		try {
			String pagina = esperaA(get("/LogonAnonimoServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:15:00", sesion),
					"Aviso de la pagina", "/OperacionCBTFServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:15:00", null, sesion);

			assertTrue(pagina, pagina.contains("\"contenido\":\"Aviso de la pagina\""));
			assertTrue(pagina, pagina.contains("<script type=\"text/javascript\" src=\"/guc/js/guc.js\"></script>"));
			assertFalse(pagina, pagina.contains("Promocion de la pagina"));
		} finally {
			get("/LogoutCBTFServlet", sesion);
		}
	}

	/** The AJAX request answers the new messages of the filters as text; an error posted by the page goes to the G journal. */
	@Test
	public void laPeticionAjaxDevuelveLosMensajesYElErrorVaAlDiarioG() throws Exception {
		String[] sesion = new String[1];
		get("/LogonAnonimoServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:15:00", sesion);
		try {
			ajaxYError(sesion);
		} finally {
			get("/LogoutCBTFServlet", sesion);
		}
	}

	private static final String AJAX = "/OperacionCBTFServlet?proceso=pr_guc_mensaje&operacion=op_guc_mensaje&accion=pedir&procesoGUC=1";

	/** The AJAX request's form: one filter of the family. */
	private static String filtros(String familia) throws Exception {
		return "filtros=" + URLEncoder.encode("[{\"idMensaje\":1,\"idFamilia\":{\"familia\":[\"" + familia + "\"]},"
				+ "\"codigoTipoMensaje\":\"AVISO\",\"numeroMaxMensajes\":\"5\",\"tipoConsulta\":\"P\",\"contenedor\":\"c\","
				+ "\"posicion\":{\"tipo\":\"\",\"top\":\"\",\"left\":\"\",\"layout\":\"\"},\"esDraggable\":\"\","
				+ "\"esResizable\":\"\",\"modoPres\":\"\"}]", "UTF-8");
	}

	private void ajaxYError(String[] sesion) throws Exception {
		publica("AVISOS", "Aviso por AJAX");
		String filtros = filtros("AVISOS");
		String respuesta = esperaA("", "Aviso por AJAX", AJAX, filtros, sesion);
		assertTrue(respuesta, respuesta.startsWith("{\"detalle\":[{") && respuesta.contains("\"contenido\":\"Aviso por AJAX\""));
		assertEquals("{}", post(AJAX, filtros, sesion));

		String error = "error del navegador " + System.nanoTime();
		post("/OperacionCBTFServlet?proceso=pr_guc_error&operacion=op_guc_error&accion=error&procesoGUC=1",
				"gucError=" + URLEncoder.encode(error, "UTF-8"), sesion);
		File diarioG = new File("target/diario/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "G.txt");
		String diario = "";
		for (int i = 0; i < 50 && !diario.contains(error); i++) {
			Thread.sleep(200);
			diario = diarioG.exists() ? new String(Files.readAllBytes(diarioG.toPath()), "ISO-8859-1") : "";
		}
		assertTrue(diario, diario.contains("|<<Guc>>|ERROR_EXTERNO||Codigo: GUC-02-01001| Error en el navegador|" + error + "|"));
	}

	/** The server's flags connect the client in the subscription manager; logout sends the session-closed message. */
	@Test
	public void losFlagsConectanAlClienteYLaDesconexionEnviaElCierreDeSesion() throws Exception {
		String[] sesion = new String[1];
		get("/LogonAnonimoServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:15:00", sesion);
		int estado = -1;
		for (int i = 0; i < 50 && estado != IDaoSuscripcion.USUARIO_CONECTADO; i++) {
			Thread.sleep(200);
			estado = GestorSuscripcion.getGestorSuscripcion().isConectado("");
		}
		assertEquals(IDaoSuscripcion.USUARIO_CONECTADO, estado);

		String idSesion = sesion[0].substring(sesion[0].indexOf('=') + 1).split("\\.")[0];
		get("/LogoutCBTFServlet", sesion);
		String cierre = "";
		for (int i = 0; i < 50 && !cierre.contains(idSesion); i++) {
			Thread.sleep(200);
			cierre = servidorGuc.getCierres().toString();
		}
		assertTrue(cierre, cierre.contains("<cierreSesion><cliente/><sesion>" + idSesion + "</sesion><idMaquina>"));
	}

	/** The publishing form (GeneraFormularioTag); each submission reaches the server through MiServicioGucAltaEsb and the AJAX request. */
	@Test
	public void elFormularioDeAltaSeMuestraYSeEnvia() throws Exception {
		String[] sesion = new String[1];
		String formulario = get("/LogonAnonimoServlet?proceso=pr_guc_alta_ini&operacion=op_guc_alta_ini&accion=mostrar", sesion);
		assertTrue(formulario, formulario.contains("<th colspan=\"3\">Mensaje Cabecera</th><tr><td>TGeneracion</td>"
				+ "<td><input name='gae_MensajeCabecera_TGeneracion' value='' size='20' maxlength='100'>"));
		assertTrue(formulario, formulario.contains("<input name='gae_MensajeDetalle_contenido' value=''"));

		try {
			for (String contenido : new String[] { "Aviso por ESB", "Segundo aviso por ESB" }) {
				String resultado = post("/OperacionCBTFServlet", "proceso=pr_guc_alta_fin&operacion=op_guc_alta_fin&accion=enviar"
						+ "&gae_MensajeDetalle_idFamilia=NOTICIAS&gae_MensajeDetalle_contenido=" + URLEncoder.encode(contenido, "UTF-8"), sesion);
				assertTrue(resultado, resultado.matches("(?s).*<p id=\"resultado\">FECHA : .*\n<br>Mensaje Enviado Correctamente</p>.*"));

				String mensajes = esperaA("", "\"contenido\":\"" + contenido + "\"", AJAX, filtros("NOTICIAS"), sesion);
				assertTrue(mensajes, mensajes.contains("\"contenido\":\"" + contenido + "\""));
			}
		} finally {
			get("/LogoutCBTFServlet", sesion);
		}
	}

	/** The generic form's operation (GenCtxSoap) puts the cabecera fields in the context of the request from the first call on. */
	@Test
	public void laCabeceraDelFormularioGenericoPasaAlContexto() throws Exception {
		Context ctx = contextoAlta(coleccion("gae_MensajeCabecera", "banco", "0182"));
		GenCtxSoap.inicializar(ctx, "gae_MensajeCabecera");
		assertEquals("0182", ctx.getValueAt("cabecera_banco"));
	}

	/** Each request builds its own message: a form begun on another thread meanwhile does not take this one's detalle. */
	@Test
	public void elDetalleDelFormularioGenericoQuedaEnSuPeticion() throws Exception {
		Context ctx = contextoAlta(coleccion("gae_MensajeCabecera", "banco", "0182"), coleccion("gae_MensajeDetalle--0", "contenido", "Aviso"));
		GenCtxSoap.inicializar(ctx, "gae_MensajeCabecera");
		Thread otra = new Thread(new Runnable() {
			public void run() {
				GenCtxSoap.inicializar(contextoAlta(coleccion("gae_MensajeCabecera", "banco", "0049")), "gae_MensajeCabecera");
			}
		});
		otra.start();
		otra.join();
		GenCtxSoap.generarDetalle("gae_MensajeDetalle--0");
		assertEquals("Aviso", ctx.getValueAt("detalle_contenido"));
	}

	/** A context of the generic form's operation with the collections given. */
	private static Context contextoAlta(KeyedCollection... colecciones) {
		Context ctx = new Context();
		ctx.setName("op_alta");
		try {
			for (KeyedCollection kc : colecciones)
				ctx.addElement(kc);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return ctx;
	}

	/** A collection nombre with the one field campo = valor. */
	private static KeyedCollection coleccion(String nombre, String campo, String valor) {
		DataField f = new DataField();
		f.setName(campo);
		f.setValue(valor);
		KeyedCollection kc = new KeyedCollection();
		kc.setName(nombre);
		kc.addElement(f);
		return kc;
	}
}
