package com.meltenix.ii.sf.comunicaciones;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

/**
** Define los servicios de las clases que atienden delegadas las peticiones a la arquitectura.
**/
public abstract class Peticion {

	/**
	** Contenedor de datos
	**/
	protected Context contexto;

	/**
	** Id de la transaccion
	**/
	protected String idTx = null;

	/**
	** Valida la operativa a realizar
	**/
	public abstract void execute() throws BbvaARQException;

	/**
	**	Devuelve el contenedor de datos
	**/
	protected Context getContexto() {
		return this.contexto;
	}


	/**
	** Obtiene una estructura de datos cuyo nombre esta en el contexto bajo la clave
	** <&TRAN>.FormatoDatosEnvio.
	**/
	protected KeyedCollection getDatosEnvio() throws BbvaARQException {
		String nombreDatos = null;
		KeyedCollection aStruct = null;

		try {
			// The transaction entry <idTx>.FormatoDatosEnvio holds the name of the structure to
			// fetch.
			nombreDatos = (String)getContexto().getValueAt(this.getIdTx() + "." + "FormatoDatosEnvio");
			aStruct = (KeyedCollection)getContexto().getElementAt(nombreDatos);
		} catch (DSEObjectNotFoundException aDSEObjExc) {
			throw new BbvaARQException("ARQ0400050", "04", "01", aDSEObjExc);
		}

		return aStruct;
	}

    protected KeyedCollection getDatosRecepcion () throws BbvaARQException {
		return getDatosRecepcion (null);
    }

	protected KeyedCollection getDatosRecepcion (String tipoSalida) throws BbvaARQException {
		String nombreDatos = null;
		String sufijoTipoSalida = null;
		KeyedCollection aStruct = null;

		// A null tipoSalida means no suffix: the structure name is used as it is.
		if(tipoSalida == null) {
			sufijoTipoSalida = "";
		} else {
			sufijoTipoSalida = tipoSalida;
		}

		try {
			nombreDatos = (String)getContexto().getValueAt(this.getIdTx() + "." + "FormatoDatosRecepcion");
			// The output type is appended to the structure name: "Fmt" plus "ERR" looks up
			// "FmtERR".
			aStruct = (KeyedCollection)getContexto().getElementAt(nombreDatos + sufijoTipoSalida);
		} catch (DSEObjectNotFoundException aDSEObjExc) {
			throw new BbvaARQException("ARQ0400070", "04", "01", aDSEObjExc);
		}

		return aStruct;
	}


	/**
	**	Devuelve la definicion de la transaccion desde el contexto
	**/
	protected KeyedCollection getDefinicionTx () throws BbvaARQException {
		KeyedCollection aDefTx = null;

		try {
			/* Obtencion de la definicion del COM asociado a la transaccion */

			aDefTx = (KeyedCollection)getContexto().getElementAt(this.getIdTx());
		} catch (DSEObjectNotFoundException aDSEObjExc) {
			// The exception is thrown with the transaction name, so a missing definition is
			// reported to the caller.
			BbvaARQException aBbva = new BbvaARQException("ARQ0400080","04","01",aDSEObjExc);
			aBbva.setMsgParameter("TX_NAME",this.getIdTx());
			throw aBbva;
		}
		return aDefTx;
	}


	/**
	**	Devuelve el identificativo de la transaccion
	**/
	public String getIdTx()
	{
		return this.idTx;
	}


	/**
	**	Inicializa la clase.
	**/
	public void inicializar(Context contexto) throws BbvaARQException
	{
		this.setContexto(contexto);
	}

	/**
	**	Registra en el contexto el error devuelto por el NF y lanza la excepcion correspondiente
	**/
	protected void lanzarError(String codigo, String descripcion) throws BbvaARQException
	{
		String elemento=null;

		try
		{
			// elemento records which key was being set, so the catch blocks can report it.
			elemento = "OMComun.CodigoError"; 
			this.getContexto().setValueAt(elemento, codigo);

			elemento = "OMComun.DescripcionError";
			this.getContexto().setValueAt(elemento, descripcion);

			Trace.trace(this.getClass().getName(), 4, this.getIdTx(), this.getClass().getName() + "(lanzarError):: El N\u00facleo Funcional ha devuelto un error: C\u00f3digo: '" + codigo + "'. Descripci\u00f3n: " + descripcion + ". Transacci\u00f3n: '" + this.getIdTx() + "'.");

			// This exception is always thrown after the error is stored, so the method never
			// returns normally.
			BbvaARQException aBbvaARQ = new BbvaARQException("ARQ1505500", "01", this.getIdTx());
			// Code "0205" marks an error returned by the functional core; "0203" marks a failure
			// to write it into the context.
			aBbvaARQ.setCodigo("0205");
			throw aBbvaARQ;
		}
		catch(DSEObjectNotFoundException dseONFE)
		{
			// The trace text says preDesformatearDatos, but it is written from lanzarError.
			Trace.trace(this.getClass().getName(), 64, this.getIdTx(), this.getClass().getName() + "(preDesformatearDatos):: Error al obtener el elemento: '" + elemento + "' del contexto. Transacci\u00f3n: '" + this.getIdTx() + "'. Error: " + dseONFE);
			Trace.trace(this.getClass().getName(), 64, this.getIdTx(), this.getClass().getName() + "(preDesformatearDatos):: El N\u00facleo Funcional ha devuelto un error: C\u00f3digo: '" + codigo + "'. Descripci\u00f3n: " + descripcion + ". Transacci\u00f3n: '" + this.getIdTx() + "'.");

			BbvaARQException aBbvaARQ = new BbvaARQException("ARQ0406000", "04", "01", dseONFE);
			aBbvaARQ.setCodigo("0203");
			throw aBbvaARQ;
		}
		catch(DSEInvalidArgumentException dseIAE)
		{
			Trace.trace(this.getClass().getName(), 64, this.getIdTx(), this.getClass().getName() + "(preDesformatearDatos):: Error al establecer el elemento: " + elemento + " del contexto, Transacci\u00f3n: " + this.getIdTx() + "'.");
			Trace.trace(this.getClass().getName(), 64, this.getIdTx(), this.getClass().getName() + "(preDesformatearDatos):: El N\u00facleo Funcional ha devuelto un error: C\u00f3digo: '" + codigo + "'. Descripci\u00f3n: " + descripcion + ". Transacci\u00f3n: '" + this.getIdTx() + "'.");

			BbvaARQException aBbvaARQ = new BbvaARQException("ARQ0406000", "04", "02", dseIAE);
			aBbvaARQ.setCodigo("0203");
			throw aBbvaARQ;
		}

	}


	/**
	**	Establece el contenedor de datos
	**/
	protected void setContexto(Context newContexto)
	{
		this.contexto = newContexto;
	}


	/**
	**	Establece el identificativo de la transaccion
	**/
	void setIdTx(String newIdTx)
	{
		this.idTx = newIdTx;
	}

}
