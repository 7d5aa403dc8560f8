/*
 * Multichannel operation with no behaviour of its own. Its constructors only pass the operation
 * name, and the parent context given either as an object or by name, on to OperacionMulticanal.
 */
package com.meltenix.ii.sf.servicios.guc.form.http.sgm;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;

import java.io.IOException;

public class OmFinAltaMensajesGucEsb extends OperacionMulticanal{

	public OmFinAltaMensajesGucEsb(){
		super();
	}
	
	/**
	 * @param anOperationName
	 * @throws IOException
	 */
	public OmFinAltaMensajesGucEsb(String anOperationName) throws IOException {
		super(anOperationName);
	}
	
	/**
	 * @param anOperationName
	 * @param aParentContext
	 * @throws IOException
	 * @throws DSEInvalidRequestException
	 */
	public OmFinAltaMensajesGucEsb(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException{
		super(anOperationName, aParentContext);
	}
	
	/**
	 * @param anOperationName
	 * @param aParentContext
	 * @throws IOException
	 * @throws DSEObjectNotFoundException
	 * @throws DSEInvalidRequestException
	 */
	public OmFinAltaMensajesGucEsb(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException{
		super(anOperationName, aParentContext);
	}
	
	
	/**
	 * The body is empty, so running this operation changes no context data and never raises
	 * BbvaException itself.
	 */
	public void execute() throws BbvaException{}
	
}
