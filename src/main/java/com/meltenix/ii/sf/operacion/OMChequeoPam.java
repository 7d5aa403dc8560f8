/*
 * Answers a check request by copying Entrada_Chequeo.TimePAM into Salida_Chequeo.DatePAM. It then
 * writes the server's current time into Salida_Chequeo.DateWAS and Salida_Chequeo.TimeWAS. It
 * overrides execute, so it does not run the inherited single transaction.
 */
package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class OMChequeoPam extends OMTransaccionSimple
{
	public OMChequeoPam()
	{
		super();
	}

	public OMChequeoPam(final String anOperationName) throws IOException
	{
		super(anOperationName);
	}

	public OMChequeoPam(final String anOperationName, final Context aParentContext)
		throws IOException, DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}

	public OMChequeoPam(final String anOperationName, final String aParentContext)
		throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}

	public void execute() throws BbvaException
	{
		Context contexto;

		// Obtener el contexto
		contexto = getContext();

		// A single calendar snapshot is taken, so DateWAS and TimeWAS receive the same instant.
		final GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();

		// Any failure, such as a missing field or an input that is not a String, is replaced by
		// one exception built from a fixed code, and the original exception is not attached.
		try {
			contexto.setValueAt("Salida_Chequeo.DatePAM", (String) contexto
				.getValueAt("Entrada_Chequeo.TimePAM"));

			contexto.setValueAt("Salida_Chequeo.DateWAS", calendar.getTime()
			);

			contexto.setValueAt(
				"Salida_Chequeo.TimeWAS",
				calendar.getTime()
			);
		} catch (Exception e) {
			throw new BbvaException("0202");
		}
	}
}
