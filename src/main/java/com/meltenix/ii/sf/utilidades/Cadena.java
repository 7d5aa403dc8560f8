package com.meltenix.ii.sf.utilidades;

import java.util.Vector;

/**
 * Clase con metodos para el manejo de cadenas
 */

public class Cadena {

/** Método sobrecargado de split (Con char), sin implementar
 *
 * @param char separador Separador de subcadenas dentro de una cadena
 * @return Vector, siempre null
 */
public static Vector substrings(char separador) {
	// Always returns null.
	return null;
}


/** Método sobrecargado de split (Con String)
 *
 * @param String lineRecord Cadena que queremos separar en subcadenas
 * @param Char separador Separador de subcadenas dentro de una cadena
 * @return Vector, llenado de sub-cadenas
 */
public static Vector substrings(String lineRecord, int separador) {
	// Splits on every occurrence of separador and keeps empty pieces. Example: "a,,b" with ','
	// gives [a, "", b], and "" gives [""]. Always returns at least one element.
	Vector v=new Vector();
	int i,j;
	j=0;
	for(i=lineRecord.indexOf(separador);i > -1; i=lineRecord.indexOf(separador,j)) {
		v.addElement((lineRecord.substring(j,i)));
		j=i+1;
	}
	v.addElement(lineRecord.substring(j,lineRecord.length()));
	return v;
}

}
