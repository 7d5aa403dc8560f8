/*
 * Checks that TimerLog4J reloads the trace settings when the start file's modification time
 * differs from the one it was given. A copy of the application's dse.xml is written with its log
 * path moved under target/j3. A first tick with an unchanged time must leave no trace file, and
 * after the time is changed a tick plus one request must fill it.
 */
package com.meltenix.ii.sf.servlets;

import static org.junit.Assert.assertTrue;

import com.meltenix.ii.sf.AplicacionWebPruebas;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Once the start file changes, the trace timer restarts the traces of the started program with its new settings. */
public class TimerLog4JTest {

	@BeforeClass
	public static void arranca() throws Exception {
		AplicacionWebPruebas.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		AplicacionWebPruebas.para();
	}

	@Test
	public void unFicheroDeInicioCambiadoLlevaLasTrazasAlNuevoFichero() throws Exception {
		File dir = new File("target/j3");
		dir.mkdirs();
		File traza = new File(dir, "dse.l4.log");
		// Deleting first keeps a file left by an earlier run from failing the no-trace assertion.
		traza.delete();
		String inicio = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/dse/dse.xml").toPath()), "UTF-8")
				.replace("${DIR_LOGS}/logs/dse.log", "target/j3/dse.log")
				.replace("<kColl id=\"files\">", "<kColl id=\"files\"><field id=\"path\" value=\"" + new File("src/main/webapp/WEB-INF/dse").getAbsolutePath() + "\"/>");
		File fichero = new File(dir, "dse.xml");
		Files.write(fichero.toPath(), inicio.getBytes("UTF-8"));

		TimerLog4J timer = new TimerLog4J(fichero.getPath(), fichero.lastModified());
		timer.timerExpired(null);
		assertTrue(!traza.exists());

		// Setting the time 1000 ms back shows that any difference counts as a change, not only a
		// newer time.
		fichero.setLastModified(fichero.lastModified() - 1000);
		timer.timerExpired(null);
		AplicacionWebPruebas.get("/LogonAnonimoServlet?proceso=pr_chequeo&operacion=op_chequeo&TimePAM=10:15:00");
		String trazas = new String(Files.readAllBytes(traza.toPath()), "UTF-8");
		assertTrue(trazas, trazas.contains("LogonServlet"));
	}
}
