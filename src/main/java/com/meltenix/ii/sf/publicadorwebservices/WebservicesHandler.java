/*
 * Captures the server name, URL scheme and port from the first SOAP request that reaches this
 * JAX-RPC handler and exposes them through static getters shared by every instance. All other
 * callbacks return true so messages pass on unchanged.
 */
package com.meltenix.ii.sf.publicadorwebservices;

import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;

public class WebservicesHandler implements Handler {

	/**
	 * Holds 9080 until the first request is read, and becomes 0 if reading the server port throws.
	 */
	private static int puerto = 9080;
	private static String host = null;
	private static String protocolo = null;

	/**
	 * Obtiene el objecto HttpServletRequest y guarda el host, el protocolo y
	 * el puerto de la primera petición recibida.
	 * 
	 * @param messageContext
	 * @return siempre true
	 */
	public boolean handleRequest(MessageContext messageContext) {
		// A null host means nothing has been captured yet; once it is set, later requests skip
		// this block.
		if(host == null) {
			SOAPMessageContext message = (SOAPMessageContext) messageContext;
			HttpServletRequest request = (HttpServletRequest) message
					.getProperty("transport.http.servletRequest");
			request.getSession().getServletContext();
			host = request.getServerName();
			protocolo = request.getRequestURL().toString();
			protocolo = protocolo.substring(0,protocolo.indexOf(":"));
			try {
				puerto = request.getServerPort();
			} catch (Throwable e) {
				puerto = 0;
			}
		} 
		// Returning true lets the handler chain continue processing the request.
		return true;

	}

	public boolean handleResponse(MessageContext messageContext) {
		return true;
	}

	public boolean handleFault(MessageContext messageContext) {
		return true;
	}

	public void init(HandlerInfo config) {
	}

	public void destroy() {
	}

	public QName[] getHeaders() {
		return null;
	}

	public static int getPuerto() {
		return puerto;
	}

	public static String getHost() {
		return host;
	}

	public static String getProtocolo() {
		return protocolo;
	}

}
