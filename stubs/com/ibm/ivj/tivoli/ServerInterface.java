// Stand-in for IBM VisualAge's Tivoli TEC adapter (com.ibm.ivj.tivoli, not served): a TEC event goes out
// as its text over TCP to the event server named in the agent configuration file.
// The file is read as key=value lines; ServerLocation and ServerPort name the event server, and every
// key (e.g. APPLICATION, COMPONENT) is kept as the adapter configuration.
package com.ibm.ivj.tivoli;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Properties;

public class ServerInterface {

	public static void tecAgentInit(String ficheroConfiguracion) throws InitializationException {
		if (ficheroConfiguracion == null) {
			throw new InitializationException("No agent configuration file");
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(ficheroConfiguracion)) {
			p.load(in);
		} catch (Exception e) {
			throw new InitializationException("Cannot read " + ficheroConfiguracion + ": " + e);
		}
		EventAdapterRegistry.setConfiguration(null, new Hashtable(p));
	}

	// A null location or a port of 0 takes ServerLocation / ServerPort from the configuration.
	public static void tecCreateHandle(String location, int port, String type, int oneway) throws HandleCreationException {
		Hashtable config = EventAdapterRegistry.getConfiguration(null);
		try {
			if (location == null) location = ((String) config.get("ServerLocation")).trim();
			if (port == 0) port = Integer.parseInt(((String) config.get("ServerPort")).trim());
		} catch (Exception e) {
			throw new HandleCreationException("No event server in the agent configuration: " + e);
		}
		EventAdapterRegistry.setHandle(null, new InetSocketAddress(location, port));
	}

	public static void tecPutEvent(Object handle, String evento) throws SendException {
		if (!(handle instanceof InetSocketAddress)) {
			throw new SendException("No TEC handle");
		}
		try (Socket s = new Socket()) {
			s.connect((InetSocketAddress) handle, 10000);
			OutputStream out = s.getOutputStream();
			out.write(evento.getBytes("ISO-8859-1"));
			out.flush();
		} catch (Exception e) {
			throw new SendException("Cannot send the event to " + handle + ": " + e);
		}
	}

	public static void tecDestroyHandle(Object handle) {
		if (handle != null && handle.equals(EventAdapterRegistry.getHandle(null))) {
			EventAdapterRegistry.setHandle(null, null);
		}
	}
}
