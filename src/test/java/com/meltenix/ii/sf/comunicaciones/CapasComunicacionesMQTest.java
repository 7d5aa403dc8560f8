package com.meltenix.ii.sf.comunicaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.operacion.OMTransaccionSimple;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import mainframe.HostMainframe;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each MQ architecture of data.xml runs its transaction (txdata.xml) through POTransaccion and its CapaControl against the
 * queue manager QM1 on 127.0.0.1:1414 and the host stand-in, in the web application started from web.xml.
 */
public class CapasComunicacionesMQTest {

	/** Reply header of the CICS and OTMA queues: operation number, empty return|error|text| and output type 01. */
	static final String CABECERA_HOST = "000000001|||01";

	private static HostMainframe host;

	@BeforeClass
	public static void arranca() throws Exception {
		AplicacionWebPruebas.arranca("HOST.PETICION", "HOST.CICS", "HOST.OTMA", "HOST.SISGECO", "HOST.ODM", "HOST.PG", "HOST.SFD",
				"HOST.LATAM", "HOST.REDEXT", "HOST.RESPUESTA", "HOST.OTMAEBCDIC");
		arrancaHost();
	}

	private static void arrancaHost() throws Exception {
		host = new HostMainframe("127.0.0.1", 1414, "QM1", new String[] { "HOST.PETICION:0:00", "HOST.CICS:14:" + CABECERA_HOST,
				"HOST.OTMA:14:" + CABECERA_HOST, "HOST.SISGECO:18:" + CABECERA_HOST, "HOST.ODM:8:0000", "HOST.PG:14:0001||",
				"HOST.SFD:12:\u0018", "HOST.LATAM:88:000000001||01" + "0".repeat(76), "HOST.REDEXT:12:ABADy000",
				"HOST.OTMAEBCDIC@1145:14:" + CABECERA_HOST });
		host.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		host.para();
		AplicacionWebPruebas.para();
	}

	/** Runs the OM om_consultaHost with the transaction idTx in the mode given, as its process would; answers its data. */
	static KeyedCollection ejecuta(final String idTx, final String modo, final String cliente) throws Exception {
		return AplicacionWebPruebas.conLaAplicacion(() -> {
			OMTransaccionSimple om = (OMTransaccionSimple) DSEOperation.readObject("om_consultaHost");
			KeyedCollection datos = (KeyedCollection) DataElement.getExternalizer().readObject("om_consultaHost-data", "om_consultaHost.xml");
			datos.addElement((DataElement) DataElement.readObject("OMComun"));
			om.getContext().setKeyedCollection(datos);
			om.getContext().chainTo(new Context("SesionContext"));
			datos.setValueAt("IdTx", idTx);
			datos.setValueAt("OMComun.ModoOperacion", modo);
			datos.setValueAt("Entrada.cliente", cliente);
			datos.setValueAt("Entrada.importe", "10.5");
			om.execute();
			return datos;
		});
	}

	@Test
	public void cadaArquitecturaLlevaLaPeticionAlHostYDesformateaSuRespuesta() throws Exception {
		String[][] casos = { { "TXMQ0001", "00" }, { "TXCICS01", "01" }, { "TXCICSLA", "01" }, { "TXCICSPE", "01" }, { "TXOTMA01", "01" },
				{ "TXOTMAPE", "01" }, { "TXOTMASU", "01" }, { "TXSISGEC", "01" }, { "TXODM001", "0000" }, { "TXPG0001", "01" },
				{ "TXPSMC01", "00" }, { "TXSFD001", "SV01" }, { "TXMQLATA", "01" }, { "TXREDEXT", "y000" } };
		for (int i = 0; i < casos.length; i++) {
			KeyedCollection datos = ejecuta(casos[i][0], "Consulta", "C" + i);
			assertEquals(casos[i][0], casos[i][1], datos.getValueAt("Salida.CodRetorno"));
			assertEquals(casos[i][0], casos[i][0], datos.getValueAt("Salida.CodTransaccion"));
			assertEquals(casos[i][0], "C" + i, datos.getValueAt("Salida.cliente"));
			assertEquals(casos[i][0], "10.5", datos.getValueAt("Salida.importe"));
		}
	}

	/** ArqOtmaEbcdic converts the host's EBCDIC reply (IIH header included): letters outside ASCII come back as sent. */
	@Test
	public void laRespuestaEbcdicDeOtmaSeLeeConSusLetrasNoAscii() throws Exception {
		KeyedCollection datos = ejecuta("TXOTMAEB", "Consulta", "IBÁÑEZ Y MÉNDEZ");
		assertEquals("01", datos.getValueAt("Salida.CodRetorno"));
		assertEquals("IBÁÑEZ Y MÉNDEZ", datos.getValueAt("Salida.cliente"));
		assertEquals("10.5", datos.getValueAt("Salida.importe"));
	}

	/** The ARQ code the transaction fails with. */
	static String codigoError(String idTx, String modo) throws Exception {
		try {
			ejecuta(idTx, modo, "X");
		} catch (BbvaException e) {
			return e.getCodigo();
		}
		fail(idTx + " en modo " + modo + " no falla");
		return null;
	}

	/** Rows of TLTR.TTLTRANP (cancelled tx, cancelling tx and error of each), which are then deleted. */
	static String anulaciones() throws Exception {
		return AplicacionWebPruebas.conLaAplicacion(() -> {
			StringBuffer sb = new StringBuffer();
			try (Connection c = ConsultaBD.getConexion("GlobalComunHost");
					ResultSet rs = c.createStatement().executeQuery("SELECT DES_TANULADA, DES_TRANULAD, DES_ERRORPRO FROM TLTR.TTLTRANP")) {
				while (rs.next())
					sb.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getString(3)).append(';');
				c.createStatement().executeUpdate("DELETE FROM TLTR.TTLTRANP");
			}
			return sb.toString();
		});
	}

	/** TransaccionalSincrono keeps the cancellation of the OTMA transaction in TLTR.TTLTRANP while it waits for the reply. */
	@Test
	public void elModoTransaccionalConRespuestaBorraLaAnulacionGuardada() throws Exception {
		KeyedCollection datos = ejecuta("TXOTMAPE", "TransaccionalSincrono", "ANA");

		assertEquals("ANA", datos.getValueAt("Salida.cliente"));
		assertEquals("", anulaciones());
	}

	/**
	 * With the host stopped: Sincrono times out as 0206, Asincrono awaits no reply, and TransaccionalSincrono sends the
	 * cancellation, which also goes unanswered (0208), and keeps it in TLTR.TTLTRANP with its error.
	 */
	@Test
	public void sinHostCadaModoTerminaComoLeCorresponde() throws Exception {
		host.para();
		try {
			assertEquals("0206", codigoError("TXMQ0001", "Sincrono"));

			KeyedCollection datos = ejecuta("TXMQ0001", "Asincrono", "ANA");
			assertNull(datos.getValueAt("Salida.cliente"));

			assertEquals("0208", codigoError("TXOTMAPE", "TransaccionalSincrono"));
			String filas = anulaciones();
			assertTrue(filas, filas.startsWith("TXOTMAPE TXOTMAAN ") && filas.contains("timeout"));
		} finally {
			arrancaHost();
		}
	}

	/** The journal's T lines (ParamDiarioT = TXMQ0001) hide what follows each ";" of the message with its Borrador formats. */
	@Test
	public void elDiarioTOcultaLosCamposDeLasTransaccionesDeParamDiarioT() throws Exception {
		ejecuta("TXMQ0001", "Consulta", "DIARIO");

		// the journal writes its lines from its own thread
		StringBuffer diario = new StringBuffer();
		for (int i = 0; i < 50 && diario.indexOf("00TXMQ0001DIARIO") < 0; i++) {
			Thread.sleep(100);
			diario.setLength(0);
			for (File f : new File("target/diario").listFiles())
				if (f.getName().endsWith("T.txt"))
					diario.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
		}
		assertTrue(diario.toString(), diario.indexOf("|TXMQ0001|TXMQ0001DIARIO;***;|") > 0);
		assertTrue(diario.toString(), diario.indexOf("|TXMQ0001|00TXMQ0001DIARIO;***;|") > 0);
		assertFalse(diario.toString(), diario.indexOf("DIARIO;10.5;") > 0);
	}

	/** POTransacionCtl runs the secondary TXMQ0001 after TXMQSECU (named in txObjetivo) when its condition holds, then TXMQSECU again. */
	@Test
	public void laTransaccionSecundariaSeEjecutaSoloSiSeCumpleLaCondicion() throws Exception {
		KeyedCollection datos = ejecuta("TXMQSECU", "Consulta", "ANA");
		assertEquals("TXMQ0001", datos.getValueAt("Salida.CodTransaccion"));
		assertEquals("ANA", datos.getValueAt("Salida.cliente"));

		datos = ejecuta("TXMQSECU", "Consulta", "LUIS");
		assertNull(datos.getValueAt("Salida.CodTransaccion"));
		assertEquals("LUIS", datos.getValueAt("Salida.cliente"));
	}

	/** With the host stopped, the cache answers what the host answered before, and CapaControlDummyData replays what it recorded. */
	@Test
	public void laCacheYLosDatosGrabadosRespondenSinHost() throws Exception {
		File grabado = new File("src/main/webapp/WEB-INF/dse/dummyData/TXDUMMY1.sgm");
		try {
			ejecuta("TXMQCACH", "Consulta", "CACHE");
			ejecuta("TXDUMMY1", "Consulta", "GRABADO");
			assertTrue(grabado.exists());
			host.para();

			assertEquals("CACHE", ejecuta("TXMQCACH", "Consulta", "CACHE").getValueAt("Salida.cliente"));
			assertEquals("0204", codigoError("TXMQCACH", "Consulta"));
			KeyedCollection datos = ejecuta("TXDUMMY1", "Consulta", "GRABADO");
			assertEquals("GRABADO", datos.getValueAt("Salida.cliente"));
			assertEquals("10.5", datos.getValueAt("Salida.importe"));
		} finally {
			grabado.delete();
			arrancaHost();
		}
	}
}
