package com.meltenix.ii.sf.utilidades;

import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.util.Enumeration;

public class ValidarAsuntosForm1 {

/**
 * verificar()
 *
 * Metodo para verificar si estan los codigos de asunto en la lista de asuntos
 * Se pasa un objeto IndexedCollection para que sea mas generico. Y se compara el valor s_clave_asunto
 * con el pasado
 *
 */
  public boolean verificar(String asunto, IndexedCollection icListaAsuntos) {
    boolean bEncontrado = false;
    Enumeration en;

    try {
      // The search stops at the first match, and a null list or an entry that is not a
      // KeyedCollection falls into the catch and returns false.
      for(en = icListaAsuntos.getEnumeration(); en.hasMoreElements() && (bEncontrado == false); ){
        KeyedCollection kcAsunto = (KeyedCollection)en.nextElement();
        // s_clave_asunto must hold a String, otherwise the cast fails and the search ends with
        // false.
        bEncontrado = ((String)(kcAsunto.getValueAt("s_clave_asunto"))).equals(asunto);
      }
    }
    catch (Exception e) {
       Trace.trace((short)64,
                   "",
                   new StringBuffer("Error en verificar() de la clase ComprobarAsuntos ").append(e.toString()).toString());
    }

    return bEncontrado;
  }




}
