package com.meltenix.ii.sf.base;

import java.util.Hashtable;

/**
 * <b>Titulo:</b>CacheDatosTemporales.java<br>
 * <br><pre>
 * Cache de datos temporales: guarda cada dato (String) en un DatoTemporal bajo su clave.
 * La caducidad la decide quien recupera el dato (DatoTemporal.estaCaducado o su edad).
 * </pre>
*/
public class CacheDatosTemporales {

    /**
     * Hashtable synchronizes each call, so several threads can insert and read at once; a null key
     * or value makes put throw NullPointerException.
     */
    protected Hashtable datos = new Hashtable();

/**
 * Inserta o sustituye el dato de una clave.
 * @param clave clave del dato.
 * @param dato String que se guarda.
 * @param vida milisegundos que se guardar&aacute; el dato.
*/
public void insertar( String clave, String dato, long vida ) {

    // Any earlier entry under the same key is replaced. Nothing here removes expired entries, so
    // they stay until overwritten.
    datos.put( clave, new DatoTemporal( dato, vida ) );
}

/**
 * Devuelve el DatoTemporal de una clave, o null si no existe.
*/
public DatoTemporal recuperar( String clave ) {

    return (DatoTemporal) datos.get( clave );
}

}
