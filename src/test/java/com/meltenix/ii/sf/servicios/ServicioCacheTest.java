/*
 * Checks the cache service attached to the root context. Before each test the configuration is
 * reset to the operations setup, the context tree is reset, and a new session context is created.
 * A service asked for through the session must be the root's own instance.
 */
package com.meltenix.ii.sf.servicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Settings;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** The cache service servicioCache (services.xml), attached to the root context GlobalCtx as "cache". */
public class ServicioCacheTest {

	private Context sesion;

	@Before
	public void arranca() throws Exception {
		// Both resets run before every test, so services and contexts from an earlier test do not
		// carry over.
		Settings.reset(new File(ServicioCacheTest.class.getResource("/dse/operaciones/dse.xml").toURI()).getPath());
		Context.reset();
		sesion = new Context("SesionContext");
	}

	@Test
	public void laCacheDelContextoRaizGuardaYCaduca() throws Exception {
		ServicioCache cache = (ServicioCache) sesion.getService("cache");
		// The lookup from the session context resolves to the very instance held by the root.
		assertSame(cache, Context.getRoot().getService("cache"));
		assertEquals("servicioCache", cache.getName());
		assertEquals("cache", cache.getTagName());

		cache.insertar("divisas", "EUR;USD", 60000);
		// The third argument is the lifetime: 60000 keeps "divisas" available, while -1 makes
		// "efimero" already expired, so it and the never-inserted key both read back as null.
		cache.insertar("efimero", "x", -1);
		assertEquals("EUR;USD", cache.recuperar("divisas"));
		assertNull(cache.recuperar("efimero"));
		assertNull(cache.recuperar("otra"));
	}

	@Test
	public void unAliasDesconocidoNoEsUnServicio() throws Exception {
		try {
			sesion.getService("noExiste");
			fail("servicio inexistente encontrado");
		} catch (DSEObjectNotFoundException e) {
			// The not-found exception carries the unknown alias as its code.
			assertEquals("noExiste", e.getCode());
		}
	}
}
