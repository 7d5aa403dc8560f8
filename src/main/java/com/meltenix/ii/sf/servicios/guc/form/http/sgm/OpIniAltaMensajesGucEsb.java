/*
 * Presentation operation with no logic of its own. Its constructors forward to
 * OperacionPresentacion unchanged.
 */
package com.meltenix.ii.sf.servicios.guc.form.http.sgm;

import com.meltenix.ii.sf.operacion.OperacionPresentacion;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;

import java.io.IOException;

public class OpIniAltaMensajesGucEsb extends OperacionPresentacion{
	
	public OpIniAltaMensajesGucEsb(){
		super();
	}
	
	public OpIniAltaMensajesGucEsb(String anOperationName) throws IOException {
		super(anOperationName);
	}
	
	public OpIniAltaMensajesGucEsb(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException{
		super(anOperationName, aParentContext);
	}
	
	public OpIniAltaMensajesGucEsb(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException{
		super(anOperationName, aParentContext);
	}
	
	/**
	 * Unlike OpFinAltaMensajesGucEsb, this operation never calls GenCtxSoap, so running it builds
	 * and sends no message.
	 */
	public void ejecuta(){}
}
