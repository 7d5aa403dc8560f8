/*
 * Drives the pr_chequeo and pr_chequeo_estados processes from a freshly reset DSE configuration
 * and checks what their presentation operations leave in the context. Each test reads a process by
 * name, initializes it, chains it to the session context and then asks it for an operation by
 * name. Output fields are read back through the same om_chequeo-data paths used for input.
 */
package com.meltenix.ii.sf.operacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.Settings;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/** Process pr_chequeo (operations.xml) runs its presentation operation op_chequeo and the self-defined OM om_chequeo. */
public class ProcesoChequeoTest {

	private Context sesion;

	@Before
	public void arranca() throws Exception {
		// Settings and the Context registry are reset before every test, so each test starts from
		// the dse.xml found on the test classpath.
		Settings.reset(new File(ProcesoChequeoTest.class.getResource("/dse/operaciones/dse.xml").toURI()).getPath());
		Context.reset();
		sesion = new Context("SesionContext");
	}

	private Proceso proceso() throws Exception {
		Proceso pr = (Proceso) DSEOperation.readObject("pr_chequeo");
		// The tests always call inicializar and then chainTo(sesion) before asking the process for
		// an operation.
		pr.inicializar();
		pr.chainTo(sesion);
		return pr;
	}

	@Test
	public void elProcesoEjecutaLaOPYLaOMChequeoPam() throws Exception {
		Proceso pr = proceso();
		OperacionPresentacion op = pr.instanciarOPConControl("op_chequeo");
		assertNotNull(op);
		op.setValueAt("om_chequeo-data.Entrada_Chequeo.TimePAM", "10:15:00");

		pr.executeMainOperation(op, "");

		assertEquals("10:15:00", op.getValueAt("om_chequeo-data.Salida_Chequeo.DatePAM"));
		Object fecha = op.getValueAt("om_chequeo-data.Salida_Chequeo.DateWAS");
		assertTrue(fecha instanceof Date);
		// DateWAS must hold a Date, and TimeWAS must be equal to it.
		assertEquals(fecha, op.getValueAt("om_chequeo-data.Salida_Chequeo.TimeWAS"));
		assertEquals("om_chequeo", op.getInstanceOM().getName());
		assertEquals("chequeo", pr.getJsp());
		assertEquals("pr_chequeo", pr.getValueAt("PrComun.nombrePr"));
	}

	/** Under state control a state without an output format (no salidaOP) gives the JSP an empty table. */
	@Test
	public void unEstadoSinFormatoDeSalidaDaDatosVacios() throws Exception {
		Proceso pr = (Proceso) DSEOperation.readObject("pr_chequeo_estados");
		pr.inicializar();
		pr.chainTo(sesion);
		OperacionPresentacion op = pr.instanciarOPConControl("op_chequeo_estados");
		op.setValueAt("om_chequeo-data.Entrada_Chequeo.TimePAM", "10:15:00");

		pr.executeMainOperation(op, "consultar");

		assertEquals("10:15:00", op.getValueAt("om_chequeo-data.Salida_Chequeo.DatePAM"));
		// A state with no output format must leave an empty Hashtable as the JSP data, not null.
		assertEquals(new Hashtable(), pr.getValueAt("PrComun.jspData"));
		assertEquals("chequeo", pr.getJsp());
	}

	@Test
	public void unaOPSinDefinicionNoSeInstancia() throws Exception {
		Proceso pr = proceso();
		try {
			pr.instanciarOPConControl("op_inexistente");
			fail("OP sin definición instanciada");
		} catch (BbvaException e) {
			// An operation name with no definition must throw BbvaException with code 0102 rather
			// than return null.
			assertEquals("0102", e.getCodigo());
		}
	}
}
