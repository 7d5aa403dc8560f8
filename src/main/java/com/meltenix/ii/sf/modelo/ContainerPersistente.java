/*
 * Builds an AWT container holding, in list order, every component enumerated from a
 * TablaPersistente's description list.
 */
package com.meltenix.ii.sf.modelo;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;

public class ContainerPersistente extends Container {

	//****************************************************************************
	//CONSTRUCTORES
	//****************************************************************************

    public ContainerPersistente() {
	}

	public ContainerPersistente(TablaPersistente tabla)  {
		Enumeration lista = tabla.getListaDescripciones();

		// Each element must be a Component; any other entry throws ClassCastException.
		while(lista.hasMoreElements())
			add((Component) lista.nextElement());
	}
}
