package com.meltenix.ii.sf.operacion;

import java.util.Hashtable;

/**
 * Holds the states of a process keyed by their code; a later state with the same code replaces the
 * earlier one.
 */
class FlujoPresentacion
{
	/**
	 * Hash de estados disponibles para un proceso
	 */
	private Hashtable flujo;

	/**
	 * Añadir un nuevo estado
	 */
	public void anadirEstado(final EstadoPresentacion estado)
	{
		getFlujo().put(estado.getCodigo(), estado);
	}

	/**
	 * Saber si el flujo esta vacio
	 */
	public boolean estaVacio()
	{
		// getFlujo never returns null, so only the empty check decides the result.
		if (getFlujo() == null)
			return true;
		if (getFlujo().isEmpty())
			return true;
		return false;
	}

	/**
	 * Suministra un estado de este flujo. Si dicho estado no existe devuelve
	 * null.
	 */
	public EstadoPresentacion getEstado(final String estado)
	{
		return (EstadoPresentacion) getFlujo().get(estado);
	}

	/**
	 * Suministra el hash con la lista de estados
	 */
	public Hashtable getFlujo()
	{
		if (flujo == null)
			flujo = new Hashtable();
		return flujo;
	}

	/**
	 * Modifica la lista de estados
	 */
	public void setFlujo(final Hashtable newFlujo)
	{
		flujo = newFlujo;
	}
}
