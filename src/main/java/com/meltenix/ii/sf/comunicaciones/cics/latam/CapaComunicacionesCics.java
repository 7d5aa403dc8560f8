/*
 * Adapts the MQSeries communication layer for CICS. crearMensaje builds the message through the
 * parent, then replaces its userId with the context value under UsuarioCics when one can be read.
 * enviar sends through the parent and rejects short replies. Both methods log the message body
 * only when the architecture's CapaComunicaciones collection has Trace set to true.
 */
package com.meltenix.ii.sf.comunicaciones.cics.latam;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaComunicacionesMQSeries;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;
import com.ibm.mq.MQMessage;

/**
 * CapaComunicacionesCics.java
 */
public class CapaComunicacionesCics extends CapaComunicacionesMQSeries {

	/**
	 * Context key whose value overrides the user of each outgoing MQ message.
	 */
	public static final String USUARIO_CICS="UsuarioCics";
	
	
	protected MQMessage crearMensaje(String datosMensaje)
		throws BbvaARQException {
	
		String elemento = null;
		String usuario = null;
		MQMessage mensajeMQ = null;
		
		// Llamamos al std
		mensajeMQ = super.crearMensaje( datosMensaje);
		
		// Substituimos el usuario por el usuario almacenado en el contexto
		try {
			elemento = USUARIO_CICS;
			usuario = (String) this.getContexto().getValueAt(elemento);
			// Any Throwable here, such as a missing key or a failed cast, is swallowed, so the
			// userId set by the parent stays.
			mensajeMQ.userId = usuario;
		} catch (Throwable e) {
		// Si no hay usuario en el contexto se mantiene el del mensaje
		}
		
		// Determinamos si hay que ver el trace del mensaje o no
		Boolean trace = Boolean.FALSE;
		KeyedCollection capaComunicaciones = null;
		try {
			capaComunicaciones = (KeyedCollection) this.getArquitectura().getElementAt("CapaComunicaciones");
			// Boolean.valueOf is true only for "true" in any case, so any other value leaves
			// tracing off. A missing element is logged at level 4 and tracing also stays off.
			trace = Boolean.valueOf(capaComunicaciones.getElementAt("Trace").getValue().toString()); 
		} catch (DSEObjectNotFoundException e) {
			Trace.trace(this.getClass().getName(), 4, "No se ha configurado el trace del mensaje de envio en CapaComunicaciones.");
		}
		
		if (trace) {
			Trace.trace(this.getClass().getName(), 2, new StringBuffer("Mensaje de envio=>").append(datosMensaje).append("<=").toString());
		}
			
		
		return mensajeMQ;
	}
	
	protected String enviar (String mensaje)
		throws BbvaARQException {

		String respuesta = null;
		// Llamamos al std
		respuesta = super.enviar( mensaje );
		
		// A reply of four characters or fewer, for example "ABCD", is treated as an empty host
		// message and ends the call with code 0223 before any trace.
		if (respuesta.length()<=4) {
			Trace.trace(this.getClass().getName(), 8, "", new StringBuffer().append(this.getClass().getName()).append(": Error. El mensaje recibido del HOST esta vacío. Transacción: '").append(this.getIdTx()).append("'.").toString());
			BbvaARQException aBbvaARQExcI = new BbvaARQException("ARQ0201100","02","00");
			aBbvaARQExcI.setCodigo("0223");
			throw aBbvaARQExcI;
		}
		
		// Determinamos si hay que ver el trace del mensaje o no
		Boolean trace = Boolean.FALSE;
		KeyedCollection capaComunicaciones = null;
		
		try {
			capaComunicaciones = (KeyedCollection) this.getArquitectura().getElementAt( "CapaComunicaciones");
			// Reads the same configuration as crearMensaje, again on every call.
			trace = Boolean.valueOf(capaComunicaciones.getElementAt("Trace").getValue().toString()); 
		} catch (DSEObjectNotFoundException e) {
			Trace.trace(this.getClass().getName(), 4, "No se ha configurado el trace del mensaje de respuesta en CapaComunicaciones.");
		}
		
		if (trace) {
			Trace.trace(this.getClass().getName(), 2, new StringBuffer("Mensaje de respuesta:").append(respuesta).append("<=").toString());
		}
		return respuesta;
	}
}
