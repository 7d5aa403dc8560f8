package com.meltenix.ii.sf.comunicaciones.cics;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaComunicacionesMQSeries;
import com.ibm.dse.base.Trace;
import com.ibm.mq.MQMessage;

/**
 * Adds a CICS user id to outgoing MQ messages and rejects replies of four characters or fewer as
 * empty.
 */
public class CapaComunicacionesCics extends CapaComunicacionesMQSeries
{
	/**
	* Campo de contexto que identifica el usuario para encolar con CICS.
	*/
	public static final String USUARIO_CICS	= "UsuarioCics";

	/**
	*
	* Crea un mensaje para ser encolado en CICS/IMS.
	* Permite añadir el usuario tomado del campo de contexto <b>UsuarioCics</b>.
	*
	* @param datosMensaje La información (datos) a enviar el Core.
	* @return Objeto MQ con el mensaje a encolar.
	* @throws BbvaARQException Cualquier error inesperado durante la ejecución del método.
	*
	*/
	protected MQMessage crearMensaje(String datosMensaje) throws BbvaARQException
	{
		String elemento = null;
		String usuario = null;
		MQMessage mensajeMQ = null;

		// The base message is built first and outside the try, so failures there still propagate;
		// only the user lookup below is optional.
		mensajeMQ = super.crearMensaje(datosMensaje);
		try
		{
			elemento = USUARIO_CICS;
			// Any failure here, including a missing context field or a non-String value, is
			// swallowed and leaves userId as the base message set it.
			usuario = (String)getContexto().getValueAt(elemento);
			mensajeMQ.userId = usuario;		
		}
		catch (Throwable t)
		{
			// Sin usuario en el contexto se envía el mensaje tal cual.
		}		

		return mensajeMQ;
	}

	/**
	*
	* Encola un mensaje al MQ y espera la respuesta.
	* Añade una salida en el fichero de log si el mensaje de respuesta que recibe está vacío.
	*
	* @param mensaje El mensaje a ser encolado (mensajeMQ).
	* @return El mensaje recibido del Core (respuesta).
	* @throws BbvaARQException Cualquier error inesperado durante la ejecución del método.
	*
	*/
	protected String enviar(String mensaje) throws BbvaARQException
	{
		String respuesta = null;
		
		// The reply is assumed non-null; a null here raises NullPointerException rather than the
		// coded exception below.
		respuesta = super.enviar(mensaje);
		
		// Comprobar tamaño del mensaje recibido. Si está vacío (4 posiciones como
		// mucho), registrar un error.
		if (respuesta.length()<=4) 
		{
			// A reply of 4 characters or fewer counts as empty: "ABCD" is rejected, "ABCDE"
			// passes.
			Trace.trace(this.getClass().getName(), 8,"",this.getClass().getName()+": Error. El mensaje recibido del HOST esta vacío. Transacción: '"+getIdTx()+"'.");
			BbvaARQException aBbvaARQExcI = new BbvaARQException("ARQ0201100", "02","00");
			aBbvaARQExcI.setCodigo("0223");
			throw aBbvaARQExcI;
		}
		
		return respuesta;
	}
}
