// Stand-in for the Tivoli TEC event server / agent host (can't be had): listens on the ServerLocation and
// ServerPort of an agent configuration file (the one of Settings LogonHTMLClient.pathFicheroTEC) and keeps the
// event lines it receives from the TEC adapter stand-in (ServerInterface.tecPutEvent): each event is its text
// up to the line END; every line is printed on standard output as it comes.
// Run: java com.ibm.ivj.tivoli.agente.AgenteTEC <agent configuration file>
package com.ibm.ivj.tivoli.agente;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AgenteTEC extends Thread {

	private final ServerSocket servidor;
	private final List eventos = new ArrayList();

	public AgenteTEC(String ficheroConfiguracion) throws java.io.IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(ficheroConfiguracion)) {
			p.load(in);
		}
		servidor = new ServerSocket(Integer.parseInt(p.getProperty("ServerPort").trim()), 50, InetAddress.getByName(p.getProperty("ServerLocation").trim()));
		setDaemon(true);
	}

	public void close() throws java.io.IOException {
		servidor.close();
	}

	/** The events received so far, each as its lines up to END. */
	public synchronized List getEventos() {
		return new ArrayList(eventos);
	}

	public void run() {
		while (!servidor.isClosed()) {
			try (Socket s = servidor.accept()) {
				BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				StringBuffer evento = new StringBuffer();
				for (String linea = r.readLine(); linea != null; linea = r.readLine()) {
					System.out.println(linea);
					if (linea.equals("END")) {
						synchronized (this) {
							eventos.add(evento.toString());
						}
						evento = new StringBuffer();
					} else {
						evento.append(linea).append('\n');
					}
				}
			} catch (Exception e) {
				// connection dropped; keep listening
			}
		}
	}

	public static void main(String[] args) throws Exception {
		AgenteTEC agente = new AgenteTEC(args[0]);
		System.out.println("Agente TEC en " + agente.servidor.getLocalSocketAddress());
		agente.setDaemon(false);
		agente.start();
	}
}
