package com.meltenix.ii.sf.comunicaciones.ssl;

/**
 * clase para extraer el codigo de respuesta de la trama de salida
 * para Loterias.
 */
public class CodigoRespuestaLoterias implements ResolverCodigoRespuesta {

	/**
	 * The check ignores case. The code is the two characters starting two positions after the
	 * first '=', e.g. <MENSAJE_LAE_SEB cod="05" gives "05". Any other frame gives an empty string.
	 */
	public String getCodigoRespuesta(String datos){
		
		String codigoRespuesta = "";
		
		if (datos.toLowerCase().trim().indexOf("<mensaje_lae_seb")!= -1){
			codigoRespuesta = datos.substring(datos.indexOf("=")+2,datos.indexOf("=")+4);
		}
		return codigoRespuesta;		
	}

}
