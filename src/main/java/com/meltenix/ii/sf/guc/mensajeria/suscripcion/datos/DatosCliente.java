package com.meltenix.ii.sf.guc.mensajeria.suscripcion.datos;

import java.util.HashMap;
import java.util.Map;

/**
 * Esta clase es la que contiene las estructura de datos para mantener el
 * estado de la conexion del cliente (si está inicializado el conjunto de flags,
 * cuando fué la última vez que realizó una consulta, a qué familias está 
 * suscrito, etc...
 *
 */
public class DatosCliente	{
	/**
	 * Epoch milliseconds of the last hayMensajes call; the basis for expiry and the initialization
	 * window.
	 */
	protected long ultimaConsulta = 0;
	protected int numSesiones = 0;
	/**
	 * Family name to message count, both stored as Strings. Callers parse the values with
	 * Integer.parseInt.
	 */
	protected Map familias = null;
	protected boolean inicializado = false;
	
	public DatosCliente() {
		this.ultimaConsulta = 0;
		this.numSesiones = 0;
		this.familias = new HashMap();
		this.inicializado = false;
	}

	public boolean isInicializado() {
		return this.inicializado;
	}

	public void setInicializado(boolean inicializado) {
		this.inicializado = inicializado;
	}

	/**
	 * Returns the live map, not a copy; the DAO edits it in place.
	 */
	public Map getFamilias() {
		return this.familias;
	}

	/**
	 * Keeps the caller's map by reference, so later changes by the caller show here.
	 */
	public void setFamilias(Map familias) {
		this.familias = familias;
	}

	public int getNumSesiones() {
		return this.numSesiones;
	}

	public void setNumSesiones(int numSesiones) {
		this.numSesiones = numSesiones;
	}

	public long getUltimaConsulta() {
		return this.ultimaConsulta;
	}

	public void setUltimaConsulta(long ultimaConsulta) {
		this.ultimaConsulta = ultimaConsulta;
	}

	public String toString()	{
		return new StringBuffer("[Inicializado: ")
									.append(this.inicializado)
									.append(", NumSesiones: ")
									.append(this.numSesiones)
									.append(", UltimaConsulta: ")
									.append(this.ultimaConsulta)
									.append(", Familias: ")
									.append(this.familias.toString())
									.append("]").toString();
	}
}
