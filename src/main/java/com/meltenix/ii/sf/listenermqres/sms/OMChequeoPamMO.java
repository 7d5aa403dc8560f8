/*
 * Answers a check request by copying the origin mobile number from the input record into the
 * destination mobile of the output record and setting a fixed OK message, working in the context
 * inherited from OMTransaccionSimple. The four constructors only pass their arguments to the
 * superclass, so execute holds all of the behaviour.
 */
package com.meltenix.ii.sf.listenermqres.sms;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.operacion.OMTransaccionSimple;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;

import java.io.IOException;

public class OMChequeoPamMO extends OMTransaccionSimple {

  /**
   * (Constructor por defecto)
   */
  public OMChequeoPamMO() {
    super();
  }

  /**
   * (Constructor que hereda de OMTransaccionSimple)
   */
  public OMChequeoPamMO(String anOperationName)
      throws IOException {
    super(anOperationName);
  }

  /**
   * (Constructor que hereda de OMTransaccionSimple)
   */
  public OMChequeoPamMO(String anOperationName, Context aParentContext)
      throws IOException, DSEInvalidRequestException {
    super(anOperationName, aParentContext);
  }

  /**
   * (Constructor que hereda de OMTransaccionSimple)
   */
  public OMChequeoPamMO(String anOperationName, String aParentContext)
      throws IOException, DSEObjectNotFoundException,
      DSEInvalidRequestException {
    super(anOperationName, aParentContext);
  }

  /* (sin Javadoc)
   * @see com.meltenix.ii.sf.operacion.OperacionMulticanal#execute()
   */
  public void execute() throws BbvaException {
    Context contexto = getContext();
    try {
      // The input value is cast to String, so a missing field or a value of another type throws
      // here and lands in the catch below.
      contexto.setValueAt("Salida_Chequeo_MO.MovilDestino", (String) contexto.getValueAt("Entrada_Chequeo_MO.MovilOrigen"));
      contexto.setValueAt("Salida_Chequeo_MO.Mensaje", "Cliente BBVA1 OK");
    } catch (Exception e) {
      // Every failure is reported as the same BbvaException code 0202, and the original cause is
      // not kept.
      throw new BbvaException("0202");
    }
  }
}
