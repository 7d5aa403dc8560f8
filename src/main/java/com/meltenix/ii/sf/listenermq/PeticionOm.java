/*
 * Turns one incoming listener message into a servlet request and response pair and dispatches it
 * to a servlet, running as a Runnable on a pooled slot. Subclasses supply the message, the request
 * and the response. The caller must set the configuration, pool and resource before run starts.
 * run creates the pair, picks a target name through elegirURLServlet, calls service on
 * EntradaOMRes, EntradaOMResTv or EntradaOM, and finally returns the resource to the pool.
 */
package com.meltenix.ii.sf.listenermq;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.listenermqres.EntradaOMRes;
import com.meltenix.ii.sf.listenermqres.tv.EntradaOMResTv;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Trace;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;


public abstract class PeticionOm implements Runnable {

	private ServletContext contextoServlets;

	private ConfiguracionServicio configuracion;

	/**
	 * Text form of the current message; subclasses fill it and may rewrite it before the request
	 * is built.
	 */
	private String contenidoMensaje = null;

	protected ThreadPoolService pool = null;

	/**
	 * Token borrowed from the pool for this request; liberarRecurso hands exactly this object
	 * back.
	 */
	protected Object recurso = null;

	public Service servicioMQ;

	abstract ServletRequest crearRequest() throws BbvaARQException;

	abstract ServletResponse crearResponse();

	/**
	 * Returns null here, so a configuration with only a header format name yields no servlet name
	 * unless a subclass overrides it.
	 */
	public String desformatearCabeceraServlet(String cabecera) {
		return null;
	}

	/**
	 * The configured servlet path wins; only when it is null is the header format name used, and
	 * null results when neither is configured.
	 */
	public String elegirURLServlet() {

		String defResp = null;
		if ((defResp = getConfiguracion().getServletPath()) != null) {
			return defResp;
		}
		if ((defResp = getConfiguracion().getNombreFmtCabeceraServlet()) != null) {
			return desformatearCabeceraServlet(defResp);
		}
		return null;
	}

	/**
	 * Journals the message only when the listener level is enabled, filling a DiarioDataListener
	 * collection with log type 0, layer L, the current time, the application and the MQ service
	 * name. Any failure is traced at level 8 and swallowed, so journaling cannot stop message
	 * processing.
	 */
	public void escribirDiario(String mensaje) {
		if (Diario.isNivelListener()) {
			try {
				KeyedCollection diario = (KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataListener");
				diario.setValueAt("tipo_log", "0");
				diario.setValueAt("info_capa", "L");
				diario.setValueAt("timestamp", FechaHora.fechahoraactual());
				diario.setValueAt("aplicacion", (String) Context.getRoot().getValueAt("Aplicacion"));
				diario.setValueAt("listener", getServicioMQ().getName());
				diario.setValueAt("mensaje", mensaje);
				Diario.write(diario);
			} catch (Exception error) {
				Trace.trace(getClass().getName(), 8, "", getClass().getName() + " (escribirDiario):: Error al esribir en diario" + error.toString());
			}
		}
	}

	public ConfiguracionServicio getConfiguracion() {
		return configuracion;
	}

	public String getContenidoMensaje() {
		return contenidoMensaje;
	}

	public ServletContext getContextoServlets() {
		return contextoServlets;
	}

	abstract Object getMensaje();

	public ThreadPoolService getPool() {
		return pool;
	}

	public Object getRecurso() {
		return recurso;
	}

	public Service getServicioMQ() {
		return servicioMQ;
	}

	public void run() {
		try {
			ServletRequest request = this.crearRequest();
			ServletResponse response = this.crearResponse();

			String URLServlet = this.elegirURLServlet();

			// Names are compared ignoring case, so "entradaomres" also selects EntradaOMRes; any
			// other non-null name falls through to EntradaOM. A null name throws
			// NullPointerException here, which the catch traces.
			if (URLServlet.equalsIgnoreCase("EntradaOMRes")) {
				EntradaOMRes eOMRes = new EntradaOMRes();
				eOMRes.service(request, response);
			} else if (URLServlet.equalsIgnoreCase("EntradaOMResTv")) {
				EntradaOMResTv eOMResTv = new EntradaOMResTv();
				eOMResTv.service(request, response);
			} else {
				EntradaOM eOM = new EntradaOM();
				eOM.service(request, response);
			}

		} catch (Exception error) {
			Trace.trace(getClass().getName(), 8, "", getClass().getName() + "(run):: " + error.toString());
		} finally {
			// Running in finally returns the pool slot on every path, including a failed dispatch.
			liberarRecurso();
		}
	}

	/**
	 * Devuelve al pool el thread de la peticion (tambien desde el run de las subclases).
	 */
	protected void liberarRecurso() {
		try {
			// A failed check-in is traced and not rethrown, so run never ends with an exception
			// from releasing.
			this.getPool().returnConnection(this.getRecurso());
		} catch (Exception cError) {
			Trace.trace(getClass().getName(), 8, "", getClass().getName() + "(run):: Error al liberar el thread, Error: " + cError.toString());
		}
	}

	public void setConfiguracion(ConfiguracionServicio newConfiguracion) {
		configuracion = newConfiguracion;
	}

	public void setContenidoMensaje(String string) {
		contenidoMensaje = string;
	}

	public void setContextoServlets(ServletContext newContextoServlets) {
		contextoServlets = newContextoServlets;
	}

	abstract void setMensaje(Object nuevoMensaje) throws BbvaARQException;

	public void setPool(ThreadPoolService newPool) {
		pool = newPool;
	}

	public void setRecurso(Object object) {
		recurso = object;
	}

	public void setServicioMQ(Service newServicioMQ) {
		servicioMQ = newServicioMQ;
	}

}
