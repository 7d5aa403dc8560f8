package com.meltenix.ii.sf.comunicaciones;

import static org.junit.Assert.assertEquals;

import static com.meltenix.ii.sf.comunicaciones.CapaComunicacionesTCPTest.compruebaEco;
import static com.meltenix.ii.sf.comunicaciones.CapaComunicacionesTCPTest.compruebaError;
import static com.meltenix.ii.sf.comunicaciones.CapaComunicacionesTCPTest.ejecuta;

import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.meltenix.ii.sf.operacion.OMTransaccionSimple;

import host.ServidorHostHTTP;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Host transactions over HTTP(S) as the started web application defines them: om_tx_host runs one
 * transaction per architecture (JSSE, IAIK, ISI with CapaFormateoFAT, ISI LiveLink, SSL server with
 * CodigoRespuestaLoterias), each over its own connection service, against the HTTP host stand-in on
 * 127.0.0.1:1520 and its HTTPS twin on :1521 (key store WEB-INF/ssl/host.p12).
 */
public class CapaComunicacionesHTTPTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@BeforeClass
	public static void arranca() throws Exception {
		AplicacionWebPruebas.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		AplicacionWebPruebas.para();
	}

	@Test
	public void cadaArquitecturaHttpVaYVuelveDelHost() throws Exception {
		ServidorHostHTTP http = new ServidorHostHTTP("127.0.0.1:1520", null, null);
		ServidorHostHTTP https = new ServidorHostHTTP("127.0.0.1:1521", "src/main/webapp/WEB-INF/ssl/host.p12", "abad01");
		try {
			compruebaEco("TXJSSE01", "00");
			compruebaEco("TXIAIK01", "00");
			compruebaEco("TXLL01", "0000");
			compruebaEco("TXSSL01", "00000");

			File entrada = carpeta.newFile("entrada.xml");
			Files.write(entrada.toPath(), "<EntradaOperacion>00490002#7#</EntradaOperacion>".getBytes(StandardCharsets.ISO_8859_1));
			OMTransaccionSimple om = ejecuta("om_tx_host", "TXISI01", "Entrada.Fichero", entrada.getPath());
			assertEquals("0000", om.getValueAt("Salida.CodigoRetorno"));
			assertEquals("00490002", om.getValueAt("Salida.Cuenta"));
			assertEquals("7", om.getValueAt("Salida.Importe"));
		} finally {
			http.para();
			https.para();
		}
	}

	@Test
	public void sinHostCadaCapaDaSuError() throws Exception {
		// the HTTPS services close a socket they never opened: the layer gives that error (ARQ1511500)
		compruebaError("ARQ1511500", "0201", "om_tx_host", "TXJSSE01");
		compruebaError("ARQ1511500", "0201", "om_tx_host", "TXIAIK01");
		compruebaError("ARQ1511500", "0201", "om_tx_host", "TXSSL01");
		compruebaError("ARQ0000511", "0203", "om_tx_host", "TXLL01");
	}

	@Test
	public void trasFallarSinHostLaConexionVuelveAlPool() throws Exception {
		// pools of two connections: two failures without host, then the host answers
		for (int i = 0; i < 2; i++) {
			compruebaError("ARQ1511500", "0201", "om_tx_host", "TXJSSE01");
			compruebaError("ARQ1511500", "0201", "om_tx_host", "TXIAIK01");
			compruebaError("ARQ0000511", "0203", "om_tx_host", "TXLL01");
		}
		ServidorHostHTTP http = new ServidorHostHTTP("127.0.0.1:1520", null, null);
		ServidorHostHTTP https = new ServidorHostHTTP("127.0.0.1:1521", "src/main/webapp/WEB-INF/ssl/host.p12", "abad01");
		try {
			compruebaEco("TXJSSE01", "00");
			compruebaEco("TXIAIK01", "00");
			compruebaEco("TXLL01", "0000");
		} finally {
			http.para();
			https.para();
		}
	}
}
