package com.meltenix.ii.sf.operacion;

/**
 * Contiene una lista (un Hashtable en concreto) de EstadoProceso que se
 * asocian a los estados de un proceso determinado
 */
class FlujoProceso extends FlujoPresentacion
{
	public FlujoProceso()
	{
		super();
	}

	/**
	 * Añade una operación con su acción a un estado del flujo, creando el
	 * estado si no existe
	 */
	public EstadoProceso anadirEstado(final String estado, final String op, final String accion)
	{
		EstadoProceso e = (EstadoProceso) getEstado(estado);

		if (e == null) {
			e = new EstadoProceso(estado);
			anadirEstado(e);
		}

		e.anadirOPAccion(op, accion);
		return e;
	}

	/**
	 * Asocia el jsp de un estado de operación a un estado del flujo, creando
	 * el estado si no existe
	 */
	public EstadoProceso anadirResultado(final String estado, final String op, final String estadoOp, final String jspFile)
	{
		EstadoProceso e = (EstadoProceso) getEstado(estado);

		if (e == null) {
			e = new EstadoProceso(estado);
			anadirEstado(e);
		}

		e.anadirOPJsp(op, estadoOp, jspFile);
		return e;
	}

	/**
	 * Null when the state, the operation or the operation state is missing.
	 */
	public String getJspFile(final String estado, final String operacion, final String estadoOp)
	{
		final EstadoProceso e = (EstadoProceso) getFlujo().get(estado);

		if (e == null)
			return null;
		else
			return e.getJspFile(operacion, estadoOp);
	}

	/**
	 * Devuelve un boleano indicando si desde un estado dado puede ejecutarse la
	 * operación indicada. Si el estado dado no existe se considera que no puede
	 * ejecutarlo
	 */
	public final boolean puedeEjecutarOP(final String estado, final String operacionNombre)
	{
		EstadoProceso e = null;

		e = (EstadoProceso) getFlujo().get(estado);

		if (e == null)
			return false;

		return e.puedeEjecutar(operacionNombre);
	}
}
