/*
 * Keeps a registry of wrapped services keyed by name and starts a worker thread for each request
 * dispatched to one of them. registrarYArrancarServicio subscribes this handler to all events of a
 * service, runs the arrancarServicio hook and marks the wrapper as registered. despacharPeticion
 * builds a PeticionOm from the service's configuration and fills it with servlet context,
 * configuration, service and message. It then borrows a resource from the thread pool named in the
 * configuration and runs the request on a new Thread.
 */
package com.meltenix.ii.sf.listenermq;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEEventObject;
import com.ibm.dse.base.DSEHandlerNotFoundException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.Handler;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Trace;

import java.util.Hashtable;

import javax.servlet.ServletContext;

public class BbvaDispatcher implements Handler {
	/**
	 * Maps WrapperServicio.getNombre to its wrapper; a second wrapper with the same name replaces
	 * the first.
	 */
	private Hashtable listaServicios = new Hashtable();
	/**
	 * Handed to every request built by despacharPeticion; it stays null until setContextoServlets
	 * is called.
	 */
	private ServletContext contextoServlets;

	public BbvaDispatcher() {
		super();
	}
	public void addServicio(WrapperServicio servicioW) {
		listaServicios.put(servicioW.getNombre(), servicioW);
	}

	/**
	 * Empty hook called by registrarYArrancarServicio after the handler is added.
	 */
	protected void arrancarServicio(Service servicio) {

	}

	/**
	 * Only a service whose class name contains MQConnection gets a request, instantiated by
	 * reflection from the class named in its configuration; any other service yields null. The
	 * wrapper is looked up by servicio.getName(), so that name must match the key used in
	 * addServicio. Any reflection failure becomes ARQ0001000 without the cause.
	 */
	private PeticionOm crearPeticion(Service servicio) throws BbvaARQException {

		if (servicio.getClass().getName().indexOf("MQConnection") != -1) {
			ConfiguracionServicio conf = null;
			conf = ((WrapperServicio) getListaServicios().get(servicio.getName())).getConfiguracion();
			try {
				return (PeticionOm) Class.forName(conf.getNombrePeticionOm()).newInstance();
			} catch (Exception e) {
				BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001000", "00", "01000");
				throw bbvaArqEx;
			}
		} else {
			return null;
		}

	}
	protected void despacharPeticion(String nombreServicio, Object mensaje) throws BbvaException {
		String nombreServicioPool = null;
		ThreadPoolService servicioPool = null;
		Object recurso = null;

		PeticionOm peticion =
			crearPeticion(((WrapperServicio) getListaServicios().get(nombreServicio)).getServicio());

		peticion.setContextoServlets(getContextoServlets());
		peticion.setConfiguracion(((WrapperServicio) getListaServicios().get(nombreServicio)).getConfiguracion());
		peticion.setServicioMQ(((WrapperServicio) getListaServicios().get(nombreServicio)).getServicio());
		peticion.setMensaje(mensaje);

		try {
			// The pool name comes from the configuration just set on the request, so
			// setConfiguracion must run before this lookup. A missing or wrongly typed service is
			// reported as ARQ0001001.
			nombreServicioPool = peticion.getConfiguracion().getNombrePoolThreads();

			servicioPool = (ThreadPoolService) Context.getRoot().getService(nombreServicioPool);

		} catch (Exception e) {
			Trace.trace(
				this.getClass().getName(),
				64,
				this.getClass().getName()
					+ " (despacharPeticion):: Error al obtener el pool de threads ("
					+ nombreServicioPool
					+ "), Error: "
					+ e);
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001001", "00", "01001");
			throw bbvaArqEx;
		}

		try {
			recurso = servicioPool.borrowConnection(3600000L);
			// Pool and borrowed resource are attached before the thread starts, so the request
			// already holds them when it runs.
			peticion.setPool(servicioPool);
			peticion.setRecurso(recurso);

			Thread t = new Thread(peticion);
			t.start();

		} catch (Exception e) {
			Trace.trace(
				this.getClass().getName(),
				64,
				this.getClass().getName()
					+ " (despacharPeticion):: Error al obtener una conexión del pool de threads ("
					+ nombreServicioPool
					+ "), Error: "
					+ e);
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0001002", "00", "01002");
			throw bbvaArqEx;
		}

	}
	/**
	 * Returns null and ignores the event; the handleEvent and stopHandlingEvent overloads are
	 * likewise empty.
	 */
	public Handler dispatchEvent(DSEEventObject evento) {
		return null;
	}
	public ServletContext getContextoServlets() {
		return contextoServlets;
	}
	public Hashtable getListaServicios() {
		return listaServicios;
	}
	public void handleEvent(String anEventName, String aNotifierName, Context aContext)
		throws DSEInvalidArgumentException {
	}

	public void handleEvent(String anEventName, String aNotifierName, Context aContext, String aTID)
		throws DSEInvalidArgumentException {
	}

	public void registrarYArrancarServicio(WrapperServicio servicioW) {
		try {
			Service servicio = servicioW.getServicio();
			servicio.addHandler(this, "allEvents");

			arrancarServicio(servicio);

			// The wrapper is marked registered only after addHandler succeeded; a
			// DSEInvalidArgumentException is traced and not rethrown, and the flag is left unset.
			servicioW.setRegistrado(true);
		} catch (DSEInvalidArgumentException e) {
			Trace.trace(
				this.getClass().getName(),
				8,
				"",
				this.getClass().getName()
					+ "(registrarYArrancarServicio):: Error al registrar o arrancar servicio: "
					+ servicioW.getNombre()
					+ ", error: "
					+ e);
		}
	}
	public void setContextoServlets(ServletContext newContextoServlets) {
		contextoServlets = newContextoServlets;
	}
	private void setListaServicios(Hashtable newListaServicios) {
		listaServicios = newListaServicios;
	}
	public void stopHandlingEvent(String anEventName, String aNotifierName, Context aContext)
		throws DSEHandlerNotFoundException, DSEInvalidArgumentException {
	}

	public void stopHandlingEvent(String anEventName, String aNotifierName, Context aContext, String aTID)
		throws DSEHandlerNotFoundException, DSEInvalidArgumentException {
	}
}
