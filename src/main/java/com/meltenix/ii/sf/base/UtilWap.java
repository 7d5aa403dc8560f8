package com.meltenix.ii.sf.base;

import javax.servlet.http.HttpServletResponse;

public class UtilWap {

	/**
	 * Encodes the URL for the session, then doubles every "$" outside the query string and moves
	 * the query string to the end.
	 */
	public static String encodeURL (HttpServletResponse response, String url)
	{
		
		String entrada = response.encodeURL(url);
		String duplicada = "";
		String temp = "";
		String entradaSinParam = ""; 
		
		int posInicio = 0; 
		int posParam = entrada.indexOf("?",posInicio);
		
		// With a "?" but no "$", posFinal is -1 and substring throws. The query string is taken to
		// run up to the first "$".
		int posFinal = entrada.indexOf("$", posInicio);
	
		
		if (posParam != -1)
		{
			temp = entrada.substring(posParam, posFinal);
			entradaSinParam = entrada.substring(posInicio,posParam);
			entradaSinParam = entradaSinParam + entrada.substring(posFinal, entrada.length());		
		} else {
			entradaSinParam = entrada;
		}	
		
		
		// Duplica cada '$' fuera de los parámetros, que se añaden al final
		posFinal = entradaSinParam.indexOf("$", posInicio);
		while (posFinal != -1)
		{
			duplicada = duplicada + entradaSinParam.substring(posInicio, posFinal+1);
			duplicada = duplicada + "$";
			posInicio = posFinal +1;
			posFinal = entradaSinParam.indexOf("$", posInicio);
		} 
		duplicada = duplicada + entradaSinParam.substring(posInicio, entradaSinParam.length());
		duplicada = duplicada + temp;
		return duplicada;
	}
}
