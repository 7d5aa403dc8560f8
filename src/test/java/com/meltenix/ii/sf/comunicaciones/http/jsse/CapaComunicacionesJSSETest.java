/*
 * Checks the HTTP layer created by class name through reflection and then set up with inicializar,
 * against a loopback HttpServer that is built before each test and stopped after it. Each test
 * reads TxHttpCtx again, so a change made to it, such as the unknown service name below, stays
 * within that test. A good call returns the host's body for the path sent. A host error surfaces
 * as BbvaARQException ARQ0600700/0223.
 */
package com.meltenix.ii.sf.comunicaciones.http.jsse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.dse.base.Context;
import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaComunicaciones;
import com.meltenix.ii.sf.comunicaciones.HTTPBasePoolServiceTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The HTTP host-transaction layer, created and driven as CapaControl does (class name, inicializar with
 * the transaction context TxHttpCtx, comunicar), over the pool poolHttpHost of a loopback host.
 */
public class CapaComunicacionesJSSETest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private HttpServer host;
	private Context contexto;

	@Before
	public void arranca() throws Exception {
		host = HTTPBasePoolServiceTest.hostDePruebas(carpeta.getRoot());
		contexto = (Context) Context.readObject("TxHttpCtx");
	}

	@After
	public void para() throws Exception {
		HTTPBasePoolServiceTest.paraHost(host);
	}

	private CapaComunicaciones capa() throws Exception {
		// Built through its public no-argument constructor; a missing class or constructor fails
		// here with a reflection exception, not a BbvaARQException.
		CapaComunicaciones capa = (CapaComunicaciones) Class.forName("com.meltenix.ii.sf.comunicaciones.http.jsse.CapaComunicacionesJSSE")
				.getDeclaredConstructor().newInstance();
		// The service name is read from the context at this point, so the ARQ0401700/0221 failure
		// in the last test is thrown here and not by comunicar.
		capa.inicializar(contexto);
		return capa;
	}

	@Test
	public void laTransaccionVaYVuelveDelHost() throws Exception {
		CapaComunicaciones capa = capa();
		assertEquals("RESPUESTA:TX=CONSULTA&CUENTA=0001", capa.comunicar("/host/tx?TX=CONSULTA&CUENTA=0001"));
		assertEquals("RESPUESTA:TX=OTRA", capa.comunicar("/host/tx?TX=OTRA"));
	}

	@Test
	public void unErrorDelHostDaElErrorDeLaCapaYLaConexionVuelveAlPool() throws Exception {
		CapaComunicaciones capa = capa();
		try {
			capa.comunicar("/host/error?TX=CONSULTA");
			fail("error del host leido como respuesta");
		} catch (BbvaARQException e) {
			assertEquals("ARQ0600700", e.getCodeError());
			assertEquals("0223", e.getCodigo());
		}
		// A later success on the same layer shows that the error did not keep the pooled
		// connection.
		assertEquals("RESPUESTA:TX=OTRA", capa.comunicar("/host/tx?TX=OTRA"));
	}

	@Test
	public void sinServicioDeComunicacionesNoSeInicializa() throws Exception {
		contexto.setValueAt("TXHTTP.ServicioComunicaciones", "poolNoExiste");
		try {
			capa();
			fail("capa inicializada sin servicio");
		} catch (BbvaARQException e) {
			assertEquals("ARQ0401700", e.getCodeError());
			assertEquals("0221", e.getCodigo());
		}
	}
}
