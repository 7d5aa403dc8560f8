// Stand-in for the Atria On Site market-data client (es.dss.xp.protocols.AtriaOnSite, not served):
// one request over TCP to the snapshot server. Request line: "RECORD|CHAIN<TAB>subject<TAB>name".
// Reply: "OK" then one record line per record and an empty line, or "ERROR<TAB>text".
package es.dss.xp.protocols.AtriaOnSite;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;

class AtriaConexion {

	// timeout in milliseconds (0: no limit).
	static Vector pedir(String host, int port, String tipo, String subject, String nombre, int timeout)
			throws AtriaOnSiteInternalException, AtriaOnSiteErrorException, AtriaOnSiteTimeoutException {
		AtriaOnSiteAPI.comprobarIniciado();
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host, port), timeout);
			s.setSoTimeout(timeout);
			Writer w = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			w.write(tipo + "\t" + subject + "\t" + nombre + "\n");
			w.flush();
			BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String estado = r.readLine();
			if (estado == null) {
				throw new AtriaOnSiteInternalException("Connection closed by " + host + ":" + port);
			}
			if (estado.startsWith("ERROR")) {
				throw new AtriaOnSiteErrorException(nombre + ": " + estado.substring(5).trim());
			}
			Vector registros = new Vector();
			String linea;
			while ((linea = r.readLine()) != null && linea.length() > 0) {
				registros.addElement(new RecordImage(linea));
			}
			if (linea == null) {
				throw new AtriaOnSiteInternalException("Incomplete reply from " + host + ":" + port);
			}
			return registros;
		} catch (SocketTimeoutException e) {
			throw new AtriaOnSiteTimeoutException(nombre + ": no reply within " + timeout + " ms");
		} catch (java.io.IOException e) {
			throw new AtriaOnSiteInternalException(nombre + ": " + e);
		}
	}
}
