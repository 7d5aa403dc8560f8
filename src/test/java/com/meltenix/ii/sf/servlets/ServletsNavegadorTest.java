package com.meltenix.ii.sf.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.meltenix.ii.sf.AplicacionWebPruebas.get;
import static com.meltenix.ii.sf.AplicacionWebPruebas.peticion;

import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.sl.ar.rutinas.SLARHmac;
import com.ibm.dse.base.Settings;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The browser jobs through web.xml on the embedded web application: logon family, double logon,
 * logoff, the main servlet's branches, WAP, preload and definition reload (users of abad.sql).
 */
public class ServletsNavegadorTest {

	@BeforeClass
	public static void arranca() throws Exception {
		AplicacionWebPruebas.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		AplicacionWebPruebas.para();
	}

	private static Map<String, String> cabeceras(String... nombresYValores) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < nombresYValores.length; i += 2)
			m.put(nombresYValores[i], nombresYValores[i + 1]);
		return m;
	}

	private static String getConCabeceras(String ruta, String[] sesion, Map<String, String> cabeceras) throws Exception {
		return peticion("GET", ruta, null, null, cabeceras, sesion);
	}

	private static void contiene(String pagina, String... textos) {
		for (String t : textos)
			assertTrue(t + " en " + pagina, pagina.contains(t));
	}

	/** Live sessions of the user in the double-logon table (data def DobleLogonBD). */
	private static int sesionesVivas(String usuario) throws Exception {
		try (Connection c = AplicacionWebPruebas.conLaAplicacion(() -> ConsultaBD.getConexion("DobleLogonBD"));
				PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM BDUS.TBDUSDLG WHERE COD_CODUSU = ?")) {
			ps.setString(1, usuario);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	/** Logon in the contract's language with the WebSEAL cookie; a second logon goes to the logoff page until logoff frees the user. */
	@Test
	public void logonMuestraLaSesionEnSuIdiomaYUnSegundoLogonEsperaALaDesconexion() throws Exception {
		String[] sesion = new String[1];

		String pagina = getConCabeceras("/LogonServlet?username=u2&password=u2", sesion, cabeceras("PD-H-SESSION-ID", "ws-123"));

		contiene(pagina, "<title>Welcome</title>", "<td id=\"s_cod_nomconta\">User Two</td>", "<td id=\"s_lit_idioma\">_ING</td>",
				"<td id=\"COOKIE_SESION_NABAD\">ws-123</td>");
		assertEquals(1, sesionesVivas("u2"));
		contiene(get("/LogonServlet?username=u2&password=u2"), "<title>Desconexion</title>");

		contiene(get("/LogoutCBTFServlet", sesion), "<title>Desconexion</title>");
		assertEquals(0, sesionesVivas("u2"));
		contiene(getConCabeceras("/LogonServlet", sesion, cabeceras("iv-user", "u2")), "<title>Welcome</title>");
		get("/LogoutCBTFServlet", sesion);
	}

	/** Wrong password, unknown user (both logons), unknown process (anonymous logon), user in state 4. */
	@Test
	public void logonRechazadoOReactivacion() throws Exception {
		contiene(get("/LogonServlet?username=u1&password=otra"), "<title>Error de logon</title>", "Contraseña incorrecta");
		contiene(get("/LogonAnonimoServlet?proceso=pr_inexistente&operacion=op_chequeo"), "<title>Error de logon</title>");
		contiene(get("/LogonServlet?username=nadie&password=nadie"), "<title>Error de logon</title>", "Usuario no encontrado");
		contiene(get("/LogonOperacionServlet?username=nadie&password=nadie&proceso=pr_chequeo&operacion=op_chequeo"), "Usuario no encontrado");

		String[] sesion = new String[1];
		contiene(get("/LogonServlet?username=u4&password=u4", sesion), "<title>Reactivacion</title>", "<td id=\"s_cod_logon\">u4</td>");
		get("/LogoutCBTFServlet", sesion);
	}

	/** LogonOperacionServlet runs the process asked for; LogonServletSencillo keeps the WebSEAL user and groups, and shows the logon error page without them. */
	@Test
	public void logonOperacionEjecutaElProcesoYElSencilloGuardaElUsuario() throws Exception {
		String[] sesion = new String[1];
		contiene(get("/LogonOperacionServlet?username=u1&password=u1&proceso=pr_chequeo&operacion=op_chequeo&TimePAM=09:30:00", sesion),
				"<td id=\"DatePAM\">09:30:00</td>");
		get("/LogoutCBTFServlet", sesion);

		contiene(getConCabeceras("/LogonServletSencillo", new String[1], cabeceras("iv-user", "u8", "iv-groups", "\"g1\",\"g2\"")),
				"<td id=\"usuario\">u8</td>", "<td id=\"grupos\">[g1, g2]</td>");
		contiene(getConCabeceras("/LogonServletSencillo", new String[1], cabeceras("iv-user", "u8")),
				"<title>Error de logon</title>", "Error en la seguridad");
	}

	/** A repeated numOPRequest replays the last page; abadajax answers XML, also on a repeat; the page of the session's language or the default one. */
	@Test
	public void operacionRepiteAjaxEIdioma() throws Exception {
		String[] sesion = new String[1];
		get("/LogonAnonimoServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:00:00&numOPRequest=1", sesion);

		contiene(get("/OperacionCBTFServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=11:00:00&numOPRequest=1", sesion),
				"<td id=\"DatePAM\">10:00:00</td>");
		contiene(get("/OperacionCBTFServlet?proceso=pr_chequeo_ajax&operacion=op_chequeo_ajax&TimePAM=12:00:00", sesion),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><datos>", "<DatePAM>12:00:00</DatePAM>");
		get("/OperacionCBTFServlet?proceso=pr_chequeo_ajax&operacion=op_chequeo_ajax&TimePAM=12:15:00&numOPRequest=3", sesion);
		contiene(get("/OperacionCBTFServlet?proceso=pr_chequeo_ajax&operacion=op_chequeo_ajax&TimePAM=12:30:00&numOPRequest=3", sesion),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><datos>", "<DatePAM>12:15:00</DatePAM>");
		contiene(get("/OperacionCBTFServlet?proceso=pr_chequeo_idioma&operacion=op_chequeo&TimePAM=13:00:00", sesion),
				"<title>Chequeo (CAS)</title>", "<td id=\"DatePAM\">13:00:00</td>");

		get("/LogonServlet?username=u2&password=u2", sesion);
		contiene(get("/OperacionCBTFServlet?proceso=pr_chequeo_idioma&operacion=op_chequeo&TimePAM=14:00:00", sesion),
				"<title>Chequeo (ING)</title>");
		get("/LogoutCBTFServlet", sesion);
	}

	/** A request without its process gets the error page, and its error goes to the error journal (E). */
	@Test
	public void sinProcesoElErrorVaAlDiario() throws Exception {
		File diarioE = new File("target/diario/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "E.txt");
		String[] sesion = new String[1];
		get("/LogonAnonimoServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:00:00", sesion);
		int antes = (int) diarioE.length();
		contiene(get("/OperacionCBTFServlet?operacion=op_chequeo", sesion), "<title>Error</title>");
		String nuevo = "";
		for (int i = 0; i < 50 && !nuevo.contains("|com.meltenix.ii.sf.base.BbvaARQException|"); i++) {
			Thread.sleep(100);
			byte[] todo = diarioE.exists() ? Files.readAllBytes(diarioE.toPath()) : new byte[0];
			nuevo = new String(todo, Math.min(antes, todo.length), Math.max(todo.length - antes, 0), "UTF-8");
		}
		contiene(nuevo, "|com.meltenix.ii.sf.base.BbvaARQException|", "|0106|");
	}

	/** In estatico mode with the shipped ControlEstaticoProcesos (no list) every process is refused. */
	@Test
	public void controlEstaticoSinListaRechazaElProceso() throws Exception {
		String[] sesion = new String[1];
		Settings.getSettings().setValueAt("ControlProcesosPermitidos.estado", "estatico");
		try {
			contiene(get("/LogonAnonimoServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:00:00", sesion), "<title>Error</title>");
		} finally {
			Settings.getSettings().setValueAt("ControlProcesosPermitidos.estado", "inactivo");
		}
		contiene(get("/OperacionCBTFServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:00:00", sesion), "<td id=\"DatePAM\">10:00:00</td>");
	}

	/** WAP: Svt runs the process with p/o and shows its errors on the terminal's page. */
	@Test
	public void svtEjecutaYMuestraElErrorDelTerminal() throws Exception {
		String[] sesion = new String[1];
		get("/LogonAnonimoServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:00:00", sesion);

		contiene(get("/Svt?p=pr_chequeo&o=op_chequeo&TimePAM=15:00:00", sesion), "<td id=\"DatePAM\">15:00:00</td>");
		contiene(get("/Svt?p=pr_chequeo&o=op_inexistente", sesion), "<wml>", "<card id=\"error\"");
	}

	/** Auto-logon, portal data into the session, HMAC of the signed parameters checked. */
	@Test
	public void precargaConAutologonYFirma() throws Exception {
		String[] sesion = new String[1];
		String ruta = "/OperacionPIBEEServlet?proceso=pr_precarga&operacion=op_precarga&pb_cod_serv=serv1&pb_nombre=";

		contiene(getConCabeceras(ruta + "Portal&LOCALE=es_ES", sesion, cabeceras("iv-user", "u9")),
				"<title>Precarga</title>", "<td id=\"s_cod_logon\">u9</td>", "<td id=\"s_cod_nomconta\">Portal</td>", "<td id=\"s_idioma\">es_ES</td>");

		String firma = new SLARHmac(null).generarHMAC("HMacSHA1", "pb_nombre=Firmado", "clave");
		Map<String, String> clave = cabeceras("iv-user", "u9", "iv-clavew2w", "clave");
		contiene(getConCabeceras(ruta + "Firmado&pb_int2=pb_nombre&pb_int1=" + firma, sesion, clave), "<td id=\"s_cod_nomconta\">Firmado</td>");
		contiene(getConCabeceras(ruta + "Cambiado&pb_int2=pb_nombre&pb_int1=" + firma, sesion, clave), "<title>Error</title>");
	}

	/** Reloads a self-defined operation's file. */
	@Test
	public void modificaSGMLRecargaLaOperacion() throws Exception {
		contiene(get("/ModificaSGMLServlet?nombreFichero=om_chequeo"), "<td id=\"mensaje\">Se ha actualizado la definición de: om_chequeo.xml</td>");
		contiene(get("/ModificaSGMLServlet?nombreFichero=om_inexistente"), "Error: No existe la operación llamada");
	}
}
