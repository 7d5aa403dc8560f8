package com.meltenix.ii.sf.comunicaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.operacion.OMTransaccionSimple;
import com.ibm.dse.base.Context;

import host.ServidorHostTCP;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Host transactions over TCP as the started web application defines them (host_data.xml, host_txdata.xml,
 * services.xml): the OM om_tx_host runs TXTCP01 (TCPService, from the browser process pr_txHost) and TXAEAT01
 * (TCPAEATService) through POTransaccion and CapaControl against the TCP host stand-in on 127.0.0.1:1510 and :1511.
 */
public class CapaComunicacionesTCPTest {

	@BeforeClass
	public static void arranca() throws Exception {
		AplicacionWebPruebas.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		AplicacionWebPruebas.para();
	}

	/**
	 * Runs the OM anOM with IdTx idTx and the given (name, value) pairs of its data in a new session context (whose
	 * prefijoReuters is "" as after a logon); answers the OM or throws the transaction's error.
	 */
	public static OMTransaccionSimple ejecuta(String anOM, String idTx, String... datos) throws Exception {
		// The block runs through conLaAplicacion, which passes back its result or its exception.
		return AplicacionWebPruebas.conLaAplicacion(() -> {
			Context sesion = new Context("SesionContext");
			sesion.setValueAt("prefijoReuters", "");
			OMTransaccionSimple om = new OMTransaccionSimple(anOM, sesion);
			om.setValueAt("IdTx", idTx);
			// datos holds name, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
			// the last name.
			for (int i = 0; i < datos.length; i += 2)
				om.setValueAt(datos[i], datos[i + 1]);
			om.execute();
			return om;
		});
	}

	/**
	 * Any call with exactly three String arguments resolves here, not to the varargs form, because
	 * Java prefers the non-varargs overload. The arguments are then taken as idTx, account and
	 * amount.
	 */
	public static OMTransaccionSimple ejecuta(String idTx, String cuenta, String importe) throws Exception {
		return ejecuta("om_tx_host", idTx, "Entrada.Cuenta", cuenta, "Entrada.Importe", importe);
	}

	/** idTx of om_tx_host gives back the account and amount sent, with the host's return code codigo. */
	public static void compruebaEco(String idTx, String codigo) throws Exception {
		OMTransaccionSimple om = ejecuta(idTx, "00490001", "150,25");
		assertEquals(idTx, codigo, om.getValueAt("Salida.CodigoRetorno"));
		assertEquals(idTx, "00490001", om.getValueAt("Salida.Cuenta"));
		assertEquals(idTx, "150,25", om.getValueAt("Salida.Importe"));
	}

	/** idTx of om_tx_host (or of anOM, with its data) fails with the layer's error codeError and the code codigo. */
	public static void compruebaError(String codeError, String codigo, String anOM, String idTx, String... datos) throws Exception {
		try {
			// Only BbvaARQException is caught. Any other exception, or the AssertionError from
			// fail, reaches the caller.
			ejecuta(anOM, idTx, datos);
			fail(idTx + " sin host");
		} catch (BbvaARQException e) {
			assertEquals(idTx, codeError, e.getCodeError());
			assertEquals(idTx, codigo, e.getCodigo());
		}
	}

	@Test
	public void lasTransaccionesTcpVanYVuelvenDelHost() throws Exception {
		ServidorHostTCP host = new ServidorHostTCP("127.0.0.1:1510");
		ServidorHostTCP hostAeat = new ServidorHostTCP("127.0.0.1:1511");
		try {
			// Goes through the servlet as a browser would, with the process pr_txHost, and checks
			// the rendered page cells.
			String pagina = AplicacionWebPruebas.get("/LogonAnonimoServlet?proceso=pr_txHost&operacion=op_txHost&IdTx=TXTCP01"
					+ "&Entrada.Cuenta=00490001&Entrada.Importe=150,25");
			assertTrue(pagina, pagina.contains("<td id=\"CodigoRetorno\">00</td>") && pagina.contains("<td id=\"Cuenta\">00490001</td>")
					&& pagina.contains("<td id=\"Importe\">150,25</td>"));
			compruebaEco("TXAEAT01", "00");
		} finally {
			host.para();
			hostAeat.para();
		}
	}

	@Test
	public void sinHostLaTransaccionDaElErrorDeLaCapa() throws Exception {
		// Only the account is sent. Without a host the TCP layer answers ARQ1502540 with code
		// 0203.
		compruebaError("ARQ1502540", "0203", "om_tx_host", "TXTCP01", "Entrada.Cuenta", "00490001");
	}
}
