/*
 * Writes one journal line for layer M into a temporary folder and reads the file back as
 * ISO-8859-1. Each test resets the configuration, sets the path and layers, and opens the journal
 * before writing. The first test polls until the line appears. The second closes straight after
 * writing and expects close to have flushed the queued line with no wait.
 */
package com.meltenix.ii.sf.servicios;

import static org.junit.Assert.assertTrue;

import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Una línea del diario a partir de la definición DiarioDataPrueba y su formato DiarioDataPruebaFmt
 * (fichero de inicio dse/diario/dse.xml).
 */
public class DiarioTest {

	/**
	 * A fresh folder for each test, removed afterwards, so each test's file starts empty.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void escribeLineaEnElDiarioDeLaCapa() throws Exception {
		Settings.reset("src/test/resources/dse/diario/dse.xml");
		Diario.setPathFichero(carpeta.getRoot().getPath());
		Diario.setLogs("M");
		Diario.open();

		KeyedCollection datos = (KeyedCollection) DataElement.readObject("DiarioDataPrueba");
		datos.setValueAt("info_capa", "M");
		datos.setValueAt("usuario", "u01");
		datos.setValueAt("accion", "consulta");
		Diario.write(datos);

		File fichero = new File(Diario.getFicheroM().getApplicationFileName());
		String contenido = "";
		// Polls up to 50 times at 100 ms, about five seconds, because the line may reach the file
		// after write returns and the file may not exist yet.
		for (int i = 0; i < 50 && !contenido.contains("u01|consulta|"); i++) {
			Thread.sleep(100);
			contenido = fichero.exists() ? new String(Files.readAllBytes(fichero.toPath()), "ISO-8859-1") : "";
		}
		Diario.close();
		assertTrue(contenido, contenido.contains("u01|consulta|"));
	}

	/** Lines queued just before close() are written before the files are closed. */
	@Test
	public void cerrarEscribeLasLineasPendientes() throws Exception {
		Settings.reset("src/test/resources/dse/diario/dse.xml");
		Diario.setPathFichero(carpeta.getRoot().getPath());
		Diario.setLogs("M");
		Diario.open();
		File fichero = new File(Diario.getFicheroM().getApplicationFileName());

		KeyedCollection datos = (KeyedCollection) DataElement.readObject("DiarioDataPrueba");
		datos.setValueAt("info_capa", "M");
		datos.setValueAt("usuario", "u02");
		datos.setValueAt("accion", "cierre");
		Diario.write(datos);
		// Closing immediately after write, with no polling, means the content read next must
		// already be on disk when close returns.
		Diario.close();

		String contenido = fichero.exists() ? new String(Files.readAllBytes(fichero.toPath()), "ISO-8859-1") : "";
		assertTrue(contenido, contenido.contains("u02|cierre|"));
	}
}
