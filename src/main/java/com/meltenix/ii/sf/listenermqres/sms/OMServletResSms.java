/*
 * Response servlet variant for SMS that overrides only the pre-execution step, rewriting the
 * session code CodOm before the operation runs: CK becomes OK, and any other value becomes MT.
 */
package com.meltenix.ii.sf.listenermqres.sms;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.listenermqres.OMServletRes;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.KeyedCollection;

public class OMServletResSms extends OMServletRes {

  /**
   * (Constructor por defecto)
   */
  public OMServletResSms() {
  }

  /**
   * (Constructor específico)
   * @param id      String
   * @param contexto  Context
   * @param mensaje   String
   */
  public OMServletResSms(String id, Context contexto, String mensaje) {
    super(id, contexto, mensaje);
  }

  /* (sin Javadoc)
   * @see com.meltenix.ii.sf.listenermqres.OMServletRes#omPreexecute(com.meltenix.ii.sf.operacion.OperacionMulticanal, com.ibm.dse.base.KeyedCollection)
   */
  public void omPreexecute(OperacionMulticanal om, KeyedCollection sesion)
      throws BbvaARQException {
    try {
      // A missing CodOm, or a null one (new String of null throws), ends in the catch, which
      // raises ARQ0001017 with code 0406.
      String codigoOM = new String( (String) sesion.getValueAt("CodOm"));
      // The comparison ignores case, so ck or Ck also map to OK.
      if (codigoOM.equalsIgnoreCase("CK")) sesion.setValueAt("CodOm", "OK");
      else sesion.setValueAt("CodOm", "MT");
    } catch (Exception e) {
      BbvaARQException bbvaArqEx =
          BbvaARQException.tipificarExcepcion("ARQ0001017", e);
      bbvaArqEx.setCodigo("0406");
      throw bbvaArqEx;
    }
  }
}
