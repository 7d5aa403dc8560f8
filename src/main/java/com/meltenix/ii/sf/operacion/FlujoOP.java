/*
 * Defines a flow of EstadoOP states held in the inherited table and keyed by state code.
 * anadirEstado creates a state on first use and adds an action to it. The lookups return null, or
 * false, when the state is unknown and otherwise delegate to the state.
 */
package com.meltenix.ii.sf.operacion;

class FlujoOP extends FlujoPresentacion
{
	/**
	 * Añade una acción a un estado, creando el estado si no existe
	 */
	public EstadoOP anadirEstado(final String estado, final String accion, final String metodo, final String requestFmt)
	{
		// Assumes every entry in the flow is an EstadoOP.
		EstadoOP e = (EstadoOP) getFlujo().get(estado);

		if (e == null) {
			e = new EstadoOP(estado);
			anadirEstado(e);
		}

		// Returns the state so the caller can go on to set its method or formats.
		e.anadir(accion, metodo, requestFmt);
		return e;
	}

	public String getJspFormat(final String estado)
	{
		final EstadoOP e = (EstadoOP) getFlujo().get(estado);

		if (e == null)
			return null;
		else
			return e.getJspFmt();
	}

	/**
	 * Reads the state-level format; the overload below reads the format registered for one action.
	 */
	public String getRequestFormat(final String estado)
	{
		final EstadoOP e = (EstadoOP) getFlujo().get(estado);

		if (e == null)
			return null;
		else
			return e.getRequestFmt();
	}

	public String getRequestFormat(final String estado, final String accion)
	{
		final EstadoOP e = (EstadoOP) getFlujo().get(estado);

		if (e == null)
			return null;
		else
			return e.getRequestFmt(accion);
	}

	public boolean puedeEjecutar(final String estado, final String accion)
	{
		EstadoOP e = null;

		e = (EstadoOP) getFlujo().get(estado);

		if (e == null)
			return false;

		return e.puedeEjecutar(accion);
	}
}
