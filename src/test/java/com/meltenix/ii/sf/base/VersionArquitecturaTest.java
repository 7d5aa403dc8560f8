/*
 * Captures System.out in a UTF-8 buffer while VersionArquitectura.main runs, then checks that the
 * printed text holds the version line.
 */
package com.meltenix.ii.sf.base;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** VersionArquitectura's main prints the architecture version. */
public class VersionArquitecturaTest {

	@Test
	public void mainImprimeLaVersion() throws Exception {
		PrintStream salida = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			VersionArquitectura.main(new String[0]);
		} finally {
			// Restored in finally, so a failing main does not leave later tests printing into the
			// buffer.
			System.setOut(salida);
		}
		assertTrue(b.toString("UTF-8").contains("Version de arquitectura:9.3.2 (ABAD_12_03_2009)"));
	}
}
