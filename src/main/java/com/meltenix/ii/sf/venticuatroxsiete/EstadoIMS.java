package com.meltenix.ii.sf.venticuatroxsiete;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Objeto que contiene el estado de un IMS
 *
 */
public class EstadoIMS {

	/**
	 * Atributo que contiene el canal del IMS
	 */
	protected int canal = 0;
	/**
	 * Atributo que contiene el estado del IMS
	 */
	protected char ims = ' ';
	/**
	 * Atributo que contiene el servicio de comunicaciones del IMS
	 */
	protected java.lang.String servicioComunicaciones = null;
	/**
	 * Atributo que contiene el código de host de destino del IMS
	 */
	protected int hostDestino = 0;
	/**
	 * Atributo que contiene la hora de la última actualización del IMS
	 */
	protected java.util.Calendar ultimaActualizacion;
	/**
	 * Constante que indica el estado del IMS 1
	 */
	public final static char IMS_1 = 'F';
	/**
	 * Constante que indica el estado del IMS financiero
	 */
	public final static char IMS_FINANCIERO = 'F';
	/**
	 * Constante que indica el estado del IMS 3
	 */
	public final static char IMS_3 = 'C';
	/**
	 * Constante que indica el estado del IMS comercial
	 */
	public final static char IMS_COMERCIAL = 'C';

	/**
	 * Constructor vacío.
	 */
	public EstadoIMS() {

	}

	/**
	 * @param canal
	 *            int
	 * @param ims
	 *            char
	 * @param servicioComunicaciones
	 *            java.lang.String
	 * @param hostDestino
	 *            int
	 * @param ultimaActualizacion
	 *            java.util.GregorianCalendar
	 */
	public EstadoIMS(
		int canal,
		char ims,
		java.lang.String servicioComunicaciones,
		int hostDestino,
		GregorianCalendar ultimaActualizacion) {
			
		setCanal(canal);
		setIms(ims);
		setServicioComunicaciones(servicioComunicaciones);
		setHostDestino(hostDestino);
		setUltimaActualizacion(ultimaActualizacion);
	}

	/**
	 * @return int
	 */
	public int getCanal() {
		return canal;
	}

	/**
	 * @return int
	 */
	public int getHostDestino() {
		return hostDestino;
	}

	/**
	 * @return char
	 */
	public char getIms() {
		return ims;
	}

	/**
	 * @return java.lang.String
	 */
	public java.lang.String getServicioComunicaciones() {
		return servicioComunicaciones;
	}

	/**
	 * @return java.util.Calendar
	 */
	public java.util.Calendar getUltimaActualizacion() {
		return ultimaActualizacion;
	}

	/**
	 * @param newCanal
	 *            int
	 */
	public void setCanal(int newCanal) {
		canal = newCanal;
	}

	/**
	 * @param newHostDestino
	 *            int
	 */
	public void setHostDestino(int newHostDestino) {
		hostDestino = newHostDestino;
	}

	/**
	 * @param newIms
	 *            char
	 */
	public void setIms(char newIms) {
		ims = newIms;
	}

	/**
	 * @param newServicioComunicaciones
	 *            java.lang.String
	 */
	public void setServicioComunicaciones(java.lang.String newServicioComunicaciones) {
		servicioComunicaciones = newServicioComunicaciones;
	}

	/**
	 * @param newUltimaActualizacion
	 *            java.util.Calendar
	 */
	public void setUltimaActualizacion(java.util.Calendar newUltimaActualizacion) {
		ultimaActualizacion = newUltimaActualizacion;
	}

	/**
	 * @return java.lang.String
	 */
	public java.lang.String toString() {
		return new StringBuffer("Canal: ").append(getCanal()).
			append(", IMS: ").append(getIms()).
			append(", Host destino: ").append(getHostDestino()).
			append(", Servicio Comunicaciones: ").append(getServicioComunicaciones()).
			append(", Fecha modificación: ").append(getUltimaActualizacion().getTime()).toString();
	}
}
