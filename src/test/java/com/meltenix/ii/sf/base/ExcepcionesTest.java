/*
 * Starts a TEC agent and the web application once for all tests, and opens an anonymous session
 * whose cookie every test reuses. The tests then follow error codes through the program. A
 * severity-2 process error is shown on the page and written to the X journal but not sent to the
 * agent. A severity-4 operation error reaches the agent. A code is created, updated, read and
 * deleted in both tables, and parameters in message texts are replaced.
 */
package com.meltenix.ii.sf.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.meltenix.ii.sf.gestionexcepciones.GestionExcepcionesFuncionalidad;
import com.meltenix.ii.sf.gestionexcepciones.GestionExcepcionesFuncionalidadIdioma;
import com.ibm.ivj.tivoli.agente.AgenteTEC;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An ARQ error of a process on the started program shows the text and severity of BDER.TBDERCOD/TBDERMSG,
 * writes its X journal line, and a severity-4 code reaches the TEC agent of LogonHTMLClient.pathFicheroTEC.
 */
public class ExcepcionesTest {

	private static AgenteTEC agente;
	/**
	 * A one-element array, so AplicacionWebPruebas can store each answer's Set-Cookie in it and
	 * send the same session with every later request.
	 */
	private static String[] sesion = new String[1];

	@BeforeClass
	public static void arranca() throws Exception {
		// The agent starts before the application and closes after it, so it is listening the
		// whole time the application runs.
		agente = new AgenteTEC("src/main/webapp/WEB-INF/dse/tec.conf");
		agente.start();
		AplicacionWebPruebas.arranca();
		AplicacionWebPruebas.get("/LogonAnonimoServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:15:00", sesion);
	}

	@AfterClass
	public static void para() throws Exception {
		AplicacionWebPruebas.para();
		agente.close();
	}

	private static String diarioX() throws Exception {
		StringBuffer sb = new StringBuffer();
		// Joins every file of target/diario whose name ends in X.txt; listFiles gives no order, so
		// only contains checks make sense on the result.
		for (File f : new File("target/diario").listFiles())
			if (f.getName().endsWith("X.txt"))
				sb.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		return sb.toString();
	}

	@Test
	public void unErrorDeProcesoMuestraElTextoDeLaBDYLoEscribeEnElDiarioX() throws Exception {
		String pagina = AplicacionWebPruebas.get("/OperacionCBTFServlet?proceso=pr_j31&operacion=op_x", sesion);
		assertTrue(pagina, pagina.contains("<p id=\"msg\">El proceso pr_j31 no esta disponible.</p>"));
		assertTrue(pagina, pagina.contains("<p id=\"severidad\">2</p>"));
		// Polls for up to 50 × 100 ms, about five seconds, because the journal line is looked for
		// after the page has already been answered.
		for (int i = 0; i < 50 && !diarioX().contains("ARQ0400150|No esta definido el proceso pr_j31."); i++)
			Thread.sleep(100);
		assertTrue(diarioX().contains("|X|"));
		assertTrue(diarioX().contains("ARQ0400150|No esta definido el proceso pr_j31."));
		assertTrue(!agente.getEventos().toString().contains("pr_j31"));
	}

	@Test
	public void unCodigoDeSeveridad4LlegaAlAgenteTEC() throws Exception {
		String pagina = AplicacionWebPruebas.get("/OperacionCBTFServlet?proceso=pr_chequeo&operacion=op_j31", sesion);
		assertTrue(pagina, pagina.contains("<p id=\"severidad\">4</p>"));
		List eventos = agente.getEventos();
		// The list is fetched again after each pause until three events arrive or 50 pauses pass;
		// event 1 must be the error and event 2 the shutdown.
		for (int i = 0; i < 50 && eventos.size() < 3; i++, eventos = agente.getEventos())
			Thread.sleep(100);
		assertEquals(3, eventos.size());
		String error = (String) eventos.get(1);
		assertTrue(error, error.startsWith("Application_System_error;"));
		assertTrue(error, error.contains("msg='La operacion solicitada no esta disponible.';"));
		assertTrue(error, error.contains("technical_description='No esta definida la operacion de presentacion pedida al proceso.';"));
		assertTrue(((String) eventos.get(2)).startsWith("Application_shutdown;"));
	}

	@Test
	public void laAdministracionDeCodigosDaDeAltaModificaYBorraEnLasMismasTablas() throws Exception {
		// Runs under the application's class loader, so the code classes and CacheIdioma use its
		// java:comp/env and its classes.
		AplicacionWebPruebas.conLaAplicacion(() -> {
			GestionExcepcionesFuncionalidad cod = new GestionExcepcionesFuncionalidad();
			cod.setCod_Errfunc("TST");
			cod.setCod_Errtipo("01");
			cod.setQnu_Secuen(7);
			cod.setCod_Severid(3);
			assertEquals(1, cod.altaGestionExcepcionesFuncionalidad());
			GestionExcepcionesFuncionalidadIdioma msg = new GestionExcepcionesFuncionalidadIdioma();
			msg.setCod_Errfunc("TST");
			msg.setCod_Errtipo("01");
			msg.setQnu_Secuen(7);
			msg.setCod_Idioma("CAS");
			msg.setDes_Descrip("Prueba @%P%@");
			msg.setDes_Usuario("Usuario @%P%@");
			assertEquals(1, msg.altaGestionExcepcionesFuncionalidad());
			cod.setCod_Severid(4);
			assertEquals(1, cod.modiGestionExcepcionesFuncionalidadGlobal());

			// The key joins the three code parts, with the sequence padded to five digits: "TST",
			// "01" and 7 give "TST0100007". Severity 4 shows that the update is read back.
			Hashtable etiquetas = CacheIdioma.getEtiquetas("CAS", "TST0100007");
			assertEquals("4", etiquetas.get("COD_SEVERID"));
			assertEquals("Usuario @%P%@", etiquetas.get("DES_USUARIO2"));
			Vector v = cod.listaGestionExcepcionesFuncionalidad("TST", "01", 7);
			assertEquals(4, ((GestionExcepcionesFuncionalidad) v.elementAt(0)).getCod_Severid());

			assertEquals(1, msg.bajaGestionExcepcionesFuncionalidad("TST", "01", 7, "CAS"));
			assertEquals(1, cod.bajaGestionExcepcionesFuncionalidad("TST", "01", 7));
			assertEquals(0, cod.listaGestionExcepcionesFuncionalidad("TST", "01", 7).size());
			return null;
		});
	}

	@Test
	public void reglasDeLosParametrosDelTexto() {
		Hashtable p = new Hashtable();
		p.put("NP", "pr_a");
		// An unknown parameter becomes the text null, a stray "%@" becomes "..", and an unclosed
		// "@%" is left as it is.
		assertEquals("El proceso pr_a y null.", WrapperManageException.chainReplaceParameters("El proceso @%NP%@ y @%OTRO%@.", p));
		assertEquals("a .. b pr_a", WrapperManageException.chainReplaceParameters("a %@ b @%NP%@", p));
		assertEquals("sin @%fin", WrapperManageException.chainReplaceParameters("sin @%fin", p));
	}
}
