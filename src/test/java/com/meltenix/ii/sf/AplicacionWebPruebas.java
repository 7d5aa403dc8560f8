package com.meltenix.ii.sf;

import com.meltenix.ii.sf.comunicaciones.nocbtf.configuration.ConfigurationDocument;
import com.ibm.mq.server.QueueManagerServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application of the tests, started from src/main/webapp/WEB-INF/web.xml (+ jetty-env.xml) as
 * "mvn jetty:run" starts it, on a free port of loopback; HTTP requests to it with a session cookie.
 */
public class AplicacionWebPruebas {

	private static Server servidor;
	private static WebAppContext aplicacion;
	/** HTTP status of the last answer. */
	public static int estado;

	public static void arranca() throws Exception {
		// The NoCBTF configuration is cleared before each start, so this start reads its own
		// files.
		olvidaLaConfiguracionNoCBTF();
		// The path is made absolute so it does not depend on the working directory the web
		// application resolves against.
		System.setProperty("ENTORNO", new File("src/main/webapp/WEB-INF/entorno").getAbsolutePath());
		// Port 0 lets the system pick a free port on loopback; puerto() reads the one chosen.
		servidor = new Server(new InetSocketAddress("127.0.0.1", 0));
		aplicacion = new WebAppContext("src/main/webapp", "/");
		// The Env and Plus configurations process jetty-env.xml and the java:comp/env bindings, as
		// "mvn jetty:run" does.
		aplicacion.setConfigurationClasses(new String[] {
			"org.eclipse.jetty.webapp.WebInfConfiguration", "org.eclipse.jetty.webapp.WebXmlConfiguration",
			"org.eclipse.jetty.webapp.MetaInfConfiguration", "org.eclipse.jetty.webapp.FragmentConfiguration",
			"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration",
			"org.eclipse.jetty.annotations.AnnotationConfiguration",
			"org.eclipse.jetty.webapp.JettyWebXmlConfiguration" });
		// A failed start makes start() throw, rather than serving an unavailable application.
		aplicacion.setThrowUnavailableOnStartupException(true);
		servidor.setHandler(aplicacion);
		servidor.start();
	}

	public static void para() throws Exception {
		// The configuration is cleared again at the end, so the next arranca() in the same JVM
		// reads it fresh.
		servidor.stop();
		System.clearProperty("ENTORNO");
		if (gestor != null)
			gestor.stop();
		gestor = null;
		olvidaLaConfiguracionNoCBTF();
	}

	/** The MQ stand-in of arranca(colas): queue manager QM1 on 127.0.0.1:1414. */
	private static QueueManagerServer gestor;
	private static String[] colasGestor;

	/** Starts the MQ stand-in QM1 on 127.0.0.1:1414 with the queues given, then the web application; para() stops both. */
	public static void arranca(String... colas) throws Exception {
		colasGestor = colas;
		arrancaGestor();
		arranca();
	}

	/** Stops the queue manager of arranca(colas) and starts a new one with the same (empty) queues. */
	public static void reiniciaGestor() throws Exception {
		gestor.stop();
		arrancaGestor();
	}

	/** The port of a queue manager just stopped is free again once its listening thread has ended. */
	private static void arrancaGestor() throws Exception {
		// A new server is tried up to 51 times, 100 ms apart (about 5 s), while the old listener
		// still holds port 1414.
		for (int i = 0;; i++) {
			gestor = new QueueManagerServer("127.0.0.1", 1414);
			gestor.defineQueueManager("QM1", colasGestor);
			try {
				gestor.start();
				return;
			} catch (BindException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	/**
	 * The NoCBTF configuration (MQPoolServlet's configFile, MQPoolBatch) is read once per class loader, which the web
	 * application shares here with the tests: each start reads its own, as in a fresh class loader.
	 */
	private static void olvidaLaConfiguracionNoCBTF() throws Exception {
		Field configuracion = ConfigurationDocument.class.getDeclaredField("_CONFIGURATION");
		configuracion.setAccessible(true);
		// The static field is cleared, so the next access reloads the configuration.
		configuracion.set(null, null);
	}

	public static int puerto() {
		return ((ServerConnector) servidor.getConnectors()[0]).getLocalPort();
	}

	public static String get(String ruta) throws Exception {
		// This uses a throwaway session, so no cookie is sent or kept.
		return get(ruta, new String[1]);
	}

	/** GET with the session cookie sesion[0] (if any), which the answer's Set-Cookie replaces. */
	public static String get(String ruta, String[] sesion) throws Exception {
		return peticion("GET", ruta, null, null, null, sesion);
	}

	/** POST of a form (application/x-www-form-urlencoded). */
	public static String post(String ruta, String formulario, String[] sesion) throws Exception {
		return peticion("POST", ruta, "application/x-www-form-urlencoded", formulario, null, sesion);
	}

	/**
	 * A request with a body of the given content type (if any) and headers (if any); answers the body,
	 * also for an error status (estado).
	 */
	public static String peticion(String metodo, String ruta, String tipo, String cuerpo, Map<String, String> cabeceras,
			String[] sesion) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + puerto() + ruta).openConnection();
		con.setRequestMethod(metodo);
		// Redirects are not followed, so tests see the 3xx status and its headers.
		con.setInstanceFollowRedirects(false);
		if (sesion != null && sesion[0] != null)
			con.setRequestProperty("Cookie", sesion[0]);
		if (cabeceras != null)
			for (Map.Entry<String, String> c : cabeceras.entrySet())
				con.setRequestProperty(c.getKey(), c.getValue());
		if (cuerpo != null) {
			con.setDoOutput(true);
			if (tipo != null)
				con.setRequestProperty("Content-Type", tipo);
			try (OutputStream out = con.getOutputStream()) {
				out.write(cuerpo.getBytes("UTF-8"));
			}
		}
		estado = con.getResponseCode();
		if (sesion != null && con.getHeaderField("Set-Cookie") != null)
			sesion[0] = con.getHeaderField("Set-Cookie").split(";")[0];
		// Bodies of 400 and above come from the error stream, which may be null; that gives "".
		InputStream in = estado < 400 ? con.getInputStream() : con.getErrorStream();
		if (in == null)
			return "";
		try (Scanner s = new Scanner(in, "UTF-8")) {
			// "\A" makes the whole stream a single token; an empty body yields "".
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	/** Runs the call with the web application's class loader (its java:comp/env, its classes). */
	public static <T> T conLaAplicacion(Callable<T> llamada) throws Exception {
		Thread hilo = Thread.currentThread();
		ClassLoader anterior = hilo.getContextClassLoader();
		hilo.setContextClassLoader(aplicacion.getClassLoader());
		try {
			return llamada.call();
		} finally {
			// The previous loader is restored even when the call throws.
			hilo.setContextClassLoader(anterior);
		}
	}

	/** The instance of the servlet that web.xml names so (once it has served a request). */
	public static Servlet servlet(String nombre) throws Exception {
		Servlet servlet = aplicacion.getServletHandler().getServlet(nombre).getServletInstance();
		// Jetty may hand back a wrapper; the servlet class that web.xml declares is what tests
		// cast to.
		return servlet instanceof ServletHolder.Wrapper ? ((ServletHolder.Wrapper) servlet).getWrapped() : servlet;
	}
}
