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
		
		// The query string is taken to run from the "?" up to the next "$", or to the end if there
		// is none.
		int posFinal = (posParam != -1) ? entrada.indexOf("$", posParam) : -1;
		if (posFinal == -1) posFinal = entrada.length();
	
		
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
