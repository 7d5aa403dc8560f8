package com.meltenix.ii.sf.servicios.guc.beans;

import java.util.Date;

/**
 * Request made of one header and one detail; both stay null unless set or built by the flag
 * constructor.
 */
public class PeticionAltaMensajes {
	private  Detalle detalle;

	private  Cabecera cabecera;

	public PeticionAltaMensajes() {

	}

	/**
	 * With true, fills both parts with fixed sample values and the current time; with false both
	 * stay null.
	 */
	public PeticionAltaMensajes(boolean dummy) {
		if (dummy) {
			cabecera = new Cabecera ("1","2","3","4","5","6","7","8","9","10","11",
															 "12","13", new Date());
			detalle = new Detalle ("1", new Date(), new Date(),"A","5","simp","7","8","9","10");
		}
		
	}
	/**
	 * @return Returns the cabecera.
	 */
	public Cabecera getCabecera() {
		return cabecera;
	}
	/**
	 * @return Returns the detalle.
	 */
	public Detalle getDetalle() {
		return detalle;
	}

	/**
	 * @param cabecera The cabecera to set.
	 */
	public void setCabecera(Cabecera cabecera) {
		this.cabecera = cabecera;
	}
	/**
	 * @param detalle The detalle to set.
	 */
	public void setDetalle(Detalle detalle) {
		this.detalle = detalle;
	}
}
