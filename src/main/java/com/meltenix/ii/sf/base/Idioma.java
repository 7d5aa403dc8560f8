package com.meltenix.ii.sf.base;

import java.util.Hashtable;

/**
 * <b>Title:</b>-Idioma.java <br>
 * <b> Description:</b> Convierte entre los c&oacute;digos num&eacute;ricos de idioma y sus literales.<br>
*/
public class Idioma {
	/**Hashtable que almacenar&aacute; la traducci&oacute;n de idiomas*/
	private static Hashtable tabla = null;
	/**
	 * Devuelve el n&uacute;mero del c&oacute;digo de idioma que se le pasa en un String con el n&uacute;mero.
	 *
	 * <b>Pre:</b><br>
	 * <b>Post:</b><br>
	 * 
	 * @param String. Literal con el c&oacute;digo del idioma
	 * @return El n&uacute;mero correspondiente al c&oacute;digo del idioma que se le ha pasado como par&aacute;metro.
	*/
	public static int getCodigoIdioma(String litIdioma){
		
		// Unknown literals default to 1. The match ignores case and includes the leading
		// underscore. A null literal throws NullPointerException. Code 18 is never returned.
		int iIdioma = 1;
		if(litIdioma.equalsIgnoreCase("_CAS")){
			iIdioma = 1;
		} else if(litIdioma.equalsIgnoreCase("_CAT")){
			iIdioma = 2;
		} else if(litIdioma.equalsIgnoreCase("_EUS")){
			iIdioma = 3;
		} else if(litIdioma.equalsIgnoreCase("_GAL")){
			iIdioma = 4;
		} else if(litIdioma.equalsIgnoreCase("_ING")){
			iIdioma = 5;
		} else if(litIdioma.equalsIgnoreCase("_FRA")){
			iIdioma = 6;
		} else if(litIdioma.equalsIgnoreCase("_ALE")){
			iIdioma = 7;
		} else if(litIdioma.equalsIgnoreCase("_VAL")){
			iIdioma = 8;
		} else if(litIdioma.equalsIgnoreCase("_POR")){
			iIdioma = 9;
		} else if(litIdioma.equalsIgnoreCase("_MEX")){
			iIdioma = 10;
		} else if(litIdioma.equalsIgnoreCase("_ARG")){
			iIdioma = 11;
		} else if(litIdioma.equalsIgnoreCase("_VEN")){
			iIdioma = 12;
		} else if(litIdioma.equalsIgnoreCase("_PER")){
			iIdioma = 13;
		} else if(litIdioma.equalsIgnoreCase("_PUE")){
			iIdioma = 14;
		} else if(litIdioma.equalsIgnoreCase("_VEN")){
			iIdioma = 15;
		} else if(litIdioma.equalsIgnoreCase("_CHI")){
			iIdioma = 16;
		}  else if(litIdioma.equalsIgnoreCase("_BRA")){
			iIdioma = 17;
		} else if(litIdioma.equalsIgnoreCase("_ITA")){
			iIdioma = 19;
		}
		
		return iIdioma;
	}

	/**
	 * Devuelve el literal del c&oacute;digo de idioma que se le pasa.
	 *
	 * <b>Pre:</b><br>
	 * <b>Post:</b><br>
	 * 
	 * @param String : Codigo que entra en el contexto
	 * @return El literal de idioma correspondiente.
	*/
	public static String getLiteral(String codigo){
		// Keys are numeric strings, and the literal comes back without the underscore. Both "0"
		// and "1" map to "CAS". Unknown codes give null.
		return (String)getTabla().get(codigo);
	}

	/**
	 * Obtiene el valor de la variable tabla. Es decir la tabla de idiomas
	 * 
	 * <b>Pre:</b><br>
	 * <b>Post:</b><br>
	 * 
	 * @return La tabla de idiomas, inicializ&aacute;ndola si hace falta
	 *
	 * @see com.meltenix.ii.sf.base.Idioma#tabla
	 *
	*/

	public static Hashtable getTabla() {
		// Lazy initialisation with no synchronisation.
		if( tabla == null )
			 inicializarTabla();
		return tabla;
	}  

	/**
	 * Introduce en la tabla de idiomas las traducciones para cada identificador
	 * 
	 * <b>Pre:</b><br>
	 * <b>Post:</b><br>
	 * 
	 *
	 * @see com.meltenix.ii.sf.base.Idioma#tabla
	 *
	*/
	public static void inicializarTabla() {
		// The new table is set before it is filled, so getTabla returns it and does not recurse.
		setTabla(new Hashtable());

		getTabla().put("0","CAS");
		getTabla().put("1","CAS");
		getTabla().put("2","CAT");
		getTabla().put("3","EUS");
		getTabla().put("4","GAL");
		getTabla().put("5","ING");
		getTabla().put("6","FRA");
		getTabla().put("7","ALE");
		getTabla().put("8","VAL");
		getTabla().put("9","POR");
		getTabla().put("10","MEX");
		getTabla().put("11","ARG");
		getTabla().put("12","VEN");
		getTabla().put("13","PER");
		getTabla().put("14","PUE");
		getTabla().put("15","VEN");
		getTabla().put("16","CHI");
		getTabla().put("17","BRA");
		getTabla().put("19","ITA");
	}
	
	/**
	 * Establece el valor de la variable tabla. Es decir la tabla de idiomas
	 * 
	 * <b>Pre:</b><br>
	 * <b>Post:</b><br>
	 * 
	 * @param (Hashtable): tabla con los identificadores de idioma y sus traducciones
	 *
	 * @see com.meltenix.ii.sf.base.Idioma#tabla
	 *
	*/
	public static void setTabla(Hashtable newTabla) 	{
		tabla = newTabla;
	}
}
