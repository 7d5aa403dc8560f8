package com.meltenix.ii.sf.guc.ajax;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.guc.ControlTiempos;
import com.meltenix.ii.sf.guc.FuncionesGuc;
import com.meltenix.ii.sf.guc.mensajeria.GestorMensajes;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase: OMGucMensaje.java
 */

/**
 * The Class OmGucMensaje.
 */
public class OmGucMensaje extends OperacionMulticanal
{

	private static final long serialVersionUID = 5089082812678343666L;

	/**
	 * Constructor de la clase OmGucMensaje
	 */	
	public OmGucMensaje()
	{
		super();
	}

	/**
	 * Constructor con parámetros de la clase OMGucMensaje
	 * @param anOperationName: Nombre de la operación
	 */		
	public OmGucMensaje(String anOperationName) throws IOException
	{
		super(anOperationName);
	}

	/**
	 * Constructor con parámetros de la clase OMGucMensaje
	 * @param anOperationName: Nombre de la operación
	 * @param aParentContext: Contexto de referencia
	 */		
	public OmGucMensaje(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}

	/**
	 * Constructor con parámetros de la clase OMGucMensaje
	 * @param anOperationName: Nombre de la operación
	 * @param aParentContext: Contexto de referencia
	 */		
	public OmGucMensaje(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException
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
	 * Pide al gestor los mensajes que cumplen los filtros y los deja en el contexto.
	 */	
	public void pedirMensajes()
	{
		String filtros = null, salida = null;
		JSONArray filtrosA = null, mensajes = null;
		JSONObject temp = null;
		HashMap contextos = null;
		ControlTiempos tiempos = null;
		int timeout = -1;
		GestorMensajes gm = null;
		String idSesion = null;
		try {idSesion = FuncionesGuc.getCtx(getContext().getParent().getParent(), "id_sesion");}
		catch (Throwable th) {idSesion = "sesion"; FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO, "|Codigo: GUC-03-01001| OmGucMensaje: No se pudo obtener el idSesion", th.toString());} 
		try
		{
			//Control de tiempos
			tiempos = new ControlTiempos(idSesion); tiempos.setT0();
			//Solo por si revienta antes de pedirMensajes
			this.setCtxStr("mensajes", "");

			//Cogemos los filtros establecidos
			filtros = this.getCtxStr("filtros");

			//Cogemos el timeout del cliente
			timeout = Integer.parseInt(FuncionesGuc.getPref("gucTimeoutCliente"));

			//Si hay filtros, llamamos al gestor para obtener mensajes
			if (filtros != null && !filtros.equals("") && timeout > 0)
			{
				//Mapa de contextos para matchear
				contextos = new HashMap();
				// "ses" is the context two levels up, the same one the session id is read from;
				// "glo" is the root context.
				contextos.put("ses", this.getContext().getParent().getParent());
				contextos.put("glo", Context.getRoot());
				//Convertimos los filtros en un JSONArray
				filtrosA = new JSONArray(filtros.toString());
				//Pedimos los mensajes
				gm = new GestorMensajes(filtrosA, contextos, timeout, tiempos, idSesion);
				// The ACK is sent only after the messages are stored in the context, and only when
				// at least one message came back.
				mensajes = gm.pedirMensajes();
				if (mensajes != null && mensajes.length() > 0)
				{
					//Metemos los mensajes en el objeto de negocio
					temp = new JSONObject();
					// The output takes the form {"detalle":[...]}, which the presentation
					// operation reads back as a string.
					temp.put("detalle", mensajes);
					salida = temp.toString();
					this.setCtxStr("mensajes", salida);
					//Enviamos el ack de los mensajes recibidos
					gm.enviarACK();
				}
			}
			//Control de tiempos
			tiempos.setT3();
			// Timing is logged only on the success path; a failure logs the error instead.
			tiempos.escribirDiarioRendimientoTiempos();
		}
		catch (Throwable th)
		{
			salida = null;
			// Every Throwable is caught here, so this method never throws to its caller.
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-01001| Error en OmGucMensaje", th.toString(), idSesion);
		}
	}

}
