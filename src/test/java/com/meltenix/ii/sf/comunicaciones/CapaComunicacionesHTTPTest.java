package com.meltenix.ii.sf.comunicaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import static com.meltenix.ii.sf.comunicaciones.CapaComunicacionesTCPTest.ejecuta;

import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.operacion.OMTransaccionSimple;
import com.ibm.dse.base.Context;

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

	private static void compruebaEco(String idTx, String codigo) throws Exception {
		OMTransaccionSimple om = ejecuta(idTx, "00490001", "150,25");
		assertEquals(idTx, codigo, om.getValueAt("Salida.CodigoRetorno"));
		assertEquals(idTx, "00490001", om.getValueAt("Salida.Cuenta"));
		assertEquals(idTx, "150,25", om.getValueAt("Salida.Importe"));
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
			OMTransaccionSimple om = AplicacionWebPruebas.conLaAplicacion(() -> {
				OMTransaccionSimple isi = new OMTransaccionSimple("om_tx_host", new Context("SesionContext"));
				isi.setValueAt("IdTx", "TXISI01");
				isi.setValueAt("Entrada.Fichero", entrada.getPath());
				isi.execute();
				return isi;
			});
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
		String[][] esperados = { { "TXJSSE01", "ARQ1511500", "0201" }, { "TXIAIK01", "ARQ1511500", "0201" },
				{ "TXSSL01", "ARQ1511500", "0201" }, { "TXLL01", "ARQ0000511", "0203" } };
		for (String[] e : esperados) {
			try {
				ejecuta(e[0], "00490001", "1");
				fail(e[0] + " sin host");
			} catch (BbvaARQException ex) {
				assertEquals(e[0], e[1], ex.getCodeError());
				assertEquals(e[0], e[2], ex.getCodigo());
			}
		}
	}
}
