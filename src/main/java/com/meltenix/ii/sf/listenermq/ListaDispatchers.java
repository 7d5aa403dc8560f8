package com.meltenix.ii.sf.listenermq;

import com.ibm.dse.base.Service;
import com.ibm.dse.base.Trace;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletContext;

/**
 * La clase ListaDispatchers tiene como responsabilidades la gestion
 * de un conjunto de dispatchers para procesar distintos tipos
 * de peticiones recibidas desde el exterior 
 */
public class ListaDispatchers
{
	private ServletContext contextoServlets;

	private Vector listaDispatchers;

	/**
 	* El metodo constructor inicializa todos los atributos de la clase
	*/
	public ListaDispatchers()
	{
		//Se inicializa el vector de dispatchers
		setListaDispatchers(new Vector());
	}

private void addDispatcher(BbvaDispatcher dispatcher)
{
	//Aqui se deberia de comprobar si el dispatcher ya esta o no en la lista
	getListaDispatchers().addElement(dispatcher);
}

	public ServletContext getContextoServlets()
	{
		return contextoServlets;
	}

/**
 * A dispatcher is matched by the exact runtime class of its first service. Every listed dispatcher
 * has at least one service, because it is only added after addServicio. Returns null when no
 * dispatcher handles that class.
 */
private BbvaDispatcher getDispatcher(WrapperServicio servicio)
{
	Enumeration listaDispatchers = getListaDispatchers().elements();
	while (listaDispatchers.hasMoreElements())
	{
		BbvaDispatcher dispatcher = (BbvaDispatcher)listaDispatchers.nextElement();
		Service servicioLista = ((WrapperServicio)dispatcher.getListaServicios().elements().nextElement()).getServicio();
		if (servicio.getServicio().getClass() == servicioLista.getClass())
		{
			return dispatcher;
		}
	}
	return null;
}

	private Vector getListaDispatchers()
	{
		return listaDispatchers;
	}

/**
* Este metodo se encarga de inicializar un dispatcher asociado al servicio de entrada
* La peticion servira para arrancar por primera vez o actualizar el dispatcher existente
*/
public void iniciarDispatcher(WrapperServicio servicio)
{
	try
	{
		//Se busca un dispatcher de la lista que procese el mismo tipo de objeto
		BbvaDispatcher dispatcherPrevio = getDispatcher(servicio);

		if (dispatcherPrevio == null)
		{
			//El dispatcher será del tipo de Mq o el genérico en función
			//del nombre de la clase del servicio de entrada
			if (servicio.getServicio().getClass().getName().indexOf("MQConnection") != -1)
			{
				MQDispatcher dispatcher = new MQDispatcher();
				dispatcher.setContextoServlets(getContextoServlets());
				// The service is registered and started before the dispatcher is added to the
				// list. If that throws, the list never holds a dispatcher without services.
				dispatcher.registrarYArrancarServicio(servicio);
				dispatcher.addServicio(servicio);
				addDispatcher(dispatcher);			
			}
			else 
			{
				BbvaDispatcher dispatcher = new BbvaDispatcher();
				dispatcher.setContextoServlets(getContextoServlets());
				dispatcher.registrarYArrancarServicio(servicio);
				dispatcher.addServicio(servicio);
				addDispatcher(dispatcher);			
			}
		}
		else
		{
			//El dispatcher ya existe pero se actualiza con el nuevo servicio
			//y se vuelve a arrancar con dicha configuracion
			dispatcherPrevio.registrarYArrancarServicio(servicio);
			dispatcherPrevio.addServicio(servicio);
		}
	}
	catch(Exception e)
	{
		// Failures are only traced. The caller still adds the service to listaServicios.
		Trace.trace(getClass().getName(), 8, getClass().getName() +  "(iniciarDispatcher):: Error al arrancar el dispatcher para el servicio: " + servicio.getNombre() + ", error: " + e);
	}
}

	/**
	 * Este metodo asigna el contexto de los servlets del servicio web
	 * @param newContextoServlets
	 */
	public void setContextoServlets(ServletContext newContextoServlets)
	{
		contextoServlets = newContextoServlets;
	}

	private void setListaDispatchers(Vector newListaDispatchers)
	{
		listaDispatchers = newListaDispatchers;
	}
}
