package com.meltenix.ii.sf.guc.altaMensajes;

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
 * Proceso. 
 */
public class PrIniAltaMensajesGucEsb extends Proceso {
/**
 * Kept fixed so serialized instances of this process stay compatible across rebuilds.
 */
private static final long serialVersionUID = 6969516885219776565L;

public PrIniAltaMensajesGucEsb() {
}
/**
 * PrIniAltaMensajesGucEsb constructor.
 * @param anOperationName java.lang.String
 */
public PrIniAltaMensajesGucEsb(String anOperationName) throws IOException {
    super(anOperationName);
}

/**
 * PrIniAltaMensajesGucEsb constructor.
 * @param anOperationName java.lang.String
 */
public PrIniAltaMensajesGucEsb(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException {
    super(anOperationName,aParentContext);
}

/**
 * PrIniAltaMensajesGucEsb constructor.
 * @param anOperationName java.lang.String
 */
public PrIniAltaMensajesGucEsb(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException {
    super(anOperationName,aParentContext);
}

/**
 * Marca el contexto del proceso para que se guarde.
 */
private void actualizarContexto() {

	// Flags the context to be kept once the process finishes.
	setGuardarContexto(true);
}
/**
 * Metodo execute es heredado del proceso utilizado cuando se ejecuta
 * @exception BbvaException Excepcion.
 */
public void execute(OperacionPresentacion op, String accion) throws BbvaException {

	Hashtable datosJsp = null;
	// The operation must be registered before prepararExecute and executeOP run, because they work
	// on it.
	setNombreOperacionAEjecutar(op.getName());
	setOperacionAEjecutar(op);

	prepararExecute();

	//Ejecutamos la operacion
	executeOP(op, accion);
	// Trace level 8 is used for every message in this process.
	Trace.trace(8, "Ejecutada la OP " + op.getName() + " en el proceso: " + getClass().getName());

	//Si tenemos que ejecutar alguna OP más lo hacemos (si procede)
	encadenarOP();

	//Actualizamos parametros finales del ContextoOperacion
	completarExecute();

	// actualizamos el estado del proceso (si procede)
	actualizarEstado();

	// actualizamos el contexto del proceso
	actualizarContexto();

	// The JSP data is formatted only after the state and context updates, so the page sees the
	// values the operation produced.
	Trace.trace(8,"" + getClass().getName() +
	".formatJspData() :: Formateando los datos de la jsp: " + getJsp());

	//Obtenemos los datos para la siguiente jsp en una Hashtable
	datosJsp = getOperacionAEjecutar().formatJspData();

	Trace.trace(8,"" + getClass().getName() + "Formateados los datos de la jsp.");

	//Seteamos los datos en el contexto comun del proceso
	setDato("PrComun.jspData",datosJsp);

	// actualizamos la jsp de salida (si procede)
	actualizarJsp();

	// actualizamos la url con datos de estado (si procede)
	actualizarUrlData();

	//La operacion ya no la necesitamos en memoria
	setOperacionInvocada(null);

}
}
