// Stand-in for the Atria On Site market-data server (not served): answers the snapshot requests of the
// stand-in client on 127.0.0.1 from a data file. Data file lines (tab separated, '#' starts a comment):
//   R<TAB>RIC<TAB>FIELD=value<TAB>...      a record
//   C<TAB>chain<TAB>RIC<TAB>RIC...         a chain and its member RICs, in order
// Run: java es.dss.xp.protocols.AtriaOnSite.AtriaSnapshotServer <data file> <port>
package es.dss.xp.protocols.AtriaOnSite;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class AtriaSnapshotServer extends Thread {

	private final Map registros = new HashMap();
	private final Map cadenas = new HashMap();
	private final ServerSocket servidor;

	// port 0 takes a free port (see getPort).
	public AtriaSnapshotServer(String ficheroDatos, int port) throws java.io.IOException {
		for (Object o : Files.readAllLines(Paths.get(ficheroDatos), StandardCharsets.UTF_8)) {
			String linea = (String) o;
			if (linea.startsWith("R\t")) {
				String registro = linea.substring(2);
				registros.put(registro.split("\t")[0], registro);
			} else if (linea.startsWith("C\t")) {
				String[] partes = linea.substring(2).split("\t");
				cadenas.put(partes[0], java.util.Arrays.copyOfRange(partes, 1, partes.length));
			}
		}
		servidor = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public int getPort() {
		return servidor.getLocalPort();
	}

	public void close() throws java.io.IOException {
		servidor.close();
	}

	public void run() {
		while (!servidor.isClosed()) {
			try (Socket s = servidor.accept()) {
				atender(s);
			} catch (Exception e) {
				// connection dropped; keep serving
			}
		}
	}

	private void atender(Socket s) throws java.io.IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		String[] peticion = String.valueOf(r.readLine()).split("\t");
		String nombre = peticion.length == 3 ? peticion[2] : "";
		StringBuffer respuesta = new StringBuffer("OK\n");
		if (peticion[0].equals("RECORD") && registros.containsKey(nombre)) {
			respuesta.append(registros.get(nombre)).append('\n');
		} else if (peticion[0].equals("CHAIN") && cadenas.containsKey(nombre)) {
			String[] rics = (String[]) cadenas.get(nombre);
			for (int i = 0; i < rics.length; i++) {
				if (!registros.containsKey(rics[i])) {
					respuesta = new StringBuffer("ERROR\tunknown record " + rics[i] + "\n");
					break;
				}
				respuesta.append(registros.get(rics[i])).append('\n');
			}
		} else {
			respuesta = new StringBuffer("ERROR\tunknown " + peticion[0] + " " + nombre + "\n");
		}
		w.write(respuesta.toString());
		if (respuesta.charAt(0) == 'O') w.write("\n");
		w.flush();
	}

	public static void main(String[] args) throws Exception {
		AtriaSnapshotServer servidor = new AtriaSnapshotServer(args[0], Integer.parseInt(args[1]));
		System.out.println("Atria snapshot server on 127.0.0.1:" + servidor.getPort());
		servidor.setDaemon(false);
		servidor.start();
	}
}
