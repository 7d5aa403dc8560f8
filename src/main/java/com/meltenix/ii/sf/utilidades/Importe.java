package com.meltenix.ii.sf.utilidades;

import com.meltenix.ii.sf.base.BbvaNetSettings;

/**
 * Esta clase es la encargada de cambiar las caracteristicas
 * alfanuméricas de un número determinado.
 * Los metodos disponibles van a ser:
 *    - arreglarImporte
 */

public class Importe{
  
  /**
   * Este metodo cambia un importe que viene en un determinado
   * formato para convertirlo en un formato con el que trabaja
   * la CIT.
   *
   * @param strImporteOrigen el importe con un formato especifico
   * @return String el string con el importe deseado.
   */

	public static String arreglarImporte(String strImporteOrigen)
	{
		// The loop runs at least once because posicion starts at 0; it ends only when no dots
		// remain, and strImporteSalida is set only on that last pass.
		int    posicion = -0;
		String antes = null;
		String despues = null;
		String strAux = null;
		String strImporteSalida = null;

    while(posicion != -1){
  		// Every dot is taken as a thousands separator and removed, e.g. "1.234.567,89" becomes
  		// "1234567,89".
  		posicion = strImporteOrigen.indexOf(".");
  		if (posicion != -1) {
    		antes = strImporteOrigen.substring(0,posicion);
    		despues = strImporteOrigen.substring(posicion+1);
    		strImporteOrigen = antes + despues;
      } else {
        // The comma becomes the decimal point, so "1234567,89" becomes "1234567.89"; only the
        // first comma is expected to be meaningful.
        strImporteSalida = strImporteOrigen.replace(',', '.');
      }
    }

    return strImporteSalida;
  }
    
  /**
   * Este metodo cambia los euros a pesetas
   *
   * @param unValor el importe que se quiere cambiar
   * @return double el importe pasado a pesetas.
   */

  public double eurosAPesetas(double unValor){
    // The result is rounded to a whole number of pesetas, e.g. 10.50 at a rate of 166.386 gives
    // 1747.053, returned as 1747.0.
    return Math.round(unValor * BbvaNetSettings.getCambioEuro()); 
  }
  
  /**
   * Este metodo cambia las pesetas a euros
   *
   * @param unValor el importe que se quiere cambiar
   * @return double el importe pasado a euros.
   */

  public double pesetasAEuros(double unValor){
    // No rounding here, so the result keeps every decimal of the division.
    return unValor / BbvaNetSettings.getCambioEuro();
  }

}
