package com.meltenix.ii.sf.modelo;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Esta clase implementa la contención de una HashTable y la caducidad de los datos contenidos.
 *
 */

public class TablaPersistente
{
	/**
	 * The table and the enumeration belong to each instance.
	 */
	private Hashtable tabla = null;
	private Enumeration listaDescripciones = null;
	protected long timeStamp = 0;
	protected long vida = 0;

	/**
	 * These constructors leave timeStamp at 0, so the data counts as expired unless the timestamp
	 * is set.
	 */
	public TablaPersistente(){
	}
	public TablaPersistente(long aVida){
		vida = aVida;
	}

	/**
	 * A negative lifetime is clamped to 0, which makes the data expire at once.
	 */
	public TablaPersistente(Hashtable aTabla, long aVida){
		tabla = aTabla;
		if (aVida < 0)
			aVida = 0;
		vida = aVida;
		
		timeStamp = new Date().getTime();
		// A fresh enumeration over the table is handed out on each read.
	}

	public boolean estaCaducado(){
		long ahora = new Date().getTime();
		// Expired once the current time reaches timeStamp + vida; with timeStamp 1000 and vida
		// 500, it expires at 1500.
		if (ahora < (timeStamp + vida)){
			return false;
		}
		return true;
	}

	/**
	* @return [Enumeration] Los datos obtenidos de la BD.
	*/
	protected Enumeration getListaDescripciones() {
		if (this.listaDescripciones == null && this.tabla != null)
			return this.tabla.elements();
		return this.listaDescripciones;
	}

	/**
	* @return [long] El momento en que fué cargado los datos.
	*/

	protected long getTimeStamp() {
		return 	this.timeStamp;
	}

	/**
	* @return [long] El periodo de vida del objeto.
	*/
	protected long getVida() {
		return 	this.vida;
	}

	/**
	* Asigna la lista de descripciones.
	* @param [Enumeration] La lista.
	*/
	protected void setListaDescripciones(Enumeration newListaDescripciones) {
		this.tabla = null;
		this.listaDescripciones = newListaDescripciones;
	}

	/**
	* Asigna el valor del timestamp.
	* @param [long] el valor
	*/
	protected void setTimeStamp(long newTimeStamp) {
		this.timeStamp = newTimeStamp;
	}

	/**
	* Asigna el tiempo de vida.
	* @param [long] el valor
	*/
	protected void setVida(long newVida) {
		this.vida = newVida;
	}
}
