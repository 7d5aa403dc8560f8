/*
 * Defines a presentation state that carries its own method, request format and JSP format, plus a
 * table mapping action names to Accion objects, each holding the method to run and the request
 * format. FlujoOP looks these states up by code and asks them whether an action exists and which
 * format it uses.
 */
package com.meltenix.ii.sf.operacion;

import java.util.Hashtable;

class EstadoOP extends EstadoPresentacion
{
	/**
	 * Metodo del estado
	 */
	private String metodo;

	/**
	 * Formato de petición
	 */
	private String requestFmt;

	/**
	 * Formato final
	 */
	private String jspFmt;

	/**
	 * Hashtable de acciones sobre el estado actual
	 */
	private Hashtable acciones;

	// Constructores
	EstadoOP()
	{
		super();
	}

	EstadoOP(final String cod)
	{
		super(cod);
	}

	/**
	 * Registering the same action name again replaces the earlier Accion.
	 */
	public void anadir(final String ac, final String met, final String fmt)
	{
		// Rellenar el objeto accion y añadirlo
		final Accion accionObj = new Accion();
		accionObj.setMetodoAEjecutar(met);
		accionObj.setFormatoRequest(fmt);
		getAcciones().put(ac, accionObj);
	}

	public Accion getAccion(final String acc)
	{
		return (Accion) getAcciones().get(acc);
	}

	/**
	 * Built lazily on first use; setAcciones can swap in another table, and a null argument makes
	 * the next call start a fresh one.
	 */
	public Hashtable getAcciones()
	{
		if (acciones == null)
			acciones = new com.ibm.dse.base.Hashtable();
		return acciones;
	}

	public String getJspFmt()
	{
		return jspFmt;
	}

	public String getMetodo()
	{
		return metodo;
	}

	public String getMetodoAccion(final String accion)
	{
		if (getAcciones().get(accion) != null)
			return ((Accion) getAcciones().get(accion)).getMetodoAEjecutar();
		else
			return null;
	}

	/**
	 * Returns the state-level format, set only through setRequestFmt; it is independent of the
	 * per-action formats.
	 */
	public String getRequestFmt()
	{
		return requestFmt;
	}

	/**
	 * Returns null when the action was never registered.
	 */
	public String getRequestFmt(final String accion)
	{
		if (getAcciones().get(accion) != null)
			return ((Accion) getAcciones().get(accion)).getFormatoRequest();

		return null;
	}

	/**
	 * True exactly when anadir has registered the action.
	 */
	public boolean puedeEjecutar(final String accion)
	{
		if (getAccion(accion) != null)
			return true;

		return false;
	}

	public void setAcciones(final Hashtable newAcciones)
	{
		acciones = newAcciones;
	}

	public void setJspFmt(final String newJspFmt)
	{
		jspFmt = newJspFmt;
	}

	public void setMetodo(final String newMetodo)
	{
		metodo = newMetodo;
	}

	public void setRequestFmt(final String newRequestFmt)
	{
		requestFmt = newRequestFmt;
	}
}
