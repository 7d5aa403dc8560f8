// Stand-in for iSaSiLk iaik.security.ssl.SSLSocket (the commercial library can't be had): a TLS client
// socket made by JSSE from an SSLClientContext, directly to host:port or over an already connected
// (e.g. proxy-tunnelled) socket. No host name check, as the chain verifier only trusts given certificates.
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.security.GeneralSecurityException;

public class SSLSocket {

	private final javax.net.ssl.SSLSocket socket;
	private final SSLClientContext contexto;

	public SSLSocket(String host, int puerto, SSLClientContext contexto) throws IOException, GeneralSecurityException {
		this.contexto = contexto;
		socket = (javax.net.ssl.SSLSocket) contexto.socketFactory().createSocket(host, puerto);
	}

	public SSLSocket(Socket tunel, SSLClientContext contexto, String host, int puerto) throws IOException,
			GeneralSecurityException {
		this.contexto = contexto;
		socket = (javax.net.ssl.SSLSocket) contexto.socketFactory().createSocket(tunel, host, puerto, true);
	}

	public void startHandshake() throws IOException {
		socket.startHandshake();
		if (contexto.debug != null)
			contexto.debug.println("SSL: handshake with " + socket.getInetAddress() + ":" + socket.getPort() + " "
					+ socket.getSession().getProtocol() + " " + socket.getSession().getCipherSuite());
	}

	public Session getSession() {
		return new Session(socket.getSession());
	}

	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public void setSoTimeout(int ms) throws SocketException {
		socket.setSoTimeout(ms);
	}

	public void close() throws IOException {
		socket.close();
	}
}
