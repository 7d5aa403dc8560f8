package com.meltenix.ii.sf.aos;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.io.IOException;

/**
*
* Thread encargado de recibir la peticion del usuario y enviar la petición al server PDF-AOS
*
*/
public class AOSClientWkThread extends Thread {

	private MQConn myMQConnection;

	public AOSClientWkThread() {
		super();
	}
	
	// Metodo que realiza la llamada al metodo close de la clase MQConn 
	// para desconectarse del MQ
	private void cleanUp(){
		try{                     
			// Close failures are ignored so cleanUp never replaces the request's real outcome.
			myMQConnection.close();
		}
		catch (MQException e) {
		}
	}
	
	// Metodo que realiza la llamada al metodo init de la clase MQConn para
	// conectarse al MQ
	private void init() throws Exception{
		try{
			myMQConnection = new MQConn();
			myMQConnection.init(AOSClientConfiguration.getProperty(AOSClientConfiguration.MQ_HOST),
				Integer.parseInt(AOSClientConfiguration.getProperty(AOSClientConfiguration.MQ_HOSTPORT)),
				AOSClientConfiguration.getProperty(AOSClientConfiguration.MQ_CHANNEL),
				AOSClientConfiguration.getProperty(AOSClientConfiguration.MQ_QUEUEMNG),
				AOSClientConfiguration.getProperty(AOSClientConfiguration.MQ_QUEUESEND),
				AOSClientConfiguration.getProperty(AOSClientConfiguration.MQ_QUEUERECEIVE),
				Integer.parseInt(AOSClientConfiguration.getProperty(AOSClientConfiguration.MQ_TIMEOUT)),
				Integer.parseInt(AOSClientConfiguration.getProperty(AOSClientConfiguration.MQ_EXPIRED))
			);	
		}
		catch (MQException mqe){
			// Only MQException is wrapped; a non-numeric port, timeout or expiry surfaces as
			// NumberFormatException.
			throw new Exception(AOSConstants.ERROR_EN_MQ + mqe);
		}
	}
	
	
	// Metodo que realiza la comunicacion con el MQ y procesa el resultado recibido
	private byte[] processEntrada(byte[] cont) throws Exception{
		
		byte[] buffer = null;
		try {
			byte[] mid = myMQConnection.putMsg(cont);
			// The response is read by the id returned from the put, which ties the reply to this
			// request.
			MQMessage response = myMQConnection.getMsg(mid);
			buffer = new byte[response.getDataLength()];
			// Leer entero el array a partir de response
			response.readFully(buffer);

			// Controla si el WT de AOS ha devuelto algún error
			// antes de devolverlo validamos que sea un error y
			// no un PDF
			boolean wrong = false;
			// An empty reply is returned as is, not treated as an error.
			if (buffer.length > 0) {
				wrong = true;
				byte[] error = (AOSConstants.ERROR_EN_AOS).getBytes();
				// The reply is an error only if it starts with every byte of ERROR_EN_AOS; a PDF
				// differs at the first byte, so it passes.
				for (int i=0; i<error.length   ; i++) {
					// Una respuesta mas corta que el prefijo de error no es un error
					if (i >= buffer.length) {
						wrong = false;
						break;
					}
					int b = buffer[i];
					int e = error[i];
					if (b != e) {
						wrong = false;
						break;
					}
				}
			}
			if (wrong)
				throw new Exception(new String(buffer));
			else
				return buffer;
		}
		catch (MQException mqe) {
			// Reason code 2033 is reported as a timeout; every other MQ code is reported as a
			// connection problem.
			if (mqe.reasonCode == MQException.MQRC_NO_MSG_AVAILABLE)
				throw new Exception(AOSConstants.ERROR_EN_TIMEOUT + mqe);
			else
				throw new Exception(AOSConstants.ERROR_EN_MQ + mqe);
		}
		catch (IOException ioe) {
			throw new Exception(AOSConstants.ERROR_EN_READ_OR_WRITE + ioe);
		}
	}	

	// Conecta con el MQ, envia la peticion y devuelve el PDF recibido
	public byte[] run(byte[] cont) throws Exception {
		// run is called directly on the caller's thread, not through Thread.start.
		byte[] pdf = null;
		try {
			init();
			pdf = processEntrada(cont);
			try {                     
				cleanUp();
			}
			catch (Exception e) {
			}
			// Both paths release the slot taken in AOSClient.generatePDF, exactly once each.
			AOSClient.resetThread();
			return pdf;
		}
		catch (Exception e) {
			try {                     
				cleanUp();
			}
			catch (Exception e2) {
			}		
			AOSClient.resetThread();
			// The original exception is rethrown unchanged, keeping its 001–005 message prefix.
			throw e;
		}
	}
}
