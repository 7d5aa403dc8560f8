package com.meltenix.ii.sf.comunicaciones;

import static org.junit.Assert.assertEquals;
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
 * services.xml): the OM om_tx_host runs TXTCP01 (TCPService) and TXAEAT01 (TCPAEATService) through
 * POTransaccion and CapaControl against the TCP host stand-in on 127.0.0.1:1510 and :1511.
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

	/** Runs om_tx_host in a new session context; answers the OM (its Salida) or throws the transaction's error. */
	public static OMTransaccionSimple ejecuta(String idTx, String cuenta, String importe) throws Exception {
		return AplicacionWebPruebas.conLaAplicacion(() -> {
			OMTransaccionSimple om = new OMTransaccionSimple("om_tx_host", new Context("SesionContext"));
			om.setValueAt("IdTx", idTx);
			om.setValueAt("Entrada.Cuenta", cuenta);
			om.setValueAt("Entrada.Importe", importe);
			om.execute();
			return om;
		});
	}

	@Test
	public void lasTransaccionesTcpVanYVuelvenDelHost() throws Exception {
		ServidorHostTCP host = new ServidorHostTCP("127.0.0.1:1510");
		ServidorHostTCP hostAeat = new ServidorHostTCP("127.0.0.1:1511");
		try {
			OMTransaccionSimple om = ejecuta("TXTCP01", "00490001", "150,25");
			assertEquals("00", om.getValueAt("Salida.CodigoRetorno"));
			assertEquals("00490001", om.getValueAt("Salida.Cuenta"));
			assertEquals("150,25", om.getValueAt("Salida.Importe"));

			om = ejecuta("TXAEAT01", "00490002", "7");
			assertEquals("00490002", om.getValueAt("Salida.Cuenta"));
			assertEquals("7", om.getValueAt("Salida.Importe"));
		} finally {
			host.para();
			hostAeat.para();
		}
	}

	@Test
	public void sinHostLaTransaccionDaElErrorDeLaCapa() throws Exception {
		try {
			ejecuta("TXTCP01", "00490001", "1");
			fail("transaccion sin host");
		} catch (BbvaARQException e) {
			assertEquals("ARQ1502540", e.getCodeError());
			assertEquals("0203", e.getCodigo());
		}
	}
}
