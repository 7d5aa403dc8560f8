/*
 * Presentation operation with no behaviour of its own: each of its four constructors passes its
 * arguments unchanged to the matching OperacionPresentacion constructor.
 */
package com.meltenix.ii.sf.operacion;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;

import java.io.IOException;

/**
 * Operacion de presentacion de gestion: la pareja OperacionPresentacion de OmGestion.
 */
public class OpGestion extends OperacionPresentacion {

    public OpGestion() {
        super();
    }

    public OpGestion(String anOperationName) throws IOException {
        super(anOperationName);
    }

    public OpGestion(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException {
        super(anOperationName, aParentContext);
    }

    /**
     * The parent context is given by name here; resolving it, and any resulting exception, is left
     * to the superclass constructor.
     */
    public OpGestion(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException {
        super(anOperationName, aParentContext);
    }
}
