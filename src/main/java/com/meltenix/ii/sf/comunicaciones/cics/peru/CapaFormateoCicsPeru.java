/*
 * Checks the reception header fields held in the context before the body is unformatted. It copies
 * the operation number to a context key. If the header has an error code, it stores and logs the
 * code and text, then throws an exception whose code comes from a fixed table of host codes. Only
 * with no error code does it read the output type and append it to the reception data format name.
 * The input string is returned untouched, and failures to read or write context fields become an
 * exception with code 0205.
 */
package com.meltenix.ii.sf.comunicaciones.cics.peru;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.cics.CapaFormateoCics;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;

/**
 * Declares no fields of its own; the context, the transaction id and both format names used by
 * preDesformatearDatos are reached through inherited getters and setters.
 */
public class CapaFormateoCicsPeru extends CapaFormateoCics {

  /**
   * 
   * Procesa la cabecera de recepción antes del desformateo: guarda el número
   * de operación en el contexto, convierte los códigos de error del host en
   * una BbvaARQException y ajusta el formato de datos de recepción según el
   * tipo de salida.
   * 
   * @param datos
   *            datos a desformatear.
   * @return los datos recibidos, sin modificar.
   * @throws BbvaARQException
   *             Si el host ha devuelto un error o no se puede acceder al
   *             contexto.
   */
  public String preDesformatearDatos(String datos)
      throws com.meltenix.ii.sf.base.BbvaARQException {

    /** El elemento concatenado para obtener los datos del contexto. */
    String elemento = null;
    /** Código de retorno. */
    String codRetorno = null;
    /** Código de error. */
    String codError = null;
    /** Descripción de error. */
    String desError = null;
    /** Tipo de datos. */
    String tipoDatos = null;
    /** Número de operación. */
    String NumeroOperacion = null;

    // The catch clauses below handle only the two DSE context exceptions raised by the context
    // reads and writes in this block, and their traces report whatever elemento holds when the
    // failure occurs.
    try {

      // Obtener el Número de Operación de la cabecera
      elemento = getNFmtCabeceraRecepecion() + ".CabAA01.NumOper";
      // Every header field is addressed as the header format name plus ".CabAA01." plus the field,
      // so with a header format named H this reads H.CabAA01.NumOper; elemento is reassigned
      // before each read so the handlers can report the path involved.
      NumeroOperacion = (String) getContexto().getValueAt(elemento);
      // The operation number is stored under s_NumeroOperacion before the error check, so it is in
      // the context even when the host reports an error and the method then throws.
      getContexto().setValueAt("s_NumeroOperacion", NumeroOperacion);

      // Obtener el Código de error de la cabecera
      elemento = getNFmtCabeceraRecepecion() + ".CabAA01.CodError";
      // A failed lookup of this field ends in the DSEObjectNotFoundException handler with code
      // 0205, not in the host error table below.
      codError = (String) getContexto().getValueAt(elemento);

      // Only an empty code counts as success; any other length, even a code of three blanks
      // (length 3), takes the error path, and every branch of that path throws.
      if (codError.length() != 0) {
        elemento = getNFmtCabeceraRecepecion() + ".CabAA01.DesTexto";
        // The description is fetched only on the error path, so on the success path desError stays
        // null.
        desError = (String) getContexto().getValueAt(elemento);
        // Code and text are put under OMComun before any exception is thrown, so code that catches
        // the exception can still read the host's own code and description from the context, while
        // the exception carries only the mapped code.
        getContexto().setValueAt("OMComun.CodigoError", codError);
        getContexto().setValueAt("OMComun.DescripcionError", desError);

        // Host errors are traced at level 4, while the context failures in the handlers below are
        // traced at level 64.
        Trace
            .trace(
                4,
                getIdTx(),
                getClass().getName()
                    + "(preDesformatearDatos):: El Núcleo Funcional ha devuelto un error: Código: "
                    + codError + ", Descripción: " + desError
                    + ", Transacción: " + getIdTx());

        // Todo código de error del host termina en una BbvaARQException; los
        // errores de integridad (S0004, S0006) se notifican con el código 0320.
        if (!codError.equals("S0006") && !codError.equals("S0004")) {

          // The chain is tested from top to bottom and the first group containing the code
          // decides, so a code added to a group below one that already lists it keeps the earlier
          // result; every branch throws, so nothing after this if runs once codError is non-empty.
          if (codError.equals("CNE0212") || codError.equals("CNE0242")) {
            // Every branch builds the exception with the same key ARQ1505500, group 01 and
            // transaction id; only the value passed to setCodigo differs, so that value alone
            // tells the host errors apart.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0401");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0209") || codError.equals("CNE0243")
              || codError.equals("CNE0247")) {
            // Worked case: CNE0243 fails the CNE0212/CNE0242 test above and matches this one, so
            // the thrown exception carries 0402.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0402");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0090")) {
            // Several host codes share one mapped code: CNE0090 here, and CNE0017 and CNE0520
            // further down, all yield 0555.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0555");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0078")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0556");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0073")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0750");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0077") || codError.equals("CNE0078")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0558");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0074")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0559");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0804")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0557");
            throw aBbvaEXC;
          } else if (codError.equals("BGE0002") || codError.equals("BGE1105")
              || codError.equals("CNE0201") || codError.equals("CNE0211")
              || codError.equals("CNE0214") || codError.equals("CNE0241")
              || codError.equals("CNE0302")) {
            // Seven host codes from the BGE and CNE prefixes collapse into 0403; CNE0302, for
            // example, appears only in this group and so always surfaces as 0403.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0403");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0017")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0555");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0042")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0428");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0006") || codError.equals("CNE0010")
              || codError.equals("CNE0012")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0544");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0206") || codError.equals("CNE0207")
              || codError.equals("CNE0208")) {
            // CNE0206, CNE0207 and CNE0208 give 0408, and CNE0251 in the next branch gives 0409.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0408");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0251")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0409");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0002") || codError.equals("CNE0513")
              || codError.equals("CNE0511") || codError.equals("CNE0512")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0412");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0005") || codError.equals("CNE0008")) {
            // 0548 is produced by three separate groups: CNE0005/CNE0008 here, CNE0200, and
            // CNE0014/CNE0003 further down.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0548");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0019")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0413");
            throw aBbvaEXC;
          } else if (codError.equals("BGE0510")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0510");
            throw aBbvaEXC;
          } else if (codError.equals("BGE0502") || codError.equals("BGE2060")
              || codError.equals("BGE0513")) {
            // 1503 is the result of three groups: BGE0502/BGE2060/BGE0513 here, CNE0040/CNE0041
            // below, and BGE0503/BLE0209 much later.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("1503");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0552") || codError.equals("CNE0551")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0546");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0557") || codError.equals("CNE0558")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0547");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0040") || codError.equals("CNE0041")
              || codError.equals("CNE0042")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("1503");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0010")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0428");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0554")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0550");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0507")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0551");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0508")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0552");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0509")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0553");
            throw aBbvaEXC;
          } else if (codError.equals("CNE1000")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0554");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0520")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0555");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0200")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0548");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0009")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0549");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0014") || codError.equals("CNE0003")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0548");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0205")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0543");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0008") || codError.equals("CNE0011")
              || codError.equals("CNE0012") || codError.equals("CNE0013")
              || codError.equals("CNE0018") || codError.equals("CNE0022")
              || codError.equals("CNE0023") || codError.equals("CNE0030")
              || codError.equals("CNE0244") || codError.equals("CNE0246")
              || codError.equals("CNE0298") || codError.equals("CNE0299")
              || codError.equals("CNE0303") || codError.equals("CNE0304")
              || codError.equals("CNE0305") || codError.equals("CNE0516")
              || codError.equals("CNE0550") || codError.equals("CNE0556")
              || codError.equals("CNE0600") || codError.equals("CNE9997")
              || codError.equals("CNE9998") || codError.equals("CNE9999")
              || codError.equals("BGE0040") || codError.equals("BGE0707")
              || codError.equals("BGE9004")) {
            // The largest CNE group maps to 0420; CNE9999, which is in no earlier list, reaches
            // this branch only after every test above has failed.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0420");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0506")) {
            // CNE0505, CNE0506, CNE0510 and CNE0514 land in the 03xx range (0318, 0319, 0323 and
            // 0327) rather than in 05xx.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0319");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0510")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0323");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0306")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0520");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0015") || codError.equals("CNE0150")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0423");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0033") || codError.equals("CNE0301")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0424");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0034")) {
            // CNE0034 and CNE0205 are separate branches that give the same code, 0543.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0543");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0213") || codError.equals("CNE0215")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0425");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0001")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0427");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0505")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0318");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0514")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0327");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0401")) {
            // From CNE0401 to CNE0409 the last digit carries over into the result: CNE0404 maps to
            // 0504 and CNE0409 to 0509.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0501");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0402")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0502");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0403")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0503");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0404")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0504");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0405")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0505");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0406")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0506");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0407")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0507");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0408")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0508");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0409")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0509");
            throw aBbvaEXC;
          } else if (codError.equals("BGE0515")) {
            // BGE0515 and BGE1320 are separate branches but both give 0515.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0515");
            throw aBbvaEXC;
          } else if (codError.equals("BGE1320")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0515");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0752")) {
            // Most CNE07xx codes keep their number, as CNE0752 becomes 0752; the pairs and triples
            // below fold into their lowest member, so CNE0776 joins CNE0754 as 0754 and CNE0766
            // joins CNE0757 as 0757.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0752");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0753")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0753");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0754") || codError.equals("CNE0776")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0754");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0756")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0756");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0757") || codError.equals("CNE0765")
              || codError.equals("CNE0766")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0757");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0760") || codError.equals("CNE0761")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0760");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0767") || codError.equals("CNE0768")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0767");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0771")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0771");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0750") || codError.equals("CNE0751")
              || codError.equals("CNE0755") || codError.equals("CNE0758")
              || codError.equals("CNE0759") || codError.equals("CNE0762")
              || codError.equals("CNE0763") || codError.equals("CNE0764")
              || codError.equals("CNE0769") || codError.equals("CNE0770")
              || codError.equals("CNE0772") || codError.equals("CNE0773")
              || codError.equals("CNE0774") || codError.equals("CNE0775")
              || codError.equals("CNE0777") || codError.equals("CNE0778")
              || codError.equals("CNE0779")) {
            // The remaining CNE07xx codes share 0750, the same value CNE0073 gets much earlier;
            // CNE0779 is one code that ends here.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0750");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0025")) {
            // CNE0025 yields 0430, the same code as the unmatched fallback, so the exception alone
            // does not tell it apart from a code that is in no list.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0430");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0026")) {
            // CNE0026 to CNE0029 map to 0525, 0527, 0528 and 0529.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0525");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0027")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0527");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0028")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0528");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0029")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0529");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0601")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0530");
            throw aBbvaEXC;
          } else if (codError.equals("REE0880")) {
            // REE0880 through REE0999 take consecutive codes 0531 to 0542 in listing order;
            // REE0885 and REE0888 are in no list, so they fall through to the 0430 fallback.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0531");
            throw aBbvaEXC;
          } else if (codError.equals("REE0881")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0532");
            throw aBbvaEXC;
          } else if (codError.equals("REE0882")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0533");
            throw aBbvaEXC;
          } else if (codError.equals("REE0883")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0534");
            throw aBbvaEXC;
          } else if (codError.equals("REE0884")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0535");
            throw aBbvaEXC;
          } else if (codError.equals("REE0886")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0536");
            throw aBbvaEXC;
          } else if (codError.equals("REE0887")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0537");
            throw aBbvaEXC;
          } else if (codError.equals("REE0889")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0538");
            throw aBbvaEXC;
          } else if (codError.equals("REE0890")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0539");
            throw aBbvaEXC;
          } else if (codError.equals("REE0997")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0540");
            throw aBbvaEXC;
          } else if (codError.equals("REE0998")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0541");
            throw aBbvaEXC;
          } else if (codError.equals("REE0999")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0542");
            throw aBbvaEXC;
          } else if (codError.equals("BGE0503") || codError.equals("BLE0209")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("1503");
            throw aBbvaEXC;
          } else if (codError.equals("BGE2068")) {
            // BGE2068 keeps its own number, 2068.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("2068");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0401")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("1401");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0216") || codError.equals("CNE0217")) {
            // CNE0216 and CNE0217 both give 0353, while CNE0218, CNE0219 and CNE0220 map to 0315,
            // 0316 and 0317.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0353");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0218")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0315");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0219")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0316");
            throw aBbvaEXC;
          } else if (codError.equals("CNE0220")) {
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0317");
            throw aBbvaEXC;
          } else if (codError.equals("BGE0000") || codError.equals("BGE0002")
              || codError.equals("BGE0007") || codError.equals("BGE0034")
              || codError.equals("BGE0040") || codError.equals("BGE0060")
              || codError.equals("BGE0064") || codError.equals("BGE0079")
              || codError.equals("BGE0225") || codError.equals("BGE0258")
              || codError.equals("BGE0262") || codError.equals("BGE0203")
              || codError.equals("BGE0500") || codError.equals("BGE0504")
              || codError.equals("BGE0506") || codError.equals("BGE0507")
              || codError.equals("BGE0517") || codError.equals("BGE0522")
              || codError.equals("BGE0601") || codError.equals("BGE0602")
              || codError.equals("BGE0662") || codError.equals("BGE0685")
              || codError.equals("BGE0707") || codError.equals("BGE0772")
              || codError.equals("BGE0810") || codError.equals("BGE0819")
              || codError.equals("BGE1104") || codError.equals("BGE1105")
              || codError.equals("BGE1319") || codError.equals("BGE1327")
              || codError.equals("BGE1500") || codError.equals("BGE2044")
              || codError.equals("BGE2045") || codError.equals("BGE9004")
              || codError.equals("BLE0010") || codError.equals("BLE0011")
              || codError.equals("BLE0012") || codError.equals("BLE0013")
              || codError.equals("BLE0014") || codError.equals("BLE0015")
              || codError.equals("BLE0016") || codError.equals("BLE0200")
              || codError.equals("BLE0202") || codError.equals("BLE0203")
              || codError.equals("BLE0204") || codError.equals("BLE0205")
              || codError.equals("BLE0206") || codError.equals("BLE0207")
              || codError.equals("BLE0208") || codError.equals("BLE0212")
              || codError.equals("BLE0213") || codError.equals("BLE0214")
              || codError.equals("BLE0215") || codError.equals("BLE0216")
              || codError.equals("BLE0217") || codError.equals("BLE0219")
              || codError.equals("BLE0220") || codError.equals("BLE0225")
              || codError.equals("BLE0226") || codError.equals("BLE0227")) {
            // This list yields 0430, as the final else does, so for a code found only here, such
            // as BLE0227, the outcome equals that of a code listed nowhere.
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0430");
            throw aBbvaEXC;
          } else {
            // Cualquier otro código de error no mapeado
            BbvaARQException aBbvaEXC = new BbvaARQException(
                "ARQ1505500", "01", getIdTx());
            aBbvaEXC.setCodigo("0430");
            throw aBbvaEXC;
          }

        } else {
          // S0004 and S0006 skip the table and yield 0320, after the code and text have already
          // been stored and traced above.
          BbvaARQException aBbvaEXC = new BbvaARQException(
              "ARQ1505500", "01", getIdTx());
          aBbvaEXC.setCodigo("0320");
          throw aBbvaEXC;
        }
      }

      // Sin código de error: obtener el tipo de datos de salida de la cabecera
      elemento = getNFmtCabeceraRecepecion() + ".CabAA01.XtiSalida";
      // Reached only when CodError is empty, since every branch of the error path throws.
      tipoDatos = (String) getContexto().getValueAt(elemento);

      // The output type becomes a suffix of the reception data format name: with a name F and type
      // 01 the new name is F-01. The new name is built from the current getter value, so any
      // suffix already there is kept and the new one is added after it.
      setNFmtDatosRecepcion(getNFmtDatosRecepcion() + "-" + tipoDatos);

      // datos is returned as received; the work is done only through the context and the format
      // name.
      return datos;

    } catch (DSEObjectNotFoundException dseONFE) {
      // elemento holds the last header path that was built, which for a failed read is the field
      // that was not found, so this trace names it.
      Trace.trace(64, getIdTx(), getClass()
          .getName()
          + "(preDesformatearDatos):: Error al obtener el elemento: '"
          + elemento
          + "' del contexto. Transacción: '"
          + getIdTx()
          + "'.");

      // codError and desError are logged as they stand; if the failure came before they were read
      // they are still null and print as null.
      Trace
          .trace(
              64,
              getIdTx(),
              getClass().getName()
                  + "(preDesformatearDatos):: El Núcleo Funcional ha devuelto un error: Código: '"
                  + codError + "\'"
                  + ". Descripción: "
                  + desError
                  + "."
                  + " Transacción: '" + getIdTx() + "'.");

      // Lanza una BbvaARQException personalizada.
      BbvaARQException aBbvaEXC = new BbvaARQException(
          "ARQ0406000\t", "04", "01", dseONFE);

      // Read failures and set failures both carry code 0205; they differ in the constructor
      // arguments (a key starting ARQ0406000 with 04/01 here, ARQ0405010 with 04/02 below), and
      // each passes the caught DSE exception to the constructor.
      aBbvaEXC.setCodigo("0205");
      throw aBbvaEXC;
    } catch (DSEInvalidArgumentException dseIAE) {
      // The message reports a failure to set an element, such as the setValueAt calls above, and
      // elemento then names the last header path read rather than the key being written.
      Trace.trace(64, getIdTx(), getClass()
          .getName()
          + "(preDesformatearDatos):: Error al establecer el elemento: '"
          + elemento
          + "' del contexto. Transacción: '"
          + getIdTx()
          + "'.");

      // The host code and text are traced here as well because the OMComun writes happen inside
      // the error branch, so a failure there leaves codError and desError already filled.
      Trace
          .trace(
              64,
              getIdTx(),
              getClass().getName()
                  + "(preDesformatearDatos):: El Núcleo Funcional ha devuelto un error: Código: '"
                  + codError + "\'"
                  + ". Descripción: "
                  + desError
                  + "."
                  + " Transacción: '" + getIdTx() + "'.");

      // Lanza una BbvaARQException personalizada.
      BbvaARQException aBbvaEXC = new BbvaARQException(
          "ARQ0405010", "04", "02", dseIAE);

      aBbvaEXC.setCodigo("0205");
      throw aBbvaEXC;
    }

  }

}
