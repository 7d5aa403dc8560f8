package com.meltenix.ii.sf.listenermq;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.WrapperManageException;
import com.ibm.dse.base.DSEEventObject;
import com.ibm.dse.base.Handler;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Trace;
import com.ibm.dse.services.comms.CommonCommunicationsService;
import com.ibm.dse.services.mq.MQConnection;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.util.Enumeration;

/**
 * La clase MQDispatcher tiene como responsabilidades la recepcion de las peticiones
 * y el despacho a los tratamientos correspondientes. Todas las peticiones recibidas
 * son de entrada al servicio web y se toman de un listener de MQSeries;
 */
public class MQDispatcher extends BbvaDispatcher
{
/**
* Este metodo arranca un servicio MQ
* @param servicio Servicio MQ a arrancar
*/
protected void arrancarServicio(Service servicio)
{
	// A connection failure is only traced, so the service stays registered with its dispatcher.
	try
	{
		((MQConnection)servicio).establishConnection();
	}
	catch(MQException e)
	{
		Trace.trace(getClass().getName(), 8, getClass().getName() +  "(arrancarServicio):: Error al arrancar el servicio: " + servicio.getName() +  ", error: " + e);
	}
}

	private void despacharMensajeDLQ(String mensaje)
	{
	}
	

/**
* Este metodo se utiliza para realizar el despacho del evento recibido, comparando
* el nombre del mismo con los procesados. En caso afirmativo, procesa la peticion.
* En cualquier otro caso devuelve null para indicar que nadie ha procesado la peticion.
* @param evento DSEEventObject con los datos del evento recibido
* @return Handler Devuelve this en caso de procesamiento o null en otro caso
*/
public Handler dispatchEvent(DSEEventObject evento) 
{
	try
	{
		// The source must be a CommonCommunicationsService. Otherwise the cast throws and the
		// catch below returns null. Returning this marks the event as handled; null leaves it
		// unhandled.
		if (evento.getName().equals(((CommonCommunicationsService)evento.getSource()).getCcDataReceivedEventName()))
		{
			//El mensaje provienen de un listener MQSeries
			//Se comprueba que se debe atender el mensaje
			if (esMio(evento))
			{
				//El mensaje es para este dispatcher, se procesa
				//Se obtiene el nombre del servicio que recibio el mensaje
				String nombreServicio = evento.getSourceName();
				
				//Se obtienen los datos
				MQMessage mensaje = (MQMessage)evento.getParameters().get("message");
	
				//Se inicia el proceso de despacho de la peticion
				despacharPeticion(nombreServicio, mensaje);
				
				return this;
			}

			// Data for a queue none of this dispatcher's services answers is reported as
			// unhandled.
			return null;
		}
		 
		if (evento.getName().equals(((CommonCommunicationsService)evento.getSource()).getCcErrorReceivedEventName()))
		{
			//Los eventos de error no se procesan en este dispatcher
	            return null;
		}
		
		if (evento.getName().equals(((CommonCommunicationsService)evento.getSource()).getCcClosedEventName()))
		{
			Trace.trace(getClass().getName(), 32, "", getClass().getName() +  "(dispatchEvent):: Se ha recibido el evento de finalización del listener" + evento.getSourceName());
			    return this;
		} 
		 
		if (evento.getName().equals(((CommonCommunicationsService)evento.getSource()).getCcOpenedEventName()))
		{
			Trace.trace(getClass().getName(), 32, "", getClass().getName() +  "(dispatchEvent):: Se ha recibido el evento de arranque del listener: " + evento.getSourceName());
				return this;	
		}
	
		//La peticion no es de las gestionadas por este dispatcher, se devuelve el null
		return null;
	
	}
	catch (BbvaARQException b)	
	{
			// A BbvaARQException raised while dispatching is passed to WrapperManageException, and
			// the event still counts as unhandled.
			new WrapperManageException().send(b);
		return null;
		
	}
	catch(Exception e)
	{
		Trace.trace(getClass().getName(), 8, "", getClass().getName() +  "(dispatchEvent):: Error al procesar un evento del listener: " + e);
		return null;
	}
}

/**
 * Messages whose trimmed userId equals "dseUserId" are rejected first. Otherwise a message is
 * accepted only when some service's reply-to queue name equals its "QUEUE" parameter. A null
 * "QUEUE" never matches, and the loop stops at the first match.
 */
private boolean esMio(DSEEventObject evento)
{
	//Los mensajes reenviados desde otro servidor MQ no se atienden
	if (((MQMessage)evento.getParameters().get("message")).userId.trim().equals("dseUserId"))
	{
		return false;
	}

	//A través del QUEUE añadido al recibir el mensaje se hallan los servicios
	//que pueden procesar su contenido
	String nombreCola = (String)evento.getParameters().get("QUEUE");

	//Se recorren los servicios del dispatcher para ver si alguno puede
	//aceptar mensajes de dicha cola
	boolean encontrado = false;
	Enumeration listaServicios = getListaServicios().elements();
	while (listaServicios.hasMoreElements() && !encontrado)
	{
		//Se veira si puede procesar peticiones de dicha cola
		WrapperServicio serviceW = (WrapperServicio)listaServicios.nextElement();
		encontrado = ((MQConnection)serviceW.getServicio()).getReplyToQName().equals(nombreCola);
	}

	return encontrado;
}
}
