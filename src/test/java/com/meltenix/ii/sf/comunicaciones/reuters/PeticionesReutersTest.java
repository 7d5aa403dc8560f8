package com.meltenix.ii.sf.comunicaciones.reuters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.meltenix.ii.sf.comunicaciones.CapaComunicacionesTCPTest.compruebaError;
import static com.meltenix.ii.sf.comunicaciones.CapaComunicacionesTCPTest.ejecuta;

import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.meltenix.ii.sf.operacion.OMTransaccionSimple;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;

import es.dss.xp.protocols.AtriaOnSite.AtriaSnapshotServer;

import host.ServidorHostHTTP;
import host.ServidorHostTCP;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reuters market data as the started web application defines it: InicioReutersServlet (web.xml) holds the
 * Atria OnSite snapshots of 127.0.0.1:9400, where the stand-in server serves WEB-INF/reuters/atria.txt; the OM
 * om_reuters runs each Peticion (<IdTx>.Implementacion) through CapaControlPeticionReuters; over HTTP, CapaControlReuters
 * first gets the Reuters session from OM id_sesion_om (TCP host) and CapaFormateoReuters sends it to the HTTP host.
 */
public class PeticionesReutersTest {

	@BeforeClass
	public static void arranca() throws Exception {
		AplicacionWebPruebas.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		AplicacionWebPruebas.para();
	}

	/**
	 * Every request passes its RIC as Entrada.RIC, and idTx picks the Peticion. For example,
	 * TXRTINDICES uses the RIC INDICES.
	 */
	private static OMTransaccionSimple consulta(String idTx, String ric) throws Exception {
		return ejecuta("om_reuters", idTx, "Entrada.RIC", ric);
	}

	/**
	 * Reads field campo from row i, counted from zero, of the IndexedCollection Salida.<lista>.
	 * For example, lista Indices with i = 1 reads the second of the two index rows that the test
	 * expects.
	 */
	private static Object fila(OMTransaccionSimple om, String lista, int i, String campo) throws Exception {
		return ((KeyedCollection) ((IndexedCollection) om.getElementAt("Salida." + lista)).getElementAt(i)).getValueAt(campo);
	}

	@Test
	public void lasPeticionesLeenLasInstantaneasDelServidorAtria() throws Exception {
		AtriaSnapshotServer atria = new AtriaSnapshotServer("src/main/webapp/WEB-INF/reuters/atria.txt", 9400);
		atria.start();
		try {
			String pagina = AplicacionWebPruebas.get("/LogonAnonimoServlet?proceso=pr_reuters&operacion=op_reuters&IdTx=TXRTDETVAL"
					+ "&Entrada.RIC=BBVA.MC");
			assertTrue(pagina, pagina.contains("<td id=\"Nombre\">BBVA</td>") && pagina.contains("<td id=\"Ultimo\">11.42</td>")
					&& pagina.contains("<td id=\"Moneda\">EUR</td>"));

			OMTransaccionSimple om = consulta("TXRTDETIND", ".IBEX");
			assertEquals("IBEX 35", om.getValueAt("Salida.Nombre"));
			assertEquals("+45.20", om.getValueAt("Salida.CambioNeto"));

			om = consulta("TXRTINDICES", "INDICES");
			assertEquals(2, ((IndexedCollection) om.getElementAt("Salida.Indices")).size());
			assertEquals(".FTSE", fila(om, "Indices", 1, "ric"));
			assertEquals("8210.10", fila(om, "Indices", 1, "Actual"));

			om = consulta("TXRTMERCADOS", ".IBEX");
			assertEquals("SAN.MC", fila(om, "Valores", 1, "ric"));
			assertEquals("30120450", fila(om, "Valores", 1, "Volumen"));

			om = consulta("TXRTSECTORES", "SECTORES.MC");
			assertEquals("ENERGIA.MC", fila(om, "Sectores", 1, "CodigoRic"));
			assertEquals("ENERGIA", fila(om, "Sectores", 1, "Nombre"));

			compruebaError("ARQ1505500", "0205", "om_reuters", "TXRTDETVAL", "Entrada.RIC", "NOEXISTE.MC");
		} finally {
			// close and then join wait for the server thread to end before the next test runs.
			atria.close();
			atria.join();
		}
	}

	@Test
	public void sinServidorAtriaLaPeticionDaSuError() throws Exception {
		compruebaError("ARQ1505500", "0205", "om_reuters", "TXRTDETVAL", "Entrada.RIC", "BBVA.MC");
	}

	@Test
	public void lasNoticiasVanPorHttpEnLaSesionReuters() throws Exception {
		ServidorHostTCP sesiones = new ServidorHostTCP("127.0.0.1:1510");
		try {
			// The HTTP host is stopped in its own finally, before the TCP one, so the session host
			// is still up for the error case below.
			ServidorHostHTTP http = new ServidorHostHTTP("127.0.0.1:1520", null, null);
			try {
				OMTransaccionSimple om = consulta("TXRTNOTICIAS", "BBVA.MC");
				assertEquals("ABADRT01", om.getValueAt("Salida.Sesion"));
				assertEquals("BBVA.MC", om.getValueAt("Salida.Nombre"));
			} finally {
				http.para();
			}
			// The session host is still listening here and only the HTTP host is gone, so this
			// ARQ0600500/0202 is the HTTP leg's failure.
			compruebaError("ARQ0600500", "0202", "om_reuters", "TXRTNOTICIAS", "Entrada.RIC", "BBVA.MC");
		} finally {
			sesiones.para();
		}
	}
}
