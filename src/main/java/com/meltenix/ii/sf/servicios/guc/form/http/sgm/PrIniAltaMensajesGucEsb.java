package com.meltenix.ii.sf.servicios.guc.form.http.sgm;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.operacion.OperacionPresentacion;
import com.meltenix.ii.sf.operacion.Proceso;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Process that runs a presentation operation and publishes its JSP data; same steps as
 * PrFinAltaMensajesGucEsb.
 */
public class PrIniAltaMensajesGucEsb extends Proceso{

	public PrIniAltaMensajesGucEsb() {
		super();
	}
	
	public PrIniAltaMensajesGucEsb(String anOperationName) throws IOException {
		super(anOperationName);
	}
	
	public PrIniAltaMensajesGucEsb(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException{
		super(anOperationName, aParentContext);
	}
	
	public PrIniAltaMensajesGucEsb(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException{
		super(anOperationName, aParentContext);
	}
	
	/**
	 * Actualizaciones en el contexto
	 */
	private void actualizarContexto()
	{
		// Marks the context to be kept after the process runs.
		setGuardarContexto( true );
	}

	
	public void execute (OperacionPresentacion op, String accion) throws BbvaException	{
		
		Hashtable datosJsp = null;
		// Asignar la operacion a ejecutar en el proceso
		setNombreOperacionAEjecutar(op.getName());
		setOperacionAEjecutar(op);
		// Preparar la ejecucion de la operacion
		prepararExecute();
		// Ejecutar la operacion indicada
		executeOP( op, accion );
		Trace.trace( 8, "Ejecutada la OP " + op.getName() + 
				" en el proceso: " + this.getClass().getName() );
		// Realizar el encadenamiento de operaciones
		encadenarOP();
		// Rehacer los mensajes de la operacion ejecutada
		completarExecute();
		// Actualizar la informacion del estado (uso interno)
		actualizarEstado();
		// Actualizar la informacion del contexto
		actualizarContexto();
		
		// Formar la informacion para la JSP y situarlo en un dato del proceso
		Trace.trace( 8, this.getClass().getName() + 
				".formatJspData() :: Formateando los datos de la jsp: " + 
				getJsp() );
		// Taken from the operation set in the process, which may differ from op after chaining.
		datosJsp = getOperacionAEjecutar().formatJspData();
		Trace.trace( 8, this.getClass().getName() + 
				"Formateados los datos de la jsp." );
		// Stored under PrComun.jspData for the JSP.
		setDato("PrComun.jspData", datosJsp);
		// Actualizar la informacion de la JSP
		actualizarJsp();
		// Actualizar la informacion de la URL
		actualizarUrlData();
		
		// Actualizar el indicador de la OP invocada
		setOperacionInvocada(null);	
		
	}
}
