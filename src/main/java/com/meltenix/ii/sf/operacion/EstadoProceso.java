/*
 * Defines a process state whose operaciones table maps each operation name to one of two
 * structures. One is a Vector of allowed action names, filled by anadirOP and anadirOPAccion and
 * read by puedeEjecutar. The other is a Hashtable from operation state to JSP file, filled by
 * anadirOPJsp and read by getJspFile. FlujoProceso creates these states on first use and forwards
 * its calls to them.
 */
package com.meltenix.ii.sf.operacion;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class EstadoProceso extends EstadoPresentacion
{
	private Hashtable operaciones;

	// Constructores
	EstadoProceso()
	{
		super();
	}

	EstadoProceso(final String cod)
	{
		super(cod);
	}

	/**
	 * Registers the operation with an empty action list and leaves an existing entry untouched.
	 * Afterwards the one-argument puedeEjecutar returns true, while the two-argument form returns
	 * false for every action.
	 */
	public void anadirOP(final String operacion)
	{
		Vector op = null;
		Hashtable h = null;
		Enumeration e = null;
		boolean esta = false;

		h = getOperaciones();
		op = (Vector) h.get(operacion);

		if (op == null) {
			// La operación no estaba en el hash --> añadir ahora
			op = new Vector();
			getOperaciones().put(operacion, op);
		}
	}

	/**
	 * Keeps each action once per operation: adding "x" twice leaves a single "x" in the Vector.
	 */
	public void anadirOPAccion(final String operacion, final String accion)
	{
		Vector op = null;
		Hashtable h = null;
		Enumeration e = null;
		boolean esta = false;

		h = getOperaciones();
		op = (Vector) h.get(operacion);

		if (op == null) {
			// La operación no estaba en el hash --> añadir ahora
			op = new Vector();
			getOperaciones().put(operacion, op);
			op.addElement(accion);
		} else {
			// La operación está, ahora comprobamos la acción
			e = op.elements();

			// The scan stops at the first equal action name.
			while ((e.hasMoreElements()) && (!esta)) {
				final String actual = (String) e.nextElement();

				if (actual.equals(accion))
					esta = true;
			}

			if (!esta) { // Añadir
				op.addElement(accion);
			}
		}
	}

	/**
	 * A second call with the same estadoOp replaces the JSP file stored earlier.
	 */
	public void anadirOPJsp(final String operacion, final String estadoOp, final String jspFile)
	{
		Hashtable h = null;
		Hashtable op = null;
		boolean esta = false;

		h = getOperaciones();
		op = (Hashtable) h.get(operacion);

		if (op == null) {
			// La operación no estaba en el hash --> añadir ahora
			op = new Hashtable();
			op.put(estadoOp, jspFile);
			getOperaciones().put(operacion, op);
		} else
			op.put(estadoOp, jspFile);
	}

	/**
	 * Returns null when either the operation or its operation state is unknown.
	 */
	public String getJspFile(final String operacionNombre, final String estadoOp)
	{
		Hashtable h = null;
		String file = null;

		h = (Hashtable) getOperaciones().get(operacionNombre);

		if (h == null)
			return null;
		else {
			file = (String) h.get(estadoOp);
			return file;
		}
	}

	public Hashtable getOperaciones()
	{
		if (operaciones == null)
			operaciones = new Hashtable();
		return operaciones;
	}

	/**
	 * True as soon as the operation is registered, even if its action list is empty.
	 */
	public boolean puedeEjecutar(final String operacionNombre)
	{
		Vector v = null;

		v = (Vector) getOperaciones().get(operacionNombre);

		if (v != null)
			return true;

		return false;
	}

	/**
	 * Returns false for an unknown operation; a null accion never matches, because equals(null) is
	 * false.
	 */
	public boolean puedeEjecutar(final String operacionNombre, final String accion)
	{
		Vector v = null;
		boolean esta = false;

		v = (Vector) getOperaciones().get(operacionNombre);

		if (v == null)
			return false;

		final Enumeration e = v.elements();

		while ((e.hasMoreElements()) && (!esta)) {
			final String actual = (String) e.nextElement();

			if (actual.equals(accion))
				esta = true;
		}

		return esta;
	}

	public void setOperaciones(final Hashtable newOperaciones)
	{
		operaciones = newOperaciones;
	}
}
