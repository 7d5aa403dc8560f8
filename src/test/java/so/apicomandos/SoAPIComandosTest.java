/*
 * Exercises SoAPIComandos file helpers in a JUnit temporary folder. One test chains create, write,
 * copy, move, filtered listing and deletion, each step using the files the previous one left. The
 * other expects ".." in a file name to be refused with an IOException.
 */
package so.apicomandos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoAPIComandosTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void creaCopiaMueveListaYBorra() throws Exception {
		String dir = tmp.getRoot() + "/logs";
		SoAPIComandos.creaDirectorio(dir);
		File f = SoAPIComandos.creaFichero(dir, "app_1.txt");
		FileWriter w = new FileWriter(f);
		w.write("linea");
		w.close();

		SoAPIComandos.copiaFichero(dir + "/app_1.txt", dir + "/app_2.txt");
		// Afterwards the folder holds app_1.txt and otro_3.txt, so the "app" listing must return
		// only the first.
		SoAPIComandos.mueveFichero(dir + "/app_2.txt", dir + "/otro_3.txt");
		assertTrue(new File(dir, "otro_3.txt").isFile());
		assertFalse(new File(dir, "app_2.txt").exists());

		Vector lista = new SoAPIComandos().listarArchivosFiltradosAsVector(dir,
				SoAPIComandos.FILES_FILTER, "app", SoAPIComandos.FRONT);
		assertEquals(1, lista.size());
		assertEquals("app_1.txt", ((File) lista.get(0)).getName());

		SoAPIComandos.borraFichero(dir + "/otro_3.txt");
		// app_1.txt is still inside, so the directory must be removed together with its content.
		SoAPIComandos.borraDirectorio(dir);
		assertFalse(new File(dir).exists());
	}

	@Test
	public void rechazaRutaConPuntos() throws Exception {
		try {
			SoAPIComandos.creaFichero(tmp.getRoot().getPath(), "../fuera.txt");
			fail("a path with .. must be refused");
		} catch (IOException e) {
			// indexOf > 0 needs the phrase to appear after the message's first character.
			assertTrue(e.getMessage().indexOf("otro directorio") > 0);
		}
	}
}
