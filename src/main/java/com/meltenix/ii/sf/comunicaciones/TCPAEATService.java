package com.meltenix.ii.sf.comunicaciones;

import java.io.IOException;
import java.io.OutputStream;
import java.net.UnknownHostException;

/**
 ** Conexion TCP para enviar mensajes a AEAT.
 **/

public class TCPAEATService extends TCPService {
	
	/**
	 * Contructor por defecto
	 */
	
	public TCPAEATService() {
		
	}

	/**
	 * Contructor.
	 * @param aName
	 * @throws IOException
	 */
	public TCPAEATService( String aName )
		throws IOException
	{
		super( aName );
	}
	
	/**
	 * Envio un mensaje a AEAT
	 */
	public synchronized void send( String mensaje ) 
		throws UnknownHostException, IOException
	{
		// Connects on first use, inside the lock, so concurrent sends cannot initialize twice.
		if (!isInitialized()) init();
		OutputStream os = getSocket().getOutputStream();
		// getBytes() uses the platform default charset, so the bytes sent depend on the JVM
		// encoding.
		os.write(mensaje.getBytes());
		os.flush();
	}
}
