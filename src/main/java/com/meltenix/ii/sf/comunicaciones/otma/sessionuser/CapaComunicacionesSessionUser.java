package com.meltenix.ii.sf.comunicaciones.otma.sessionuser;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.otma.CapaComunicacionesOtma;
import com.ibm.mq.MQMessage;

/**
 * Sets the MQ user identifier of each outgoing OTMA message from the session logon code held in
 * the context.
 */
public class CapaComunicacionesSessionUser extends CapaComunicacionesOtma {
	public static final String USUARIO_OTMA = "s_cod_logon";
	/**
	 * Método redefininido para personalizar el mensaje a enviar a OTMA
	 * 
	 * @param datosMensaje datos a incluir en el cuerpo del mensaje
	 * 
	 * @return mensaje
	 * 
	 * @throws BbvaARQException Excepcion
	 */
	protected MQMessage crearMensaje(String datosMensaje) throws BbvaARQException {
		String elemento = null;
		MQMessage mensajeMQ = null;
		String usuario = null;

		mensajeMQ = super.crearMensaje(datosMensaje);

		try {
			elemento = USUARIO_OTMA;
			usuario = (String) this.getContexto().getValueAt(elemento);
			// Any failure reading the context entry is swallowed, so the message is still sent
			// with whatever userId the parent left.
			mensajeMQ.userId = usuario;
		}
		catch(Throwable t) {}

		return mensajeMQ;
	}


}
