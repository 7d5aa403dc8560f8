package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.utilsabad.UtilPrecarga;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Hashtable;

/**
 * In preload mode, deletes the session context elements registered for the current service, then
 * runs the operation and prepares the JSP data.
 */
public class ProcesoBorradoPrecarga extends Proceso {

	private static final String nombreClase = "com.meltenix.ii.sf.operacion.ProcesoBorradoPrecarga";

	public ProcesoBorradoPrecarga() {
		super();
	}

	public ProcesoBorradoPrecarga(String anOperationName) throws IOException {
		super(anOperationName);
	}

	public ProcesoBorradoPrecarga(String anOperationName, Context aParentContext)
			throws IOException, DSEInvalidRequestException {
		super(anOperationName, aParentContext);
	}

	public ProcesoBorradoPrecarga(String anOperationName, String aParentContext)
			throws IOException, DSEObjectNotFoundException,
			DSEInvalidRequestException {
		super(anOperationName, aParentContext);
	}

	private void actualizarContexto() {
		// Only sets the flag that asks for the context to be saved; nothing is written here.
		setGuardarContexto(true);
	}

	/**
	 * Análogo al método ejecutar del proceso, la diferencia está en que éste,
	 * se puede ejecutar directamente sin necesidad de configurar al proceso con
	 * los datos necesarios para su ejecución..
	 * 
	 * @param op
	 *            operación que se ejecutará
	 * @param accion
	 *            acción realizada por el cliente para la generación
	 * @exception BbvaException
	 *                En caso de fallos en la construcción del proceso
	 *                (Configuración, recursos inexistentes...)
	 */
	public void execute(OperacionPresentacion op, String accion)
			throws BbvaException {

		Hashtable datosJsp = null;

		setNombreOperacionAEjecutar(op.getName());

		prepararExecute();
		// Si es el caso, realizamos el borrado de los elementos del contexto
		if (UtilPrecarga.isPrecarga(getContext())) {
			// Declared outside the inner try so both catch blocks can put the service in their
			// message; it stays null if reading "tag" fails.
			String servicio = null;
			try{
				// Deletion lists live in the session context under "elementos_para_borrado", one
				// entry per service tag.
				KeyedCollection datosBorrar = (KeyedCollection) DSEOperation
						.getContextNamed(
								"SesionContext")
						.getElementAt("elementos_para_borrado");
				// Any failure in this block, including a missing "tag", is reported with code
				// ARQ1300000.
				try{
					servicio = (String) getContext().getElementAt("tag").getValue();
				}catch(DSEObjectNotFoundException e){
					throw BbvaARQException
					.tipificarExcepcion(
							"ARQ1300000",
							new Exception(
									"ProcesoBorradoPIBEE: no se ha obtenido la variable tag que respresenta el servicio ("
											+ e + " ) "));
				}

				// A service with no entry in the deletion list ends in the catch blocks below.
				KeyedCollection datosBorrarServicio = (KeyedCollection) datosBorrar
						.getElementAt(servicio);

				borrarElementos(datosBorrarServicio);
			}catch (DSEObjectNotFoundException e) {
				throw BbvaARQException
						.tipificarExcepcion(
								"ARQ1300000",
								new Exception(
										"ProcesoBorradoPIBEE: realizando el borrado del servicio "
												+ servicio
												+ " obtener realizarBorrado ( "
												+ e + " ) "));
			} catch(Exception e){
				throw BbvaARQException
				.tipificarExcepcion(
						"ARQ1300000",
						new Exception(
								"ProcesoBorradoPIBEE: realizando el borrado del servicio "
										+ servicio
										+ " obtener realizarBorrado ( "
										+ e + " ) "));
			}
		}

		// Ejecutamos cada una de las operaciones configuradas mediante el DTD
		// de la operación
		executeOP(op, accion);

		Trace.trace(nombreClase, 32, "",
				"Ejecutada la OP en el proceso.");

		// Invocamos a la siguiente operación si se ha configurado
		encadenarOP();

		// Realizamos las funciones de finalización de operaciones de la OP
		completarExecute();

		// Realizamos la actualización de los datos necesarios para el OSP
		actualizarEstado();

		// Realizamos la actualización del contexto si se requiere
		actualizarContexto();

		// trazamos
		Trace.trace(nombreClase, 32, "", this.getClass()
				.getName()
				+ ".formatJspData() :: Formateando los datos de la jsp: "
				+ getJsp());

		// Se obtiene el colector de los datos que se tienen que enviar a la JSP
		datosJsp = getOperacionAEjecutar().formatJspData();

		// trazamos
		Trace.trace(nombreClase, 32, "",
				"Formateados los datos de la jsp.");

		// Set only after the chained operation, completion and state steps have run, so the data
		// is formatted from the context they leave.
		setDato("PrComun.jspData", datosJsp);

		actualizarJsp();
		actualizarUrlData();
		// Cleared last, after actualizarJsp and actualizarUrlData have run.
		setOperacionInvocada(null);
	}

}
