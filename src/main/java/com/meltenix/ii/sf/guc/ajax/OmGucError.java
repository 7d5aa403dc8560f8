package com.meltenix.ii.sf.guc.ajax;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.guc.ControlTiempos;
import com.meltenix.ii.sf.guc.FuncionesGuc;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;

import java.io.IOException;

/**
 * Clase: OmGucError.java
 */

/**
 * The Class OmGucError.
 */
public class OmGucError extends OperacionMulticanal
{

	private static final long serialVersionUID = 5089082812678343666L;

	/**
	 * Constructor de la clase OmGucError
	 */	
	public OmGucError()
	{
		super();
	}

	/**
	 * Constructor con parámetros de la clase OmGucError
	 * @param anOperationName: Nombre de la operación
	 */		
	public OmGucError(String anOperationName) throws IOException
	{
		super(anOperationName);
	}

	/**
	 * Constructor con parámetros de la clase OmGucError
	 * @param anOperationName: Nombre de la operación
	 * @param aParentContext: Contexto de referencia
	 */		
	public OmGucError(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}

	/**
	 * Constructor con parámetros de la clase OmGucError
	 * @param anOperationName: Nombre de la operación
	 * @param aParentContext: Contexto de referencia
	 */		
	public OmGucError(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}

	/**
	 * Obtiene un String desde la clave proporcionada
	 * @param clave: Clave donde está el elemento en el contexto actual
	 */		
	public String getCtxStr(String clave)
	{
		String res = null;
		Object o = null;
		try
		{
			// A missing key is swallowed and returns null; a value that is not a String throws
			// ClassCastException to the caller.
			o = getContext().getElementAt(clave).getValue();
			if (o != null)
			{
				res = (String) o;
			}
		}
		catch (DSEObjectNotFoundException e)
		{

		}
		return res;
	}

	/**
	 * Actualiza el valor de un elemento del objeto de negocio
	 * @param clave: Clave donde se debe almacenar el objeto
	 * @param valor: Objeto a almacenar
	 */
	public void setCtxStr(String clave, Object valor)
	   	throws DSEInvalidArgumentException, DSEObjectNotFoundException
	{
		this.getContext().setValueAt(clave, valor);   
	}

	/**
	 * Ejecuta la operación
	 */		
	public void execute() throws BbvaException
	{}

	/**
	 * Escribe en el diario de rendimiento el error recibido del cliente.
	 */	
  public void escribirError() 
  {
	  String error = null, idSesion = null;
	  // The session id is read two context levels up, where the session context sits above this
	  // business object; any failure falls back to the literal "sesion" so the log lines below
	  // still carry an id.
	  try {idSesion = FuncionesGuc.getCtx(getContext().getParent().getParent(), "id_sesion");}
	  catch (Throwable th) {idSesion = "sesion"; FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO, "|Codigo: GUC-03-01001| OmGucError: No se pudo obtener el idSesion", th.toString());} 
  	
  	// The GUC switch is checked here as well as in OpGucError, so this method logs nothing about
  	// the browser error when called with GUC off.
  	if (FuncionesGuc.estaActivadoGuc())
    {
	  	//Control de tiempos
  		ControlTiempos tiempos = new ControlTiempos(idSesion); tiempos.setT0();
  		
		// A missing "gucError" element yields null from getCtxStr, and both null and the empty
		// string are skipped without logging.
		error = this.getCtxStr("gucError");
		if (error != null && !error.equals("")) {FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR_EXTERNO, "|Codigo: GUC-02-01001| Error en el navegador", error, idSesion);}
		
		//Control de tiempos
		tiempos.setT3();
    }
  	else {FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO, "|Codigo: GUC-03-01002| NO ESTA ACTIVADO EL GUC", "Se está llamando a la OpGucError reportando de errores en el cliente cuando el GUC esta desactivado", idSesion);}
  }

}
