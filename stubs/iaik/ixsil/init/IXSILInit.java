// Stand-in for IXSIL iaik.ixsil.init.IXSILInit (the commercial library can't be had): library set-up and
// its debug log. The stand-in's algorithms are fixed onto the JDK's javax.xml.crypto.dsig, so init only
// records the configuration URI it is given; the debug log goes to the stream set here when printing is on.
package iaik.ixsil.init;

import iaik.ixsil.util.URI;

import java.io.PrintStream;

public class IXSILInit {

	private static URI configuracion;
	private static boolean imprimir = false;
	private static PrintStream salida = System.out;

	public static void init(URI uri) {
		configuracion = uri;
		log("IXSIL initialised with " + uri);
	}

	public static void setPrintDebugLog(boolean b) {
		imprimir = b;
	}

	public static void setDebugLogPrintStream(PrintStream ps) {
		salida = ps;
	}

	/** Writes a line to the debug log when printing is on. */
	public static void log(String linea) {
		if (imprimir && salida != null)
			salida.println("IXSIL: " + linea);
	}
}
