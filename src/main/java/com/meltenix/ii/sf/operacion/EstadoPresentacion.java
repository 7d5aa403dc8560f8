package com.meltenix.ii.sf.operacion;

/**
 * Base state shared by the flows, identified by codigo, which FlujoPresentacion uses as its key.
 */
class EstadoPresentacion
{
	/**
	 * Código del estado
	 */
	private String codigo;

	/**
	 * Descripción textual
	 */
	private String descripcion;

	/**
	 * Tipo de estado
	 */
	private int tipo;

	// Constructores
	EstadoPresentacion()
	{
		super();
	}

	/**
	 * The code should be set before the state is added to a flow, since the flow keys it by this
	 * value.
	 */
	EstadoPresentacion(final String cod)
	{
		super();
		setCodigo(cod);
	}

	/**
	 * Suministra el código del estado
	 */
	public String getCodigo()
	{
		return codigo;
	}

	/**
	 * Suministra la descripción textual del estado
	 */
	public String getDescripcion()
	{
		return descripcion;
	}

	/**
	 * Suministra el tipo de estado
	 */
	public int getTipo()
	{
		return tipo;
	}

	/**
	 * Modifica el código del estado
	 */
	public void setCodigo(final String newCodigo)
	{
		codigo = newCodigo;
	}

	/**
	 * Modifica la descripción textual del estado
	 */
	public void setDescripcion(final String newDescripcion)
	{
		descripcion = newDescripcion;
	}

	/**
	 * Modifica el tipo de estado
	 */
	public void setTipo(final int newTipo)
	{
		tipo = newTipo;
	}
}
