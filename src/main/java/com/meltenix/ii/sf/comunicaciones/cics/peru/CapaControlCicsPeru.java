package com.meltenix.ii.sf.comunicaciones.cics.peru;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.cics.CapaControlCics;

/**
 * Esta Clase extiende a CapaControlCics para el tratamiento de las excepciones del CICS en Perú.
 */
public class CapaControlCicsPeru extends CapaControlCics {

	/** Trata la excepción lanzada por la Capa de Negocio o servicios de Comunicaciones.
    * @param <code>aBbvaARQExc</code> con: la excepción.
    * @exception BbvaARQException si el código de la excepción está entre "0101" y "5000".
    * @return false si la excepción no se relanza.
   */
   protected boolean tratarExcepcion(BbvaARQException aBbvaARQExc) throws BbvaARQException {
     //Perú - Las excepciones del cics con código entre 0101 y 5000 se relanzan
      String codigo = aBbvaARQExc.getCodigo();
      // The range check is a lexicographic String comparison, so it holds only for four-digit
      // codes; "0101" and "5000" themselves are rethrown, and a null code throws
      // NullPointerException.
      if ((codigo.compareTo("0101")>=0) && (codigo.compareTo("5000")<=0)) {
         throw aBbvaARQExc;
      }
     // Returning false tells the caller the exception was not rethrown here.
     return false;
   }
}
