/*
 * Holds one listener service together with its name, configuration, registration and open flags
 * and the last error event; TimerListenerMQ reads the service and its name from it.
 */
package com.meltenix.ii.sf.listenermq;

import com.ibm.dse.base.DSEEventObject;
import com.ibm.dse.base.Service;

public class WrapperServicio {

	private String nombre;

	private Service servicio;

	/**
	 * Starts false and changes only through setRegistrado.
	 */
	private boolean registrado = false;

	/**
	 * Starts false and changes only through setAbierto.
	 */
	private boolean abierto = false;

	private String servletPath;

	/**
	 * Last error event stored through setError, null until one is set.
	 */
	private DSEEventObject error;

	private String nombreOm;

	private String nombreFmtCabeceraServlet;

	private String nombreFmtCabeceraOm;

	private ConfiguracionServicio configuracion;

	public ConfiguracionServicio getConfiguracion() {
		return configuracion;
	}

	public DSEEventObject getError() {
		return error;
	}

	public String getNombre() {
		return nombre;
	}

	public Service getServicio() {
		return servicio;
	}

	public String getServletPath() {
		return servletPath;
	}

	public boolean isAbierto() {
		return abierto;
	}

	public boolean isRegistrado() {
		return registrado;
	}

	public void setAbierto(boolean newAbierto) {
		abierto = newAbierto;
	}

	public void setConfiguracion(ConfiguracionServicio newConfiguracion) {
		configuracion = newConfiguracion;
	}

	public void setError(DSEEventObject newError) {
		error = newError;
	}

	public void setNombre(String newNombre) {
		nombre = newNombre;
	}

	public void setRegistrado(boolean newRegistrado) {
		registrado = newRegistrado;
	}

	public void setServicio(Service newServicio) {
		servicio = newServicio;
	}

}
