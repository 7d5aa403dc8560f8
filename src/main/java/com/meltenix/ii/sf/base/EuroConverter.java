package com.meltenix.ii.sf.base;

/**
 * <b>Titulo:</b>EuroConverter.java
 * <br><b>Descripcion:&nbsp;&nbsp;&nbsp;</b>M&eacute;todos para convertir entre euros y pesetas
*/
public class EuroConverter {
	
	/**
	 * Public and not final, so the rate shared by every caller can be changed at run time.
	 * Example: aEuros(166.386) = 1.0.
	 */
	public static double CAMBIO = 166.386;
	/**
	 * Constructor por defecto.
	*/
	public EuroConverter(){
		super();
	}  // fin constructor    

	/**
	 * Pesetas a euros.
	 * @return el resultado de aplicar el cambio.
	*/
	public static double aEuros(double valor){	
		return valor/CAMBIO;
	}

	/**
	 * Euros a pesetas.
	 * @return el resultado de aplicar el cambio.
	*/
	public static Double aPesetas(Double valor){
		// A null valor throws NullPointerException.
		return new Double(valor.doubleValue()*CAMBIO);
	}
}
