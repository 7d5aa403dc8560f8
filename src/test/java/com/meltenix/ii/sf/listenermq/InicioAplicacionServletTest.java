package com.meltenix.ii.sf.listenermq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meltenix.ii.sf.base.UtilPersistencia;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.servlets.InicioCBTFServlet;
import com.ibm.dse.base.Context;

import commonj.timers.TimerManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The web application starts from src/main/webapp/WEB-INF/web.xml (+ jetty-env.xml) as "mvn jetty:run" starts it. */
public class InicioAplicacionServletTest {

	private static Server servidor;
	private static WebAppContext aplicacion;

	@BeforeClass
	public static void arranca() throws Exception {
		System.setProperty("ENTORNO", new File("src/main/webapp/WEB-INF/entorno").getAbsolutePath());
		servidor = new Server(new InetSocketAddress("127.0.0.1", 0));
		aplicacion = new WebAppContext("src/main/webapp", "/");
		aplicacion.setConfigurationClasses(new String[] {
			"org.eclipse.jetty.webapp.WebInfConfiguration", "org.eclipse.jetty.webapp.WebXmlConfiguration",
			"org.eclipse.jetty.webapp.MetaInfConfiguration", "org.eclipse.jetty.webapp.FragmentConfiguration",
			"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration",
			"org.eclipse.jetty.annotations.AnnotationConfiguration",
			"org.eclipse.jetty.webapp.JettyWebXmlConfiguration" });
		aplicacion.setThrowUnavailableOnStartupException(true);
		servidor.setHandler(aplicacion);
		servidor.start();
	}

	@AfterClass
	public static void para() throws Exception {
		servidor.stop();
		System.clearProperty("ENTORNO");
	}

	private static String get(String ruta) throws Exception {
		return get(ruta, new String[1]);
	}

	/** GET with the session cookie sesion[0] (if any), which the answer's Set-Cookie replaces. */
	private static String get(String ruta, String[] sesion) throws Exception {
		int puerto = ((ServerConnector) servidor.getConnectors()[0]).getLocalPort();
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + puerto + ruta).openConnection();
		if (sesion[0] != null)
			con.setRequestProperty("Cookie", sesion[0]);
		try (InputStream in = con.getInputStream()) {
			if (con.getHeaderField("Set-Cookie") != null)
				sesion[0] = con.getHeaderField("Set-Cookie").split(";")[0];
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** Connection of data def DobleLogonBD, looked up in the web application's java:comp/env. */
	private static Connection conexionDobleLogon() throws Exception {
		Thread hilo = Thread.currentThread();
		ClassLoader anterior = hilo.getContextClassLoader();
		hilo.setContextClassLoader(aplicacion.getClassLoader());
		try {
			return ConsultaBD.getConexion("DobleLogonBD");
		} finally {
			hilo.setContextClassLoader(anterior);
		}
	}

	@Test
	public void alArrancarCreaElContextoRaizYProgramaElTimerDeTrazas() throws Exception {
		assertEquals("GlobalBbvaNetContext", Context.getRoot().getName());
		assertEquals("ABAD", Context.getRoot().getValueAt("Aplicacion"));
		assertTrue(InicioCBTFServlet.mgr instanceof TimerManagerImpl);
	}

	@Test
	public void unGetReinicializaYBorraLasSesionesDeDobleLogonDelClon() throws Exception {
		try (Connection c = conexionDobleLogon();
				PreparedStatement ps = c.prepareStatement("INSERT INTO BDUS.TBDUSDLG (COD_CODUSU, TIM_MODIFIC, COD_CLONN) VALUES (?, CURRENT TIMESTAMP, ?)")) {
			ps.setString(1, "u01");
			ps.setString(2, UtilPersistencia.getClon());
			ps.executeUpdate();
		}

		String respuesta = get("/InicioAplicacionServlet");

		assertTrue(respuesta, respuesta.contains("Initialitation of 'com.meltenix.ii.sf.listenermq.InicioAplicacionServlet' is OK."));
		assertEquals("GlobalBbvaNetContext", Context.getRoot().getName());
		try (Connection c = conexionDobleLogon();
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM BDUS.TBDUSDLG")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	/** Anonymous logon runs the health-check process (pr_chequeo, om_chequeo) into its page; after logoff there is no session. */
	@Test
	public void unaSesionAnonimaEjecutaElChequeoYTrasLaDesconexionNoTieneSesion() throws Exception {
		String[] sesion = new String[1];
		String hoy = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

		String pagina = get("/LogonAnonimoServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:15:00", sesion);

		assertTrue(pagina, pagina.contains("<td id=\"DatePAM\">10:15:00</td>"));
		assertTrue(pagina, pagina.contains("<td id=\"DateWAS\">" + hoy + "</td>"));
		assertTrue(pagina, pagina.matches("(?s).*<td id=\"TimeWAS\">\\d\\d:\\d\\d:\\d\\d</td>.*"));

		pagina = get("/OperacionCBTFServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:16:00", sesion);
		assertTrue(pagina, pagina.contains("<td id=\"DatePAM\">10:16:00</td>"));

		pagina = get("/OperacionCBTFServlet?proceso=pr_chequeo&operacion=op_inexistente", sesion);
		assertTrue(pagina, pagina.contains("<title>Error</title>"));

		pagina = get("/LogoutCBTFServlet", sesion);
		assertTrue(pagina, pagina.contains("<title>Desconexion</title>"));

		pagina = get("/OperacionCBTFServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:17:00", sesion);
		assertTrue(pagina, pagina.contains("<title>Sin sesion</title>"));
		assertFalse(pagina, pagina.contains("DateWAS"));
	}
}
