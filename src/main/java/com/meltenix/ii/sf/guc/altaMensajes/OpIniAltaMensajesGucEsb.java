package com.meltenix.ii.sf.guc.altaMensajes;

import com.meltenix.ii.sf.operacion.OperacionPresentacion;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;

import java.io.IOException;

/** 
 * Modulo de Operacion
 */
public class OpIniAltaMensajesGucEsb extends OperacionPresentacion{
/**
 * Kept fixed so serialized instances of this operation stay compatible across rebuilds.
 */
private static final long serialVersionUID = 7224693008856321407L;

/**
 * No-argument constructor, leaving the name and context to be set by the framework afterwards.
 */
public OpIniAltaMensajesGucEsb() {
    
}
/**
 * Crea la operacion con el nombre dado.
 * @param anOperationName java.lang.String
 */
public OpIniAltaMensajesGucEsb(String anOperationName) throws IOException {
    // All naming and context setup is done by OperacionPresentacion.
    super(anOperationName);
}

/**
 * Crea la operacion con el nombre y el contexto padre dados.
 * @param anOperationName java.lang.String
 */
public OpIniAltaMensajesGucEsb(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException {
    super(anOperationName,aParentContext);
}

/**
 * Crea la operacion con el nombre y el nombre del contexto padre dados.
 * @param anOperationName java.lang.String
 */
public OpIniAltaMensajesGucEsb(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException {
    super(anOperationName,aParentContext);
}

/**
 * Metodo invocado desde el programa de presentacion ejecutado por la jsp.
 */
public void ejecuta() {
    
}

}
