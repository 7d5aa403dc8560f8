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
 * Clase: OPGucMensaje.java
 */

/**
 * The Class OpGucMensaje.
 */
public class OpGucMensaje extends OperacionPresentacion
{

	private static final long serialVersionUID = 3226675663516736120L;

	/**
	 * Fallback answer, so the client always receives parseable JSON.
	 */
	private static final String MENSAJE_VACIO = "{}";
	
	/**
	 * Constructor de la clase OPGucMensaje
	 */	
	public OpGucMensaje()
	{
		super();
	}

	/**
	 * Constructor con parámetros de la clase OPGucMensaje
	 * @param anOperationName: Nombre de la operacion
	 */		
	public OpGucMensaje(String anOperationName) throws IOException
	{
		super(anOperationName);
	}

	/**
	 * Constructor con parámetros de la clase OPGucMensaje
	 * @param anOperationName: Nombre de la operacion
	 * @param aParentContext: Contexto de referencia
	 */		
	public OpGucMensaje(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}

	/**
	 * Constructor con parámetros de la clase OPGucMensaje
	 * @param anOperationName: Nombre de la operacion
	 * @param aParentContext: Contexto de referencia
	 */		
	public OpGucMensaje(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException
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
	 * Pide los mensajes a OmGucMensaje y los deja en la respuesta.
	 */
	public void ejecutar() throws SucesoException,  BbvaException, DSEInvalidRequestException, DSEObjectNotFoundException, IOException
	{
		String idSesion = null;
		//invoca al objecto de negocio
		OmGucMensaje om = null;
		//Mensajes a devolver
		String mensajes = null;
		Object o = null;
		try {idSesion = FuncionesGuc.getCtx(getContext().getParent(), "id_sesion");}
		catch (Throwable th) {idSesion = "sesion"; FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO, "|Codigo: GUC-03-01001| OpGucMensaje: No se pudo obtener el idSesion", th.toString());}
		// This checks the client-message switch, not the general GUC switch used by OpGucError.
		if (FuncionesGuc.estaActivadoGucCliente())
		{
			try
			{
				//Ejecutamos el OM
				om = (OmGucMensaje) creaOM("om_guc_mensaje");
				om.pedirMensajes();
				//Recuperamos el resultado
				o = this.getCtxOp("om_guc_mensaje-data.mensajes");
				mensajes = o != null ? (String)o : null;
				//Si no hay mensajes, metemos algo por defecto
				mensajes = mensajes != null && !mensajes.equals("") ? mensajes : MENSAJE_VACIO;
			}
			catch (Throwable th)
			{
				FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-01002| Error en OpGucMensaje", new StringBuffer("Fallo en la op al pedir mensajes ajax: ").append(th.toString()).toString(), idSesion);
				// Any failure, including a bad cast or a missing element, still answers with "{}".
				mensajes = MENSAJE_VACIO;
			}
		}
		else
		{
			//Computo métrica error
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO, "|Codigo: GUC-03-01003| NO ESTAN ACTIVADOS MENSAJES EN CLIENTE", "Se está llamando a la OpGucMensajes pidiendo mensajes cuando los mensajes de cliente están desactivados", idSesion);
			mensajes = MENSAJE_VACIO;
		}
		//Devolvemos el resultado
		this.setCtxOp("respuestaMensajeGuc", mensajes);
	}
}
