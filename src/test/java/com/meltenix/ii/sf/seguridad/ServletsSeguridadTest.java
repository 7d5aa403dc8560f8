/*
 * Drives the registration, password-change, policy-logon and checked-listener servlets over HTTP
 * against an in-memory LDAP directory. The directory is started before the web application and
 * shut down after it. Each test posts form data through the helpers and checks the returned page.
 * Where a servlet writes to the directory, the entry is also read back with ldap.getEntry. Tests
 * use distinct card numbers (…0101, …0201), so entries added by one test do not clash with
 * another's in the shared directory.
 */
package com.meltenix.ii.sf.seguridad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static com.meltenix.ii.sf.AplicacionWebPruebas.peticion;
import static com.meltenix.ii.sf.AplicacionWebPruebas.post;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.meltenix.ii.sf.listenerhttp.ListenerServlet;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * The LDAP user-management servlets of web.xml on the embedded web application, against the directory of the tests
 * (DirectorioPruebas) and the security tables that the framework database creates at start (sql/seguridad.sql).
 */
public class ServletsSeguridadTest {

	/**
	 * Shared by all tests: the directory is started once per class, so entries added by one test
	 * remain for the others.
	 */
	private static InMemoryDirectoryServer ldap;

	@BeforeClass
	public static void arranca() throws Exception {
		// The directory comes up before the application and, in para, goes down after it, so it is
		// available for the application's whole lifetime.
		ldap = DirectorioPruebas.arranca();
		AplicacionWebPruebas.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		AplicacionWebPruebas.para();
		// With true, the in-memory server also closes any client connections still open.
		ldap.shutDown(true);
	}

	/**
	 * Only card number and password vary; NIP, account and operation password are fixed. Values
	 * are concatenated without URL encoding, so they must be form-safe, and no session holder is
	 * passed.
	 */
	private static String alta(String tarjeta, String password) throws Exception {
		return post("/RegistroBBVAMEX", "numtarjeta=" + tarjeta + "&nip=1234&numcuenta=01820000000000000001&password=" + password
				+ "&operpassword=4321", null);
	}

	private static String cambio(String tarjeta, String antigua, String nueva) throws Exception {
		return post("/CambiopwdBBVAMEX", "numtarjeta=" + tarjeta + "&oldpassword=" + antigua + "&newpassword=" + nueva, null);
	}

	@Test
	public void registroDaDeAltaAlUsuarioEnElDirectorioYRechazaUnaTarjetaCorta() throws Exception {
		// A 16-digit card is accepted, and the entry's userpassword attribute holds the password
		// exactly as posted.
		String pagina = alta("5500000000000101", "clave0101");
		assertTrue(pagina, pagina.contains("<title>Alta realizada</title>"));
		assertTrue(pagina, pagina.contains("<p id=\"usuario\">5500000000000101</p>"));
		assertTrue(ldap.getEntry("cn=5500000000000101,ou=bbvamexico,o=igrupobbva").hasAttributeValue("userpassword", "clave0101"));

		// 15 digits breaks the 16-digit rule: the error page lists it, and no entry is created
		// under that cn.
		pagina = alta("550000000000010", "clave0103");
		assertTrue(pagina, pagina.contains("<title>Error en el alta</title>"));
		assertTrue(pagina, pagina.contains("<p id=\"error\">[DATOS INCORRECTOS]</p>"));
		assertTrue(pagina, pagina.contains("<li>El numero de tarjeta debe tener 16 digitos<br></li>"));
		assertNull(ldap.getEntry("cn=550000000000010,ou=bbvamexico,o=igrupobbva"));
	}

	@Test
	public void cambioDePasswordDeUnUsuarioRegistradoYLaAntiguaRechazadaDespues() throws Exception {
		// The result of this registration is not checked; the password change below relies on it
		// having created the user.
		alta("5500000000000201", "clave0201");

		String pagina = cambio("5500000000000201", "clave0201", "nueva0201");
		assertTrue(pagina, pagina.contains("<title>Password cambiado</title>"));
		assertTrue(pagina, pagina.contains("<p id=\"usuario\">5500000000000201</p>"));

		// After the first change the old password no longer matches, so this second change is
		// refused, and the directory keeps nueva0201 rather than otra00201.
		pagina = cambio("5500000000000201", "clave0201", "otra00201");
		assertTrue(pagina, pagina.contains("<title>Error en el cambio de password</title>"));
		assertTrue(pagina, pagina.contains("<p id=\"error\">[LA PASSWORD ANTIGUA INTRODUCIDA ES INCORRECTA]</p>"));
		assertTrue(ldap.getEntry("cn=5500000000000201,ou=bbvamexico,o=igrupobbva").hasAttributeValue("userpassword", "nueva0201"));
	}

	/** The Policy user of the shipped directory logs on (the logon view with its contract) and a process runs in the new session. */
	@Test
	public void logonPolicyDeUnUsuarioDelDirectorioEjecutaElProcesoYRechazaPasswordMalaYUsuarioCorto() throws Exception {
		// One-element holder that post fills with the logon session; passing it to get runs the
		// process in that same session.
		String[] sesion = new String[1];
		String pagina = post("/LogonPolicyServlet", "username=5500000000000001&password=clave1", sesion);
		assertTrue(pagina, pagina.contains("<title>Bienvenido</title>") && pagina.contains("Usuario del directorio"));
		pagina = AplicacionWebPruebas.get("/OperacionCBTFServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:20:00", sesion);
		assertTrue(pagina, pagina.contains("<td id=\"DatePAM\">10:20:00</td>"));

		// Same user with a different password gets the logon error page; no session holder is
		// kept.
		pagina = post("/LogonPolicyServlet", "username=5500000000000001&password=clave2", null);
		assertTrue(pagina, pagina.contains("<title>Error en el logon</title>"));
		assertTrue(pagina, pagina.contains("<p id=\"error\">[USUARIO O PASSWORD INCORRECTO]</p>"));

		// Six digits falls below the 7 to 16 digit range that the validation message states.
		pagina = post("/LogonPolicyServlet", "username=550000&password=clave1", null);
		assertTrue(pagina, pagina.contains("<li>El usuario debe tener entre 7 y 16 digitos<br/></li>"));
	}

	/** With check_PD=SI the listener takes the message only when the user/pwd headers are a directory user's. */
	@Test
	public void listenerConCheckPDSoloAtiendeConLaPasswordDelDirectorio() throws Exception {
		// The user and pwd headers are what the listener checks against the directory; pwd starts
		// out wrong so the first request is refused.
		Map<String, String> cabeceras = new HashMap<String, String>();
		cabeceras.put("user", "5500000000000001");
		cabeceras.put("pwd", "clave2");
		cabeceras.put("pais", "MX");
		cabeceras.put("bank", "ou=bbvamexico,o=igrupobbva");

		// The refused request gets status 403 and leaves no message stored in the servlet
		// instance.
		peticion("POST", "/ListenerServletPD", "application/x-www-form-urlencoded", "xmlString=uno", cabeceras, null);
		ListenerServlet listener = (ListenerServlet) AplicacionWebPruebas.servlet("ListenerServletPD");
		assertEquals(403, AplicacionWebPruebas.estado);
		assertNull(listener.getMensaje());

		// The servlet instance fetched by name serves both requests, so after the right password
		// getMensaje returns the xmlString of this second post.
		cabeceras.put("pwd", "clave1");
		peticion("POST", "/ListenerServletPD", "application/x-www-form-urlencoded", "xmlString=dos", cabeceras, null);
		assertEquals("dos", listener.getMensaje());
	}
}
