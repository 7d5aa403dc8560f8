/*
 * Boots the settings from the test dse.xml, creates the root context and initialises
 * ProcesosPermitidos, whose static list comes from getProcesosPermitidos here. The tests then
 * check allowed and rejected processes against the session context, and the exception raised for a
 * context without the list.
 */
package com.meltenix.ii.sf.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Control de procesos permitidos en modo "estatico", con los ControlProcesosPermitidos.* del
 * fichero de inicio dse/procesos/dse.xml.
 */
public class ProcesosPermitidosTest {

	/** Implementación de la lista estática (ControlProcesosPermitidos.implementacion). */
	public static Vector getProcesosPermitidos() {
		// "alta" names a process alone and "consulta#ver" a process with one operation; the tests
		// expect consulta to be allowed with ver and rejected with borrar.
		Vector v = new Vector();
		v.addElement("alta");
		v.addElement("consulta#ver");
		return v;
	}

	@BeforeClass
	public static void arrancar() throws Exception {
		// Both resets clear state left by other tests; initialisation then needs the root context
		// created next.
		Context.reset();
		Settings.reset("src/test/resources/dse/procesos/dse.xml");
		new Context("GlobalBbvaNetContext");
		ProcesosPermitidos.inicializarAplicacion(Context.getRoot());
	}

	@Test
	public void procesoPermitidoYRechazado() throws Exception {
		Context sesion = (Context) Context.readObject("SesionContext");
		assertTrue(ProcesosPermitidos.isProcesoPermitido("alta", sesion));
		assertTrue(ProcesosPermitidos.isProcesoPermitido("consulta", "ver", "detalle", sesion));
		assertFalse(ProcesosPermitidos.isProcesoPermitido("baja", sesion));
		assertFalse(ProcesosPermitidos.isProcesoPermitido("consulta", "borrar", "detalle", sesion));
		sesion.prune();
	}

	@Test(expected = BbvaException.class)
	public void contextoSinListaDeProcesos() throws Exception {
		Context suelto = new Context();
		suelto.setKeyedCollection(new KeyedCollection());
		ProcesosPermitidos.isProcesoPermitido("alta", suelto);
	}
}
