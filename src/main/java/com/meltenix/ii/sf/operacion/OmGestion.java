/*
 * Builds the framework's architecture and business exceptions from string codes. The tipo comes
 * from characters 3–4 of the code and, when no subtipo is given, the subtipo comes from characters
 * 6–8. policy turns a negative result into an ARQ05 code and passes it through the same
 * derivation. ManejarExcepcion classifies an existing exception through
 * BbvaARQException.tipificarExcepcion and records the originating operation on it.
 */
package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaNGException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;

import java.io.IOException;

public class OmGestion extends OperacionMulticanal {

    public OmGestion() {
        super();
    }

    public OmGestion(String anOperationName) throws IOException {
        super(anOperationName);
    }

    public OmGestion(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException {
        super(anOperationName, aParentContext);
    }

    public OmGestion(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException {
        super(anOperationName, aParentContext);
    }


    /**
     * Codes need at least 9 characters when subtipo is empty and at least 5 otherwise, or
     * substring throws StringIndexOutOfBoundsException. subtipo must not be null, since equals is
     * called on it.
     */
    public BbvaARQException construirARQE(String codigo, Exception e, String subtipo) {
        BbvaARQException BArq = null;
        String tipo = null;

        if (subtipo.equals("")) {
            subtipo = codigo.substring(6, 9);
        }
        tipo = codigo.substring(3, 5);

        BArq = new BbvaARQException(codigo, tipo, subtipo, e);

        return BArq;

    }

    public BbvaARQException construirARQE(String codigo, String subtipo) {
        BbvaARQException BArq = null;
        String tipo = null;

        if (subtipo.equals("")) {
            subtipo = codigo.substring(6, 9);
        }
        tipo = codigo.substring(3, 5);

        BArq = new BbvaARQException(codigo, tipo, subtipo);

        return BArq;

    }

    /**
     * Uses the same derivation as construirARQE, but BbvaNGException takes tipo and subtipo before
     * the code, unlike BbvaARQException.
     */
    public BbvaNGException construirNGE(String codigo, Exception e, String subtipo) {
        BbvaNGException BNge = null;
        String tipo = null;
        tipo = codigo.substring(3, 5);
        if (subtipo.equals("")) {
            subtipo = codigo.substring(6, 9);
        }
        BNge = new BbvaNGException(tipo, subtipo, codigo, e);


        return BNge;

    }

    public BbvaARQException ManejarExcepcion(int tipo, Exception excepcion, BbvaOperacion origen, String codigo, String subtipo) throws Exception {
        BbvaARQException BARQ = null;
        BARQ = BbvaARQException.tipificarExcepcion(codigo, excepcion);
        BARQ.setOrigen(origen);
        return BARQ;
    }

    public BbvaARQException policy(int res) {
        String codigo = "ARQ05";
        // El resultado negativo se convierte en el sufijo numerico del codigo de error
        int resul1 = res * -10;
        // For res = -5, resul1 is 50 and the code is ARQ0500050, giving tipo 05 and subtipo 005.
        // For res = -12, resul1 is 120 and the code is ARQ0500120, giving subtipo 012.
        if (resul1 < 100) {
            codigo = codigo + "000" + resul1;
        } else {
            codigo = codigo + "00" + resul1;
        }
        return construirARQE(codigo, "");
    }
}
