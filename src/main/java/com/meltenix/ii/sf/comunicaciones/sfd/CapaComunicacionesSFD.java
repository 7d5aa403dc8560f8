package com.meltenix.ii.sf.comunicaciones.sfd;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.CapaComunicacionesMQSeries;
import com.ibm.mq.MQMessage;

/**
 * Clase que proporciona comunicaciones
 * con el sfd a traves de MQSeries.
 */
public class CapaComunicacionesSFD
	extends CapaComunicacionesMQSeries
{

	//---------------------------------------------------------------------------
	// METODOS
	//---------------------------------------------------------------------------

	// protected

	/**
	 * Crea un mensaje de MQSeries con el formato
	 * y demas atributos segun las necesidades
	 * de la capacomunicacionessfd.
	 */
	protected MQMessage crearMensaje (String datosMensaje)
								throws BbvaARQException
	{
		MQMessage mensajeMQ = super.crearMensaje (datosMensaje);

		// Establecer el formato
		mensajeMQ.format = "        ";

		return mensajeMQ;
	}
}
