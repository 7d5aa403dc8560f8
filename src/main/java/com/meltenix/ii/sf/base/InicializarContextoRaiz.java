package com.meltenix.ii.sf.base;

/**
 * 	Interfaz para inicializar el agente de una forma predeterminada.<br>
 *
 */
public interface InicializarContextoRaiz {

	/**
	 * Crea y carga datos en el agente.<br>
	 */
	public void cargaDatos();
}
