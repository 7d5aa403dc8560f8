package com.meltenix.ii.sf.base;

public class BbvaNetSettings {
	/** Indica el modo en el que se debe realizar la comunicación Servlet-Máster. */
	public static int modoComunicaciones = 0;

	/** Conversion de euros a pesetas */
	public static double getCambioEuro() {
		// Fixed rate: 1 euro = 166.386 pesetas.
		return 166.386;
	}

	public static int getModoComunicaciones() {
		return modoComunicaciones;
	}

	public static void setModoComunicaciones(int newModoComunicaciones) {
		modoComunicaciones = newModoComunicaciones;
	}
}
