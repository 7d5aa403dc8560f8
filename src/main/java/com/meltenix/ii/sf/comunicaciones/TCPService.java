/*
 * Holds one TCP connection to hostName:portNumber, configured from a tag. The connection is opened
 * lazily: send and the two receive methods call init when the initialized flag is false. close
 * releases the streams and socket and clears the flag, so the next send or receive reconnects.
 * receive reads until the peer ends the stream, so each response needs the peer to close its side.
 * send and receive are synchronized on the instance.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.util.Enumeration;

public class TCPService extends com.ibm.dse.base.Service {
	public static final String HOST_NAME = "hostName";
	protected String hostName = null;

	public static final String PORT_NUMBER = "portNumber";
	protected int portNumber = 0;

	protected java.net.Socket socket = null;

	public static final int TAMANO_BUFFER = 8192;
	protected java.io.BufferedInputStream dataIn = null;
	protected java.io.BufferedOutputStream dataOut = null;

	/**
	 * Set true by init and false by close; send and receive check it to decide whether to connect.
	 */
	protected boolean initialized = false;

	public TCPService() {
		super();
	}

	public TCPService(String aName) throws java.io.IOException {
		super(aName);
	}

	public void close() throws java.io.IOException {
		// Each resource is set to null after closing, so a later init rebuilds all three.
		if (getDataIn() != null) {
			getDataIn().close();
			setDataIn(null);
		}

		if (getDataOut() != null) {
			getDataOut().close();
			setDataOut(null);
		}

		if (getSocket() != null) {
			getSocket().close();
			setSocket(null);
		}

		setInitialized(false);
	}

	protected java.io.BufferedInputStream getDataIn() {
		return dataIn;
	}

	protected java.io.BufferedOutputStream getDataOut() {
		return dataOut;
	}

	public java.lang.String getHostName() {
		return hostName;
	}

	public int getPortNumber() {
		return portNumber;
	}

	protected java.net.Socket getSocket() {
		return socket;
	}

	/**
	 * Each piece is created only if it is still null, so a call after a partial setup reuses what
	 * already exists. Input is buffered at TAMANO_BUFFER bytes; output uses the default buffer
	 * size.
	 */
	protected void init() throws java.io.IOException, java.net.UnknownHostException {

		if (getSocket() == null) {
			setSocket(
					new java.net.Socket(getHostName(), getPortNumber()));
		}
		if (getDataIn() == null) {
			setDataIn(
					new java.io.BufferedInputStream(getSocket().getInputStream(), TAMANO_BUFFER));
		}
		if (getDataOut() == null) {
			setDataOut(
					new java.io.BufferedOutputStream(getSocket().getOutputStream()));
		}
		setInitialized(true);
	}

	public java.lang.Object initializeFrom(com.ibm.dse.base.Tag aTag)
			throws java.io.IOException, com.ibm.dse.base.DSEException {
		// The parent reads the tag first; the id, host and port attributes are then applied over
		// it.
		super.initializeFrom(aTag);
		
		Enumeration attributes = aTag.getAttrList().elements();
		while (attributes.hasMoreElements()) {
			TagAttribute attribute = (TagAttribute) attributes.nextElement();
			if (attribute.getName().equals("id")) {
				setName((String) attribute.getValue());
			} else if (attribute.getName().equals(HOST_NAME)) {
				setHostName((String) attribute.getValue());
			} else if (attribute.getName().equals(PORT_NUMBER)) {
				try {
					setPortNumber(Integer
							.parseInt((String) attribute.getValue()));
				} catch (NumberFormatException nFE) {
					String mensajeError = this.getClass().getName()
							+ "(initializeFrom):: Parametro numerico erroneo: "
							+ attribute.getName() + "="
							+ attribute.getValue();
					Trace.trace(this.getClass().getName(), 8,
							mensajeError);
					throw new DSEException(DSEException.critical, "", mensajeError);
				}
			}
		}
		
		// Both required settings are checked after the whole list has been read. A missing
		// hostName, or a port left at 0, gives a critical DSEException.
		if(this.getHostName()==null){
			String mensajeError = this.getClass().getName()
			+ "(initializeFrom):: Parametro \""+HOST_NAME+"\" no definido.";
			Trace.trace(this.getClass().getName(), 8, mensajeError);
			throw new DSEException(DSEException.critical, "", mensajeError);
		}

		// Port 0 counts as undefined, so an explicit portNumber="0" is rejected the same way as a
		// missing one.
		if(this.getPortNumber()==0){
			String mensajeError = this.getClass().getName()
			+ "(initializeFrom):: Parametro \""+PORT_NUMBER+"\" no definido.";
			Trace.trace(this.getClass().getName(), 8, mensajeError);
			throw new DSEException(DSEException.critical, "", mensajeError);
		}

		return this;
	}

	protected boolean isInitialized() {
		return initialized;
	}

	public synchronized java.lang.String receive() throws java.io.IOException {

		java.io.BufferedInputStream bIS = null;
		java.io.ByteArrayOutputStream respuesta = null;
		int bytesLeidos = 0;

		if (!isInitialized()) {
			init();
		}

		// A timeout of 0 means reads block with no limit. The loop below ends only when read
		// returns -1 at end of stream.
		getSocket().setSoTimeout(0);

		bIS = getDataIn();

		byte[] buffer = new byte[TAMANO_BUFFER];
		respuesta = new java.io.ByteArrayOutputStream();
		while (bytesLeidos != -1) {
			bytesLeidos = bIS.read(buffer, 0, TAMANO_BUFFER);
			if (bytesLeidos > 0)
				respuesta.write(buffer, 0, bytesLeidos);
		}

		return com.meltenix.ii.sf.utilsabad.Util.convertirByteArrayAString(respuesta.toByteArray());
	}

	/**
	 * Gathers bytes until end of stream within tiempoEspera milliseconds. Example: with 5000, if
	 * the first chunk arrives after 1200 ms, the next read waits at most 3800 ms. A read that
	 * times out throws SocketTimeoutException, an InterruptedIOException, which ends the loop
	 * here. Because bytesLeidos is then not -1, TimeOutException follows.
	 */
	public synchronized java.lang.String receive(int tiempoEspera) throws java.io.IOException {

		java.io.BufferedInputStream bIS = null;
		java.io.ByteArrayOutputStream respuesta = null;
		long ahora = 0;
		long horaFin = 0;
		int bytesLeidos = 0;

		if (!isInitialized()) {
			init();
		}

		ahora = System.currentTimeMillis();
		horaFin = ahora + tiempoEspera;

		bIS = getDataIn();

		byte[] buffer = new byte[TAMANO_BUFFER];
		respuesta = new java.io.ByteArrayOutputStream();
		try {
			// read until end of stream, shrinking the socket timeout to the time left
			while (ahora < horaFin && bytesLeidos != -1) {
				// setSoTimeout(0) means wait forever, so the loop only runs while some time is
				// still left.
				getSocket().setSoTimeout((int) (horaFin - ahora));

				bytesLeidos = bIS.read(buffer, 0, TAMANO_BUFFER);
				if (bytesLeidos > 0) {
					respuesta.write(buffer, 0, bytesLeidos);
				}

				ahora = System.currentTimeMillis();
			}
		} catch (java.io.InterruptedIOException e) {
		}
		// This branch runs if the deadline passed without end of stream, even when data was
		// received. A tiempoEspera of 0 or less skips the loop and throws at once. The message
		// uses integer division, so 1500 ms reads "1 segundos".
		if (bytesLeidos != -1) {
			String mensajeError = "Superado el tiempo de espera de respuesta: " + (tiempoEspera / 1000)
					+ " segundos";
			throw new TimeOutException(mensajeError);
		} else {
			return com.meltenix.ii.sf.utilsabad.Util
					.convertirByteArrayAString(respuesta.toByteArray());
		}

	}

	public synchronized void send(java.lang.String mensaje)
			throws java.net.UnknownHostException, java.io.IOException

	{
		java.io.BufferedOutputStream dOS = null;

		if (!isInitialized()) {
			init();
		}

		dOS = getDataOut();		
		dOS.write(com.meltenix.ii.sf.utilsabad.Util.convertirStringAByteArray(mensaje));
		// The output is buffered, so flush is needed to put the bytes on the socket now.
		dOS.flush();
	}

	protected void setDataIn(java.io.BufferedInputStream newDataIn) {
		dataIn = newDataIn;
	}

	protected void setDataOut(java.io.BufferedOutputStream newDataOut) {
		dataOut = newDataOut;
	}

	public void setHostName(java.lang.String newHostName) {
		hostName = newHostName;
	}

	protected void setInitialized(boolean newInitialized) {
		initialized = newInitialized;
	}

	public void setPortNumber(int newPortNumber) {
		portNumber = newPortNumber;
	}

	protected void setSocket(java.net.Socket newSocket) {
		socket = newSocket;
	}

	public void terminate() throws DSEException {
		try {
			close();
		} catch (java.io.IOException iOE) {
			// An IOException from close is reported as a harmless DSEException.
			throw new com.ibm.dse.base.DSEException(
				com.ibm.dse.base.DSEException.harmless,
				"",
				getClass().getName() + "(terminate):: " + iOE);
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<" + getTagName());
		sb.append(" id=" + getName());
		sb.append(" hostName=" + getHostName());
		sb.append(" portNumber=" + getPortNumber());
		sb.append(" >");
		return sb.toString();
	}
}
