package com.meltenix.ii.sf.base;

/**
 * <b>Title:</b>-FactorConversion.java <br>
*/
public interface FactorConversion {
	/**
	 * Devuelve el valor del factor de conversion. Cuando el valor devuelto por
	 * el factor es igual al pasado en el par&aacute;metro fromContext retorna
	 * ese valor sin modificaciones.
	 * 
	 * @param unidadBase Unidad base con la que trabajar&aacute; el factor
	 * @param fromContext Cadena que con la que se informar&aacute; al m&eacute;todo de la
	 * building en la que se estar&aacute; trabajando.
	 * @param toContext Cadena que indica el context en el que se encuentra el Bussiness Mehtod
	 * que llama.
	 * @return String con el valor del factor de conversion que se aplicar&aacute; al m&eacute;todo.
	*/
	public String getFactorConversion(String unidadBase, String fromContext, String toContext);
}
