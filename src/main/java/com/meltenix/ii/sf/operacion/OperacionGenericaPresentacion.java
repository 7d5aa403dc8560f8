/*
 * Abstract base for presentation operations that adds a lookup of a child context by operation
 * name. buscarCtxOP walks the children of this operation's context in order. It returns the first
 * child whose OPComun.nombreOP equals the given name, or null when none does.
 */
package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.util.Enumeration;

public abstract class OperacionGenericaPresentacion extends BbvaOperacion {

    public OperacionGenericaPresentacion() {
        super();
    }

    public OperacionGenericaPresentacion(String anOperationName) throws IOException {
        super(anOperationName);
    }

    public OperacionGenericaPresentacion(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException {
        super(anOperationName, aParentContext);
    }

    public OperacionGenericaPresentacion(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException {
        super(anOperationName, aParentContext);
    }

	
	protected Context  buscarCtxOP(String aContextName) throws BbvaException
	{
		Vector hijos = this.getContext().getChildren();
		Context aCtx= null;
		try
		{
			for (Enumeration aEnum = hijos.elements();aEnum.hasMoreElements();)
			{
				aCtx=(com.ibm.dse.base.Context)aEnum.nextElement();
				// A child without OPComun.nombreOP, met before any match, aborts the whole search
				// even if a later child would match. It raises an architecture exception carrying
				// code 0102 and the error text as the ERROR parameter.
				if (aCtx.getValueAt("OPComun.nombreOP").equals(aContextName))
					return aCtx;
			}
		}
		catch(DSEObjectNotFoundException aDSEExc)
		{
			Trace.trace(this.getClass().getName(), 64, "", "Error al buscar el contexto de la Operación de Presentación. Error: "+aDSEExc.toString());
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0400115", "04", "01", aDSEExc);
			bbvaArqEx.setCodigo("0102");
			bbvaArqEx.setMsgParameter("ERROR", aDSEExc.toString());
			throw bbvaArqEx;
		}
		return null;
	}
}
