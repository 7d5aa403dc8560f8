/*
 * Defines an operation whose execute runs one transaction by calling executeTx, which is inherited
 * from OperacionMulticanal. The constructors only forward the operation name and the parent
 * context, given as an object or as a name, to the superclass.
 */
package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;

import java.io.IOException;

/**
 * Operación que ejecuta una única transacción.
 */
public class OMTransaccionSimple extends OperacionMulticanal
{
	public OMTransaccionSimple()
	{
		super();
	}

	public OMTransaccionSimple(final String anOperationName) throws IOException
	{
		super(anOperationName);
	}

	public OMTransaccionSimple(final String anOperationName, final Context aParentContext)
		throws IOException, DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}

	public OMTransaccionSimple(final String anOperationName, final String aParentContext)
		throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}

	/**
	 * Ejecuta la transacción
	 */
	public void execute() throws BbvaException
	{
		// Subclasses such as OMChequeoPam override execute, and there executeTx is not called.
		executeTx();
	}
}
