/*
 * Tests the pool service poolHttpHost with a local HTTP host started for each test. hostDePruebas
 * opens the host on a free port and writes the test configuration into a temporary folder with
 * that port. It then resets the settings and reads GlobalCtx, whose pool services the tests take
 * by name. Each test borrows a connection, sends, receives, closes it and returns it, checking
 * replies, error codes, the pool limit, a missing host name and TLS. paraHost stops the three
 * pools and the host after each test so that the next test starts fresh.
 */
package com.meltenix.ii.sf.comunicaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.Settings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The pool service poolHttpHost (dse/http/services.xml) lends HTTPService connections to a loopback
 * HTTP host started here, as the HTTP communication layers use it: borrow, send, receive, close, return.
 */
public class HTTPBasePoolServiceTest {

	/**
	 * A new folder for each test holds the configuration copied for that test's port.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private HttpServer host;

	/**
	 * A new host and new settings for each test, because the port changes with every start.
	 */
	@Before
	public void arranca() throws Exception {
		host = hostDePruebas(carpeta.getRoot());
	}

	/**
	 * Starts the loopback host (/host/tx answers "RESPUESTA:" + body, /host/error answers 500), copies
	 * dse/http to aCarpeta with its port, and starts the settings and the root context GlobalCtx from there.
	 */
	public static HttpServer hostDePruebas(File aCarpeta) throws Exception {
		// A request it can't read (a TLS hello has no request line) is dropped after 2 s, so an HTTPS client ends.
		System.setProperty("sun.net.httpserver.maxReqTime", "2");
		// Port 0 lets the system pick a free port, which is later written into the configuration.
		HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The reply echoes the trimmed request body. The test at 812 expects the query of the sent
		// path back, so it requires the service to send that query as the body.
		host.createContext("/host/tx", (HttpExchange e) -> responde(e, 200, "RESPUESTA:" + lee(e.getRequestBody()).trim()));
		host.createContext("/host/error", (HttpExchange e) -> responde(e, 500, "fallo"));
		host.start();

		File origen = new File(HTTPBasePoolServiceTest.class.getResource("/dse/http/dse.xml").toURI()).getParentFile();
		// @PUERTO@ is replaced in the four files, so the services point at this host's port.
		for (String f : new String[] { "dse.xml", "data.xml", "contexts.xml", "services.xml" }) {
			String texto = new String(Files.readAllBytes(new File(origen, f).toPath()), StandardCharsets.UTF_8);
			Files.write(new File(aCarpeta, f).toPath(),
					texto.replace("@PUERTO@", String.valueOf(host.getAddress().getPort())).getBytes(StandardCharsets.UTF_8));
		}
		// The settings must be reset before the context is read, so that GlobalCtx and its
		// services come from the copied files.
		Settings.reset(new File(aCarpeta, "dse.xml").getPath());
		Context.reset();
		Context.readObject("GlobalCtx");
		return host;
	}

	@After
	public void para() throws Exception {
		paraHost(host);
	}

	/** Stops the pools of GlobalCtx and the host. */
	public static void paraHost(HttpServer host) throws Exception {
		// Terminating the pools first keeps their connections from outliving the host and the next
		// test's GlobalCtx; stop(0) does not wait for exchanges still running.
		for (String pool : new String[] { "poolHttpHost", "poolHttpSinHost", "poolHttpsHost" })
			Context.getRoot().getService(pool).terminate();
		host.stop(0);
	}

	@Test
	public void laConexionPrestadaEnviaYRecibeDelHost() throws Exception {
		HTTPBasePoolService pool = (HTTPBasePoolService) Context.getRoot().getService("poolHttpHost");

		HTTPBaseService http = pool.borrowConnection(2000);
		assertEquals("httpHost", http.getName());
		http.send("/host/tx?TX=CONSULTA&CUENTA=0001");
		assertEquals("RESPUESTA:TX=CONSULTA&CUENTA=0001", http.receive(5000));
		assertEquals(200, http.getResponseCode());
		http.close();
		pool.returnConnection(http);

		HTTPBaseService otra = pool.borrowConnection(2000);
		// Once a connection is returned, the next borrow lends the same instance again, since the
		// pool holds only one.
		assertSame(http, otra);
		otra.send("/host/tx?TX=OTRA");
		assertEquals("RESPUESTA:TX=OTRA", otra.receive(5000));
		otra.close();
		pool.returnConnection(otra);
	}

	@Test
	public void unErrorDelHostLlegaComoCodigoYExcepcion() throws Exception {
		HTTPBasePoolService pool = (HTTPBasePoolService) Context.getRoot().getService("poolHttpHost");
		HTTPBaseService http = pool.borrowConnection(2000);
		http.send("/host/error?TX=CONSULTA");
		try {
			// An HTTP 500 ends receive with an IOException, while the response code stays readable
			// afterwards.
			http.receive(5000);
			fail("respuesta de error leida como buena");
		} catch (IOException e) {
			assertEquals(500, http.getResponseCode());
		} finally {
			http.close();
			pool.returnConnection(http);
		}
	}

	@Test
	public void elPoolLlenoNoPrestaMasConexiones() throws Exception {
		HTTPBasePoolService pool = (HTTPBasePoolService) Context.getRoot().getService("poolHttpHost");
		HTTPBaseService http = pool.borrowConnection(2000);
		try {
			// With the only connection already lent out, a second borrow gives up after its short
			// wait with NoMoreObjectsException; the finally block returns the first connection.
			pool.borrowConnection(200);
			fail("maxSize 1 superado");
		} catch (NoMoreObjectsException e) {
		} finally {
			pool.returnConnection(http);
		}
	}

	@Test
	public void unServicioSinHostNoSeCrea() throws Exception {
		HTTPBasePoolService pool = (HTTPBasePoolService) Context.getRoot().getService("poolHttpSinHost");
		try {
			// The connection is only created when it is borrowed, so a service without hostName
			// fails there with IOException.
			pool.borrowConnection(2000);
			fail("servicio HTTP sin hostName creado");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("\"hostName\" no definido") != -1);
		}
	}

	@Test
	public void httpsHablaTlsConElHost() throws Exception {
		HTTPBasePoolService pool = (HTTPBasePoolService) Context.getRoot().getService("poolHttpsHost");
		HTTPBaseService https = pool.borrowConnection(2000);
		try {
			https.send("/host/tx?TX=CONSULTA");
			// The host has no TLS, so the handshake ends in SSLException. The 2-second request
			// limit set in hostDePruebas is what ends it instead of a hang.
			https.receive(5000);
			fail("el host sin TLS respondio a HTTPS");
		} catch (javax.net.ssl.SSLException e) {
		} finally {
			https.close();
			pool.returnConnection(https);
		}
	}

	private static String lee(InputStream in) throws IOException {
		// ISO-8859-1 maps each byte to one char, so any body can be read without decoding errors.
		return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
	}

	private static void responde(HttpExchange e, int codigo, String texto) throws IOException {
		byte[] cuerpo = texto.getBytes(StandardCharsets.ISO_8859_1);
		// The content length must be set to the byte count before the body is written; closing the
		// stream completes the exchange.
		e.sendResponseHeaders(codigo, cuerpo.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(cuerpo);
		}
	}
}
