package com.meltenix.ii.sf.guc.altaMensajes;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;

import java.io.IOException;

/** 
 * Modulo de Operacion
 */
public class OmIniAltaMensajesGucEsb extends OperacionMulticanal {
/**
 * Kept fixed so serialized instances of this operation stay compatible across rebuilds.
 */
private static final long serialVersionUID = -3948757396556170468L;

/**
 * No-argument constructor, leaving the name and context to be set by the framework afterwards.
 */
public OmIniAltaMensajesGucEsb() {
    
}

/**
 * Crea la operacion con el nombre dado.
 * @param anOperationName java.lang.String
 */
public OmIniAltaMensajesGucEsb(String anOperationName) throws IOException {
    // All naming and context setup is done by OperacionMulticanal.
    super(anOperationName);
}

/**
 * Crea la operacion con el nombre y el contexto padre dados.
 * @param anOperationName java.lang.String
 */
public OmIniAltaMensajesGucEsb(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException {
    super(anOperationName,aParentContext);
}

/**
 * Crea la operacion con el nombre y el nombre del contexto padre dados.
 * @param anOperationName java.lang.String
 */
public OmIniAltaMensajesGucEsb(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException {
    super(anOperationName,aParentContext);
}

/**
 * Este metodo es el programa del modulo de operacion.
 * @exception BbvaException
 */
public void execute() throws BbvaException {
	
}
}
