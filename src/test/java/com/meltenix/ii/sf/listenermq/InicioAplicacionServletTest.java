/*
 * Checks what the web application sets up when it starts: the root context and the timer manager.
 * It then checks that a GET on InicioAplicacionServlet runs the initialization again and clears
 * double-logon rows. Last, it walks one browser session through logon, operations and logout. The
 * root context is static and outlives each request, so it is checked both after startup and after
 * the GET.
 */
package com.meltenix.ii.sf.listenermq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.meltenix.ii.sf.AplicacionWebPruebas.get;

import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.meltenix.ii.sf.base.UtilPersistencia;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.servlets.InicioCBTFServlet;
import com.ibm.dse.base.Context;

import commonj.timers.TimerManagerImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The web application starts from src/main/webapp/WEB-INF/web.xml (+ jetty-env.xml) as "mvn jetty:run" starts it. */
public class InicioAplicacionServletTest {

	/**
	 * Runs once for the whole class, so all tests share one running application and its root
	 * context.
	 */
	@BeforeClass
	public static void arranca() throws Exception {
		AplicacionWebPruebas.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		AplicacionWebPruebas.para();
	}

	/** Connection of data def DobleLogonBD, looked up in the web application's java:comp/env. */
	private static Connection conexionDobleLogon() throws Exception {
		// The lookup runs through conLaAplicacion because the data definition is resolved in the
		// application's naming environment.
		return AplicacionWebPruebas.conLaAplicacion(() -> ConsultaBD.getConexion("DobleLogonBD"));
	}

	@Test
	public void alArrancarCreaElContextoRaizYProgramaElTimerDeTrazas() throws Exception {
		assertEquals("GlobalBbvaNetContext", Context.getRoot().getName());
		assertEquals("ABAD", Context.getRoot().getValueAt("Aplicacion"));
		// mgr is a static field filled while the application starts.
		assertTrue(InicioCBTFServlet.mgr instanceof TimerManagerImpl);
	}

	@Test
	public void unGetReinicializaYBorraLasSesionesDeDobleLogonDelClon() throws Exception {
		// The row carries this node's clone value, so it is one of the rows that the GET is
		// expected to delete.
		try (Connection c = conexionDobleLogon();
				PreparedStatement ps = c.prepareStatement("INSERT INTO BDUS.TBDUSDLG (COD_CODUSU, TIM_MODIFIC, COD_CLONN) VALUES (?, CURRENT TIMESTAMP, ?)")) {
			ps.setString(1, "u01");
			ps.setString(2, UtilPersistencia.getClon());
			ps.executeUpdate();
		}

		String respuesta = get("/InicioAplicacionServlet");

		// The message is matched with its exact wording.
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
		// The same one-element array goes to every get, so the calls below run as a single session
		// until the logoff ends it.
		String[] sesion = new String[1];
		String hoy = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

		String pagina = get("/LogonAnonimoServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:15:00", sesion);

		assertTrue(pagina, pagina.contains("<td id=\"DatePAM\">10:15:00</td>"));
		assertTrue(pagina, pagina.contains("<td id=\"DateWAS\">" + hoy + "</td>"));
		// TimeWAS comes from the server clock, so only its hh:mm:ss shape is checked; (?s) lets .*
		// match across line breaks.
		assertTrue(pagina, pagina.matches("(?s).*<td id=\"TimeWAS\">\\d\\d:\\d\\d:\\d\\d</td>.*"));

		// No new logon is done here, so this operation runs in the session opened above.
		pagina = get("/OperacionCBTFServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:16:00", sesion);
		assertTrue(pagina, pagina.contains("<td id=\"DatePAM\">10:16:00</td>"));

		// An operation the process does not define gives the error page.
		pagina = get("/OperacionCBTFServlet?proceso=pr_chequeo&operacion=op_inexistente", sesion);
		assertTrue(pagina, pagina.contains("<title>Error</title>"));

		pagina = get("/LogoutCBTFServlet", sesion);
		assertTrue(pagina, pagina.contains("<title>Desconexion</title>"));

		// The session was ended by the logoff, so the operation is refused and its DateWAS cell
		// never appears.
		pagina = get("/OperacionCBTFServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:17:00", sesion);
		assertTrue(pagina, pagina.contains("<title>Sin sesion</title>"));
		assertFalse(pagina, pagina.contains("DateWAS"));
	}
}
