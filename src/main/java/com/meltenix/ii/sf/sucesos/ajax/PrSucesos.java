package com.meltenix.ii.sf.sucesos.ajax;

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
 * Proceso <code>pr_sucesos</code>.
 */
public class PrSucesos extends Proceso {
	/**
	 * Constructor por defecto.
	 *
	 * @see com.meltenix.ii.sf.operacion.Proceso#Proceso()
	 */
	public PrSucesos() {
	}

	/**
	 * Constructor que a&ntilde;ade nombre al constructor inicial de la superclase.
	 *
	 * @param anOperationName
	 * @throws IOException
	 * @see com.meltenix.ii.sf.operacion.Proceso#Proceso(java.lang.String)
	 */
	public PrSucesos(final String anOperationName) throws IOException {
		super(anOperationName);
	}

	/**
	 * Constructor que a&ntilde;ade nombre al constructor de la superclase que genera el contexto local.
	 *
	 * @param anOperationName
	 * @param aParentContext
	 * @throws IOException
	 * @throws DSEInvalidRequestException
	 * @see com.meltenix.ii.sf.operacion.Proceso#Proceso(java.lang.String, com.ibm.dse.base.Context)
	 */
	public PrSucesos(final String anOperationName, final Context aParentContext) throws IOException, DSEInvalidRequestException {
		super(anOperationName, aParentContext);
	}

	/**
	 * Constructor que a&ntilde;ade el nombre al constructor de la superclase y sit&uacute;a el contexto local en el contexto cuyo nombre se pasa.
	 *
	 * @param anOperationName
	 * @param aParentContext
	 * @throws IOException
	 * @throws DSEObjectNotFoundException
	 * @throws DSEInvalidRequestException
	 * @see com.meltenix.ii.sf.operacion.Proceso#Proceso(java.lang.String, java.lang.String)
	 */
	public PrSucesos(final String anOperationName, final String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException {
		super(anOperationName, aParentContext);
	}

	/**
	 * No guarda el contexto
	 */
	private void actualizarContexto() {
		setGuardarContexto(false);
	}

	/**
	 * Proceso {@link com.meltenix.ii.sf.operacion.Proceso Proceso} y para formatear los datos de la JSP.
	 *
	 * @param op
	 *           (OperacionPresentacion)
	 * @param accion
	 *           (String)
	 */
	public void execute(final OperacionPresentacion op, final String accion) throws BbvaException {
		Hashtable datosJsp = null;

		setNombreOperacionAEjecutar(op.getName());
		setOperacionAEjecutar(op);
		// The order of steps 1 to 9 follows what the Proceso methods expect: the operation is set
		// before it runs, and the JSP data is formatted only after the state is updated.
		prepararExecute(); // 1.- Asigno la operacion y la accion.
		executeOP(op, accion); // 2.- Ejecuto la operación.
		Trace.trace(8, new StringBuffer("Ejecutada la OP ").append(op.getName()).append(" en el proceso: ").append(this.getClass().getName())
				.toString());
		encadenarOP(); // 3.- Comprobar si hay que encadenar.
		completarExecute(); // 4.- Completamos la llamada.
		actualizarEstado(); // 5.- Actualizamos el estado.
		// Unlike other processes, this one turns off saving of the context.
		actualizarContexto(); // 6.- No se guarda el contexto.
		Trace.trace(8, new StringBuffer(String.valueOf(this.getClass().getName())).append(".formatJspData() :: Formateando los datos de la jsp: ")
				.append(getJsp()).toString());
		datosJsp = getOperacionAEjecutar().formatJspData(); // 7.- Formatear
															// datos
															// de la jsp.
		Trace.trace(8, new StringBuffer(String.valueOf(this.getClass().getName())).append("Formateados los datos de la jsp.").toString());
		// The formatted data is stored under PrComun.jspData before actualizarJsp runs.
		setDato("PrComun.jspData", datosJsp);
		actualizarJsp(); // 8.- Actualizar la jsp si fuera necesario.
		actualizarUrlData(); // 9.- Actualizar los datos para la proxima ventana
							 // (Entrada).
		setOperacionInvocada(null); // Borramos la operacion invocada para
									// liberar el objeto.
	}

}
