package com.meltenix.ii.sf.guc.ajax;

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
 * Clase: PrGucError.java
 */

/**
 * The Class PrGucError.
 */
public class PrGucError	extends Proceso
{

	private static final long serialVersionUID = 7969026085697497862L;

	/**
	 * Constructor de la clase PrGucError
	 */	
	public PrGucError()
	{
		super();
	}

	/**
	 * Constructor con parámetros de la clase PrGucError
	 * @param anOperationName: Nombre de la operacion
	 */		
	public PrGucError(String anOperationName) throws IOException
	{
		super(anOperationName);
	}

	/**
	 * Constructor con parámetros de la clase PrGucError
	 * @param anOperationName: Nombre de la operacion
	 * @param aParentContext: Contexto de referencia
	 */		
	public PrGucError(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}

	/**
	 * Constructor con parámetros de la clase PrGucError
	 * @param anOperationName: Nombre de la operacion
	 * @param aParentContext: Contexto de referencia
	 */		
	public PrGucError(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}



	/**
	 * Indica que no se debe guardar el contexto en la sesion.
	 */		
    private void actualizarContexto()
    {
        // With the flag false, this call's context is not saved in the session.
        setGuardarContexto(false);
    }

	/**
	 * Método para lanzar el proceso
	 * @param op: Operación a ejecutar
	 * @param accion: Acción que debe tomarse
	 */      
    public void execute(OperacionPresentacion op, String accion) throws BbvaException
    {
        Hashtable datosJsp = null;

        setNombreOperacionAEjecutar(op.getName());
        setOperacionAEjecutar(op);

        // Runs the same steps as a standard process, but turns off context saving before the JSP
        // data is formatted.
        prepararExecute();
        executeOP(op, accion);
        Trace.trace(8, "Ejecutada la OP " + op.getName() + " en el proceso: " + this.getClass().getName());
 		encadenarOP();
 		completarExecute();

        actualizarEstado();
        actualizarContexto();
        Trace.trace(8, this.getClass().getName() + ".formatJspData() :: Formateando los datos de la jsp: " + getJsp());
        // The data comes from the operation registered above, whose response key was set during
        // ejecutar.
        datosJsp = getOperacionAEjecutar().formatJspData();
        Trace.trace(8, this.getClass().getName() + "Formateados los datos de la jsp.");
        setDato("PrComun.jspData", datosJsp);

        actualizarJsp();
        actualizarUrlData();
        // Clears the invoked operation so it does not carry over to the next request on this
        // process.
        setOperacionInvocada(null);
    }

}
