package com.meltenix.ii.sf.guc.ajax;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.guc.FuncionesGuc;
import com.meltenix.ii.sf.operacion.OperacionPresentacion;
import com.meltenix.ii.sf.sucesos.Suceso;
import com.meltenix.ii.sf.sucesos.SucesoException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;

import java.io.IOException;

/**
 * Clase: OPGucError.java
 */

/**
 * The Class OpGucError.
 */
public class OpGucError extends OperacionPresentacion
{

	private static final long serialVersionUID = 3226675663516736120L;

	/**
	 * Constructor de la clase OPGucError
	 */	
	public OpGucError()
	{
		super();
	}

	/**
	 * Constructor con parámetros de la clase OPGucError
	 * @param anOperationName: Nombre de la operacion
	 */		
	public OpGucError(String anOperationName) throws IOException
	{
		super(anOperationName);
	}

	/**
	 * Constructor con parámetros de la clase OPGucError
	 * @param anOperationName: Nombre de la operacion
	 * @param aParentContext: Contexto de referencia
	 */		
	public OpGucError(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}

	/**
	 * Constructor con parámetros de la clase OPGucError
	 * @param anOperationName: Nombre de la operacion
	 * @param aParentContext: Contexto de referencia
	 */		
	public OpGucError(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}


	/**
	 * Obtiene un objecto desde la clave proporcionada.
	 * @param elem: Clave donde está el elemento en el contexto actual
	 */
	public Object getCtxOp(String elem)
		throws SucesoException, DSEObjectNotFoundException
	{
		return this.getContext().getElementAt(elem).getValue();
	}

	/**
	 * Actualiza el valor de un elemento de la operacion.
	 * @param clave: Clave donde se debe almacenar el objeto
	 * @param valor: Objeto a almacenar
	 */
	public void setCtxOp(String clave, String valor) throws SucesoException
	{
		Suceso.setCtx(this.getContext(), clave, valor);
	}

	/**
	 * Logica de la operacion que es invocada.
	 * Delega en OmGucError la escritura del error del cliente.
	 */
	public void ejecutar() throws SucesoException,  BbvaException, DSEInvalidRequestException, DSEObjectNotFoundException, IOException
	{
		String idSesion = null;
		//invoca al objecto de negocio
		OmGucError om = null;
		// The operation context is one level below the session context, so a single getParent()
		// reaches it; the business object needs two.
		try {idSesion = FuncionesGuc.getCtx(getContext().getParent(), "id_sesion");}
		catch (Throwable th) {idSesion = "sesion"; FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO, "|Codigo: GUC-03-01001| OpGucError: No se pudo obtener el idSesion", th.toString());} 
		// With GUC off, no business object is created and only a warning is logged.
		if (FuncionesGuc.estaActivadoGuc())
	    {
	      // "om_guc_error" must be configured as an OmGucError, or the cast throws.
	      om = (OmGucError) creaOM("om_guc_error");
	      om.escribirError();
	    }
	  	else {FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO, "|Codigo: GUC-03-01002| NO ESTA ACTIVADO EL GUC", "Se está llamando a la OpGucError reportando de errores en el cliente cuando el GUC esta desactivado", idSesion);}
	}
}
