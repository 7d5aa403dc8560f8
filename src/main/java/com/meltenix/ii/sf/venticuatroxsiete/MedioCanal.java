/*
 * Holds the state of one channel/medium pair together with the time that state changed;
 * ListenerCliente builds these from MedioCanal events. getId gives the pair's key, for example
 * canal 2 and medio 1 give "2_1".
 */
package com.meltenix.ii.sf.venticuatroxsiete;

import java.util.Date;

public class MedioCanal {

	protected int canal;
	protected int medio;
	protected int estado;

	protected Date fechaCambioEstado;

	/**
	 * State codes recognised by toString; any other code prints nothing after "Estado: ".
	 */
	public static final int ONLINE1 = 3;
	public static final int OFFLINE1 = 1;
	public static final int ONLINE2 = 7;
	public static final int OFFLINE2 = 5;
	public static final int INACTIVO = 0;


	/**
	 * Defaults estado to ONLINE1 (3) and leaves the change date null.
	 */
	public MedioCanal(int canal, int medio) {
		super();
		setMedio(medio);
		setCanal(canal);
		setEstado(ONLINE1);
	}


	/**
	 * Replaces the ONLINE1 default with the given estado and records the change date.
	 */
	public MedioCanal(int canal, int medio, int estado, Date fechaModificacionEstado) {
		this(canal, medio);
		setEstado(estado);
		setFechaCambioEstado(fechaModificacionEstado);
	}


	public int getCanal() {

		return canal;
	}


	public int getEstado() {
		return estado;
	}


	public Date getFechaCambioEstado() {

		return fechaCambioEstado;
	}


	public String getId() {
		return getId(canal, medio);
	}


	public static String getId(int canal, int medio) {
		return "" + canal + "_" + medio;
	}


	public int getMedio() {
		return medio;
	}


	protected void setCanal(int newCanal) {
		canal = newCanal;
	}


	public void setEstado(int newEstado) {
		estado = newEstado;
	}


	protected void setFechaCambioEstado(Date newFechaCambioEstado) {
		fechaCambioEstado = newFechaCambioEstado;
	}


	protected void setMedio(int newMedio) {
		medio = newMedio;
	}


	public String toString() {
		StringBuffer sB = null;

		sB = new StringBuffer("Canal: " + getCanal() + ", Medio: " + getMedio() + ", Estado: ");

		switch (getEstado()) {
			case ONLINE1:
				sB.append("online1");
				break;

			case ONLINE2:
				sB.append("online2");
				break;

			case OFFLINE1:
				sB.append("offline1");
				break;

			case OFFLINE2:
				sB.append("offline2");
				break;

			case INACTIVO:
				sB.append("inactivo");
				break;
		}

		sB.append(", Fecha modificación estado: " + getFechaCambioEstado());

		return sB.toString();
	}
}
