/*
 * Presentation operation whose ejecuta builds the message from its own context through GenCtxSoap
 * and then sends it. Each step reports failures in gae_Resultado rather than throwing.
 */
package com.meltenix.ii.sf.servicios.guc.form.http.sgm;

import com.meltenix.ii.sf.operacion.OperacionPresentacion;
import com.meltenix.ii.sf.servicios.guc.form.http.controlador.GenCtxSoap;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;

import java.io.IOException;

public class OpFinAltaMensajesGucEsb extends OperacionPresentacion{

	public OpFinAltaMensajesGucEsb(){
		super();
	}
	
	public OpFinAltaMensajesGucEsb(String anOperationName) throws IOException {
		super(anOperationName);
	}
	
	public OpFinAltaMensajesGucEsb(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException{
		super(anOperationName, aParentContext);
	}
	
	public OpFinAltaMensajesGucEsb(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException{
		super(anOperationName, aParentContext);
	}
	
	public void ejecuta(){
		//capturamos el encabezado
		GenCtxSoap.inicializar(getContext(),"gae_MensajeCabecera");
		
		// generarDetalle only acts when inicializar has left a context and a message on this
		// thread; otherwise both detalle calls do nothing.
		GenCtxSoap.generarDetalle("gae_MensajeDetalle--0");
		GenCtxSoap.generarDetalle("gae_MensajeDetalle--1");
		
		// Sends through the root service MiServicioGucAltaEsb; if that service is absent, nothing
		// is written.
		GenCtxSoap.enviar();
	}
	
}
