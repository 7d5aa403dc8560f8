package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.BbvaNGException;
import com.meltenix.ii.sf.base.JspFormat;
import com.meltenix.ii.sf.base.RequestFormat;
import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.sucesos.Suceso;
import com.meltenix.ii.sf.sucesos.SucesoException;
import com.meltenix.ii.sf.sucesos.dispatcher.DispatcherJDOM;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.meltenix.ii.sf.utilsabad.UtilPrecarga;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.DataCollection;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * Clase que proporciona primitivas propias para las Operaciones de Presentacion
 *
 */
public class OperacionPresentacion extends OperacionGenericaPresentacion {

	private FlujoOP resultado;
	private FlujoOP navegacion;

	private String tipoLog;
	private String nombreOM;

	private OperacionMulticanal instanceOM = null;

	private static final String nombreClase = "com.meltenix.ii.sf.operacion.OperacionPresentacion";

	/**
	 * Nombre de la acción que se esta ejecutando.
	 */
	private java.lang.String accion = "";

	/* Contador que identifica a la operación Multicanal */
	private long Operation_number;
	/* Contador de transacciones */
	private static long Operation_counter = 0;
	private static DispatcherJDOM disp = null;
/**
 * OperacionPresentacion constructor.
 */
public OperacionPresentacion() {
	super();
}
/**
 * OperacionPresentacion constructor.
 * @param anOperationName java.lang.String
 * @exception java.io.IOException The exception description.
 */
public OperacionPresentacion(String anOperationName) throws java.io.IOException {

	super(anOperationName);
}
/**
 * POST: nuevo contexto referenciado desde aParentContext.
 */
public OperacionPresentacion(String anOperationName, com.ibm.dse.base.Context aParentContext) throws java.io.IOException, com.ibm.dse.base.DSEInvalidRequestException {

	super(anOperationName, aParentContext);
}
/**
 * POST: nuevo contexto referenciado desde el contexto de nombre aParentContext.
 */
public OperacionPresentacion(String anOperationName, String aParentContext) throws java.io.IOException, DSEObjectNotFoundException, com.ibm.dse.base.DSEInvalidRequestException {

	super(anOperationName, aParentContext);
}
/**
 *
 * Actualiza la lista de identificadores con los  nombres de las OMs para que se
 * incluya en su contexto los datos comunes  a todas las OMs.
 *
 */
private void actualizarListaIdentificadores() throws BbvaARQException{

	// Declaracion de las variables locales que se utilizaran en este metodo
	KeyedCollection dataOM = null;
	KeyedCollection data = null;
	Enumeration aEnum;
	String identificadorOM;
	String sgmlFileOM;
	String dataNameOM;

	aEnum = getListaIdentificadores().elements();
	while (aEnum.hasMoreElements()) {

		identificadorOM = (String) aEnum.nextElement();
		// Element [1] of the self-defined operation settings is the definition file, and [2] is
		// the path. A null path becomes empty.
		sgmlFileOM = Settings.getSgmlSelfDefinedOperation(identificadorOM)[1];
		dataNameOM = new StringBuffer(String.valueOf(identificadorOM)).append("-data").toString();

		try {
			String path = Settings.getSgmlSelfDefinedOperation(identificadorOM)[2];
			if (path == null)
				path = "";
			// The "<id>-data" collection is read for each identifier, the shared "OMComun" data is
			// nested inside it, and the result is added to this operation's collection.
			data = (KeyedCollection) DataElement.getExternalizer().readObject(dataNameOM, sgmlFileOM,path);
		}
		catch (java.io.IOException aIOExc) {
			BbvaARQException aBbva = new BbvaARQException("ARQ0400105", "04", "10", aIOExc);
			aBbva.setMsgParameter("ID_OM", dataNameOM);
			aBbva.setMsgParameter("OP_NAME", getName());
			throw aBbva;
		}

		//  get internal form of data collection

		try {
			// A fresh "OMComun" is read for every identifier, so each multichannel data collection
			// gets its own instance.
			dataOM = (KeyedCollection) DataElement.readObject("OMComun");
		}
		catch (java.io.IOException aIOexcI) {
			throw new BbvaARQException("ARQ0400110", "04", "10", aIOexcI);
		}

		data.addElement(dataOM);

		// Meto en la colección keyedCollection de la Operacion de Presentación
		// las colecciones de datos de las operaciones multicanal cuyos nombres se pasan.
		getKeyedCollection().addElement(data);
	}
}
/**
 * Anade una entrada al grafo de estados
 * @param String nombre identificador de estado de OP
 * @param String accion accion que puede realizarse sin cambio de estado
 * @param String metodo metodo que se invoca al obtener el estado
 * @param String requestFmt formato de entrada asociado
 */
private void anadirEstado(String nombre, String accion, String metodo, String requestFmt) {
	getNavegacion().anadirEstado(nombre, accion, metodo, requestFmt);
}
/**
 * Anade una asignacion de un estado a un formato JSP
 * @param String nombre identificador del estado de la OP
 * @param String jspFmt formato de salida asociado al estado
 */
private void anadirResultado(String nombre, String jspFmt) {
	getResultado().getFlujo().put(nombre, jspFmt);
}
protected final com.ibm.dse.base.Context buscarCtxOP(String aContextName) throws BbvaException {
	return super.buscarCtxOP(aContextName);
}
/**
 * Indica que se controla el estado la OPRES.
 */
private boolean controlaEstados() {

	// State control applies only when the navigation graph has at least one entry, which
	// initializeFrom fills from "navegacionOP".
	if ((getNavegacion() != null) && (!getNavegacion().estaVacio())) {
		return true;
	}

	return false;
}
/**
 *
 * Crea y devuelve una instancia de una operacion multicanal.
 *
 */
public OperacionMulticanal creaOM(String om) throws BbvaException {

	com.ibm.dse.base.KeyedCollection datosTX;
	com.ibm.dse.base.Context omContexto;
	Vector campos;

	try {
		// Se guarda el nombre de la OM definida
		setNombreOM(om);
		// Se hace el readobject de la OM y se tiene la instanceOM de esa OM
		setInstanceOM((OperacionMulticanal) DSEOperation.readObject(getNombreOM()));
		// Se mete en el buferror el nombre de la om
		getInstanceOM().getBufferError().setValue(BufferError.BE_MULTICANAL_NOMBRE, om);
		// Se obtiene el contexto de la OM.
		omContexto = getInstanceOM().getContext();
		// Se mete en el contexto de la OM los datos obtenidos del formato de entrada.
		omContexto.setKeyedCollection((com.ibm.dse.base.KeyedCollection) getElementAt(new StringBuffer(String.valueOf(getNombreOM())).append("-data").toString()));
		// The multichannel operation's context is chained to this operation's context, so values
		// it cannot find in its own data are looked up through the presentation operation's
		// context.
		omContexto.chainTo(getContext());
		//Marca el número de operación multicanal
		marcaOperacion();
		//Ponemos al instance de la operación su operation_number
		getInstanceOM().setOperation_number(getOperation_number());

		//-------------- Se escribe el diario mult. ida -------------
		setTipoLog("0");
		// The outbound journal entry is written only once per multichannel instance. The
		// escritoIda flag stops a second "0" entry.
		escribirDiarioOMIda();

		/* si durante la precarga se han producido  errores, se recogen */
		getBufferError().append(getInstanceOM().getBufferError());

		Trace.trace(nombreClase, 64, "",
			new StringBuffer().append("Creada la Operación Multicanal: '").append(om).append("'.").toString());
	}
	catch (java.io.IOException aIOExc) {

		Trace.trace(nombreClase, 64, "",
			new StringBuffer().append("Error al crear la Operación Multicanal: '").append(om).append("' en '").append(this.getClass().getName()).append(".creaOM()'. Error: ").append(aIOExc.toString()).toString());

		/* Como en este caso ha habido una excepcion, prueba a escribir algo en el diario. */
		setTipoLog("0");
		escribirDiario(new StringBuffer().append("Error al crear la Operación Multicanal '").append(om).append("'. Error: ").append(aIOExc.toString()).toString());

		BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0400125", "04", "10", aIOExc);
		bbvaArqEx.setCodigo("0102");
		bbvaArqEx.setMsgParameter("OM_NAME",om);
		bbvaArqEx.setOrigen(this);

		throw bbvaArqEx;
	}
	catch (com.ibm.dse.base.DSEException aDSEExc) {

		Trace.trace(nombreClase, 64, "",
			new StringBuffer().append("Error al crear la Operación Multicanal: '").append(om).append("' en '").append(this.getClass().getName()).append(".creaOM()'. Error: ").append(aDSEExc.toString()).toString());

		/* Como en este caso ha habido una excepcion, prueba a escribir algo en el diario */
		setTipoLog("0");
		escribirDiario(new StringBuffer().append("Error al crear la OM '").append(om).append("'. Error: ").append(aDSEExc.toString()).toString());

		BbvaARQException bbvaArqEx = BbvaARQException.tipificarExcepcion("ARQ0400125", aDSEExc);
		bbvaArqEx.setCodigo("0102");
		bbvaArqEx.setMsgParameter("OM_NAME",om);
		bbvaArqEx.setOrigen(this);

		throw bbvaArqEx;
	}

	// This block resets the fields named in the "<name>-copiar" definition under "desde-<IdTx>" to
	// empty values. Any exception here is swallowed, so creation still returns the instance.
	try {
		if (getInstanceOM().isTrazaCopiador()) {
			datosTX = (com.ibm.dse.base.KeyedCollection) ((com.ibm.dse.base.KeyedCollection) DataElement.getExternalizer().readObject(new StringBuffer(String.valueOf(getInstanceOM().getName())).append("-copiar").toString(),new StringBuffer(String.valueOf(getInstanceOM().getName())).append(".sgm").toString())).getElementAt(new StringBuffer("desde-").append(getInstanceOM().getValueAt("IdTx")).toString());

			campos = datosTX.nestedFields();
			Enumeration aEnum = campos.elements();

			while (aEnum.hasMoreElements()) {
				resetear(getInstanceOM().getElementAt(((com.ibm.dse.base.DataElement) aEnum.nextElement()).getName()));
			}
		}
	}
	catch (Exception ex) {
	}

	// This is reached only when creation succeeded. Every failure above ends in a BbvaARQException
	// with code "0102".
	return getInstanceOM();
}
/**
* Comprueba si se ha lanzado un suceso y lo procesa.
* En caso de llamada sincrona espera que el suceso termine.
* En caso de llamada asincrona avisa dle evento de suceso y continua.
*/
private void sucesoAbad()  throws BbvaARQException {
	String nombreSuceso="";
	Context contexto = null;
	long mem1=0, mem2=0;

	try
	{
		// Event handling runs only when events are enabled and the context reports a non-empty
		// event name.
		if (Suceso.estanActivadosSucesos())
		{
			contexto = getContext();
			nombreSuceso = Suceso.haySuceso(contexto);
			if (nombreSuceso != null && nombreSuceso.length()>0)
			{
				// Mido consumo de memoria inicial
				if (Suceso.estanActivadosConsumosMemoria())
				{
					// Memory is measured as the heap in use (total minus free) and reported in KB.
					// For example, 10240 KB before and 12288 KB after is logged as "MD:2048KB,
					// MI:10240KB, MF:12288KB".
					mem1 = Runtime.getRuntime().totalMemory () - Runtime.getRuntime().freeMemory ();
				}
				// Tratamiento asincrono
				if (Suceso.estanActivadosSucesosAsincronos())
				{
					// The asynchronous dispatcher is created lazily and shared by all instances
					// through a static field.
					if (disp==null) {disp = new DispatcherJDOM();}
					if (Suceso.estanActivadosTiempos()) {
						// Elapsed time covers only the dispatch call. In asynchronous mode, that
						// is the time to hand off the event, not to process it.
						long t1 = System.currentTimeMillis();
						long t2 = 0;
						Suceso.procesaSucesoJDOMAsinc(contexto, nombreSuceso, disp);
						t2 = System.currentTimeMillis() - t1;
						// Escribir mensaje en el diario
						escribirDiarioRendimientoSuceso(nombreSuceso,new StringBuffer("T:").append(String.valueOf(t2)).toString());
					} else {
				    		Suceso.procesaSucesoJDOMAsinc(contexto, nombreSuceso, disp);
					}
				}
				// Tratamiento sincrono
				else
				{
					if (Suceso.estanActivadosTiempos()){
						long t1 = System.currentTimeMillis();
						long t2 = 0;
						Suceso.procesaSucesoJDOM(contexto, nombreSuceso);
						t2 = System.currentTimeMillis() - t1;
						// Escribir mensaje en el diario
				    	escribirDiarioRendimientoSuceso(nombreSuceso,new StringBuffer("T:").append(String.valueOf(t2)).toString());
				    }
				    else {
				    	Suceso.procesaSucesoJDOM(contexto, nombreSuceso);
			    }
				}
				// Mido consumo de memoria final
				if (Suceso.estanActivadosConsumosMemoria())
				{
					mem2 = Runtime.getRuntime().totalMemory () - Runtime.getRuntime().freeMemory ();
					// Escribir mensaje en el diario
				    escribirDiarioRendimientoSuceso(nombreSuceso,
						new StringBuffer("MD:").append(String.valueOf((mem2-mem1)/1024)).append("KB")
					.append(", MI:").append(String.valueOf(mem1/1024)).append("KB")
					.append(", MF:").append(String.valueOf(mem2/1024)).append("KB").toString());
				}
			}
		}
	} catch (Throwable e)
	{
		escribirDiarioErrorSuceso(nombreSuceso, e);
	}
}
/**
 * Retorna String con traza de pila de una excepcion.
 */
private String pilaExcepcionTexto(Throwable e)
{
	StringWriter sw = new StringWriter();
	PrintWriter pw = new PrintWriter(sw);
	e.printStackTrace(pw);
	return sw.toString();
}

/**
 * Escribir mensaje de error en el diario.
 */
private void escribirDiarioErrorSuceso(String nombreSuceso, Throwable e) throws BbvaARQException {
	boolean erroresActivados = false;
	try
	{
		erroresActivados = Suceso.estanActivadosErrores();
	} catch (Exception e1)
	{
	}
		if (erroresActivados)
		{
		String s="";
		// Event exceptions are logged by their message. Any other Throwable is logged with its
		// full stack trace.
		if (e instanceof SucesoException)
		{
			s = e.toString();
		} else
		{
			// Generar traza de error
			s = pilaExcepcionTexto(e);
		}
			// Escribir mensaje en el diario
		escribirDiarioRendimientoSuceso(nombreSuceso, s);
	}
}

/**
 * Escribir mensaje en el diario de rendimiento.
 */
private void escribirDiarioRendimientoSuceso(String nombreSuceso, String msj)
{
	try
	{
		// Performance entries are tagged "R" and their message is prefixed with "JDOM#". Write
		// failures are only traced.
		KeyedCollection datos = (com.ibm.dse.base.KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataRendimiento");
		datos.setValueAt("info_capa","R");
		datos.setValueAt("timestamp", FechaHora.fechahoraactual());
		datos.setValueAt("aplicacion", ((com.ibm.dse.base.KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData")).getElementAt("Aplicacion").getValue());
		datos.setValueAt("om",getNombreOM());
		datos.setValueAt("suceso",nombreSuceso);
		datos.setValueAt("tiempo",new StringBuffer("JDOM#").append(msj).toString());
		Diario.write(datos);
	} catch (Exception e)
	{
    	Trace.trace(nombreClase, 32, "",
    	new StringBuffer("Error al escribir en el Diario de 'Rendimiento'. Clase: '")
	.append(nombreClase).append(".escribirDiarioRendimiento(String)'. Error: ").append(e.toString()).toString());
	}
}
/**
 *
 * Realiza las acciones oportunas en el framework para ejecutar la accion pasada.
 *
 * Si no hay navegacion de estados se invoca execute(); en otro caso se ejecuta
 * el metodo asociado a la accion en el estado actual.
 *
 */
public void ejecutarAccion(String accion) throws BbvaException {

	// Declaracion de las variables que se usaran en este metodo
	EstadoOP state = null;
	String method = null;

	// Guardo el nombre de la accion a ejecutar
	setAccion(accion);

	try {
		Trace.trace(nombreClase, 32, "",
			new StringBuffer().append("Comienzo 'ejecutarAccion(").append(accion).append(")' de la OP: ").append(getName()).toString());

		// With no state graph, the default execute() runs. With a state graph, the method mapped
		// to the action in the current state is invoked by reflection.
		if (!controlaEstados()) {
			informarBufferErrores("execute", null);

			execute();
		}
		else {

			// Under state control, a blank action is rejected with ARQ1500350.
			if (accion == null || accion.trim().length() == 0) {
			    BbvaARQException bbvaArqEx = new BbvaARQException("ARQ1500350", "00", "00");
				bbvaArqEx.setCodigo("0102");
				bbvaArqEx.setOrigen(this);

				throw bbvaArqEx;
			}

			// A missing state is read as "0" by getEstado().
			state = (EstadoOP) getNavegacion().getEstado(getEstado());
			informarBufferErrores(accion, state.getCodigo());

			method = state.getMetodoAccion(accion);

			ejecutarMetodo(true, method);
		}

		/* Incorpora al final del bufferError el de la OM si se ha creado */
		if (getInstanceOM() != null)
			getBufferError().append(getInstanceOM().getBufferErrorTotal());

		/* Se comprueba si hay que lanzar algún suceso */
		sucesoAbad();

		Trace.trace(nombreClase, 32, "",
			new StringBuffer().append("Fin 'ejecutarAccion(").append(accion).append(")' de la OP: ").append(getName()).toString());
	}
	/* Controla las excepciones del framework BBVA */
	catch (BbvaException bbvaEx) {

		/* Al indicar la clase como origen se reemplaza el origen suministrado por el de la excepcion */
		bbvaEx.setOrigen(this);

		Trace.trace(nombreClase, 8, "",
			new StringBuffer().append(getClass().getName()).append(".ejecutarAccion() :: Excepción controlada: ").append(bbvaEx.toString()).append(". Operación Presentación: '").append(getName()).append("'. Acción: '").append(accion).append("'").toString());

		getBufferError().traceCBTF("OperacionPresentacion.ejecutarAccion() antes append");
		if (getInstanceOM() != null) {
			getBufferError().append(getInstanceOM().getBufferErrorTotal());
		}
		getBufferError().traceCBTF("OperacionPresentacion.ejecutarAccion() después append");

		// Relanza la misma excepcion BBVA con la que se le informó con la modificación de origen realizada
		throw bbvaEx;
	}
	/* Cualquier otra excepcion que no sea un excepcion BBVA */
	catch (Exception aEx) {

		Trace.trace(nombreClase, 8, "",
			new StringBuffer().append(getClass().getName()).append(".ejecutarAccion() :: Excepción NO controlada: ").append(aEx.toString()).append(". Operación Presentación: '").append(getName()).append("'. Acción: '").append(accion).append("'").toString());

		// Any non-framework exception is wrapped as ARQ1300000.
		BbvaARQException aBbvaExc = BbvaARQException.tipificarExcepcion("ARQ1300000",aEx);
		aBbvaExc.setOrigen(this);

		/* Incorpora al final del bufferError el de la OM si se ha creado */
		if (getInstanceOM() != null) {
			getBufferError().append(getInstanceOM().getBufferErrorTotal());
		}

		throw aBbvaExc;
	}
}
/**
 * Ejecuta el metodo por su nombre. Lanza excepcion si no existe el metodo
 * o si se produce un error no recuperado durante su ejecucion.
 */
private void ejecutarMetodo(boolean requerido, String nombre) throws BbvaException {

	// Declaracion de las variables que se usaran en este metodo
	Class			clase	= null;
	Method			metodo	= null;
	Class			clasePadre = null;

	clase = getClass();
	clasePadre = clase.getSuperclass();
	// Si la acción es precarga, se realiza el tratamiento previo para el buffer
	if (UtilPrecarga.isPrecarga(getContext())) {
		// Se realiza lo necesario para la precarga.
		doPrecarga();
	}

	Trace.trace(nombreClase, 32, "",
		new StringBuffer().append("Comienzo '").append(getClass().getName()).append(".ejecutarMetodo(").append(requerido).append(", ").append(nombre).append(")' de la Operación de Presentación: '").append(getName()).append("'.").toString());

	try {
		// Only no-argument methods are looked up. The search starts with methods declared on the
		// concrete class, so private methods count too, and then walks up the superclass chain.
		metodo = clase.getDeclaredMethod(nombre,null);
	}
	catch (NoSuchMethodException aEx) {
		while (metodo == null && clasePadre != null) {
			try {
				if (clasePadre != null) {
					metodo = clasePadre.getDeclaredMethod(nombre,null);
				}
			}
			catch (NoSuchMethodException aExcep) {
			}
			clasePadre = clasePadre.getSuperclass();
		}

		if (metodo == null) {
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ1500005", "00", "00");
			bbvaArqEx.setCodigo("0103");
			bbvaArqEx.setMsgParameter("CPR_ERR",
				new StringBuffer().append("No se encuentra método '").append(nombre).append("' en ").append(getClass().getName()).append(".").toString());
			bbvaArqEx.setOrigen(this);

			throw bbvaArqEx;
		}
	}

	try {
		// A private method found in a superclass would still be rejected by access checks. That
		// error falls into the generic catch below and becomes ARQ1500005 with code 0105.
		metodo.invoke(this, null);

		/* Incorpora al final del bufferError el de la OM si se ha creado */
		if (getInstanceOM() != null) {
			getBufferError().append(getInstanceOM().getBufferErrorTotal());
		}
		// Si la acción es precarga se realiza el tratamiento posterior para el buffer
		if (UtilPrecarga.isPrecarga(getContext()))
			// Se comprueban los errores en la precarga
			doPostPrecarga();
	}
	/* Excepcion lanzadas por invoke */
	catch (InvocationTargetException itExc) {
		Trace.trace(nombreClase, 8, "",
			new StringBuffer().append("Error controlado en: '").append(getClass().getName()).append(".ejecutarMetodo()'. Error: ").append(itExc.getTargetException()).toString());

		/* Incorpora al final del bufferError el de la OM si se ha creado */
		if (getInstanceOM() != null) {
			getBufferError().append(getInstanceOM().getBufferErrorTotal());
		}


		// Exceptions thrown by the target are unwrapped. Framework exceptions are rethrown as they
		// are, and anything else becomes ARQ1500305.
		if (itExc.getTargetException() instanceof BbvaNGException) {
			throw (BbvaNGException)itExc.getTargetException();
		}
		else if (itExc.getTargetException() instanceof BbvaException) {
			throw (BbvaException) itExc.getTargetException();
		}
		else {
			throw BbvaARQException.tipificarExcepcion("ARQ1500305", itExc.getTargetException());
		}
	}
	catch (Exception ex) {
		Trace.trace(nombreClase, 8, "",
			new StringBuffer().append("Error no controlado en: '").append(getClass().getName()).append(".ejecutarMetodo()'. Error: ").append(ex).toString());

		/* Incorpora al final del bufferError el de la OM si se ha creado */
		if (getInstanceOM() != null) {
			getBufferError().append(getInstanceOM().getBufferErrorTotal());
		}

		BbvaARQException bbvaArqEx = new BbvaARQException("ARQ1500005", "00", "00");
		bbvaArqEx.setCodigo("0105");
		bbvaArqEx.setOrigen(this);

		throw bbvaArqEx;
	}
}
/**
 *
 * Realiza las acciones oportunas por el framework para ejecutar la Operacion Multicanal.
 *
 */
protected final void ejecutarOM(OperacionMulticanal OM) throws BbvaException {

	Trace.trace(nombreClase, 32, "",
		new StringBuffer().append("Ejecutando la Operación Multicanal '").append(getNombreOM()).append("'.").toString());

	/* try-catch general de este metodo */
	try {
		/* Incorpora el buffer de la Operacion Multicanal al BufferError por defecto de la Operacion de Presentacion  */
		getBufferError().append(OM.getBufferErrorTotal());
		/* Ejecutamos la OM */
		OM.executeMainOperation();
	}
	/* Excepcion controlable */
	catch (BbvaException bbvaE) {

		// Se introducen los errores sean cuales sean
		if (OM != null)
			getBufferError().append(OM.getBufferErrorTotal());

		Trace.trace(nombreClase, 8, "NGE",
			new StringBuffer().append("Excepción controlado en '").append(getClass().getName()).append(".ejecutarOM(").append(getNombreOM()).append(")'. Excepción: ").append(bbvaE.toString()).toString());
		throw bbvaE;
	}
	/* Excepcion que no se ha controlado */
	catch (Exception aExc) {

		// Se mete el error en el diario de log multicanal.
		// Formato: NGE - Error no controlado en...
		if (OM != null)
			getBufferError().append(OM.getBufferErrorTotal());

		Trace.trace(nombreClase, 64, "NGE",
			new StringBuffer().append("Error no controlado en '").append(getClass().getName()).append(".ejecutarOM(").append(getNombreOM()).append(")'. Excepción: ").append(aExc.toString()).toString());

		// Only unexpected exceptions write a return journal entry from here. Framework exceptions
		// propagate without one.
		escribirDiarioOMVuelta(new StringBuffer().append("NGE - Error no controlado en '").append(getClass().getName()).append(".ejecutarOM(").append(getNombreOM()).append(").' Excepción: ").append(aExc.toString()).toString());

		BbvaARQException bbvaArqEx = new BbvaARQException("ARQ1500005", "00", "00");
		bbvaArqEx.setCodigo("0102");
		bbvaArqEx.setOrigen(this);

		throw bbvaArqEx;
	}
	/* Esto se ejecuta siempre, haya o no haya una excepcion. Sirve para
	liberar los recursos ocupados por la Operacion Multicanal, etc... */
	finally {
		/* Se cierra la Operación Multicanal. */
		OM.closeOM();
		Trace.trace(nombreClase, 32, "NGE",
			new StringBuffer().append("Ejecutada la Operación Multicanal '").append(getNombreOM()).append("'. Código: ").append(getClass().getName()).append(".ejecutarOM(").append(getNombreOM()).append(")").toString());
	}
}
/**
 * Realiza la escritura en diario de las operaciones multicanal
 *
 */
public void escribirDiario(String error) {

	// *** PASO 1: Comprobar si se debe escribir en el diario o no
	// Se debe de escribir en el diario si se da que:
	// 		tipo_log = "0" (ida) y no ha escrito algún diario con tipo "0" (ida)
	// 		o
	// 		tipo_log = "1" (vuelta) y no ha escrito algún diario con tipo "1" (vuelta)
	// 		y
	// 		estan activados los diarios multicanales
	// Sin OM creada no hay estado de escritura que consultar
	if (getInstanceOM() != null &&
		((getTipoLog().equals("0") && !getInstanceOM().escritoIda) ||
		(getTipoLog().equals("1") && !getInstanceOM().escritoVuelta)) &&
		(Diario.isNivelMulticanal())) {

			try {
				// Recupera la estructura de datos para el diario
				KeyedCollection datos = (com.ibm.dse.base.KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataMulticanal");

				// Rellena la información para esta capa (Multicanal)
				datos.setValueAt("info_capa", "M");
				// Obtiene el tipo de log (ida/vuelta)
				datos.setValueAt("tipo_log", getTipoLog());

				datos.setValueAt("timestamp", FechaHora.fechahoraactual());
				datos.setValueAt("aplicacion", ((com.ibm.dse.base.KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData")).getElementAt("Aplicacion").getValue());


				// Obtiene el es modo emulada
				boolean datosEmuladorInformados = false;
				try {
					datos.setValueAt("emulada", getValueAt("emulada").toString());
					datos.setValueAt("usu_emulador", (getValueAt("emulada").toString()).equals("true") ? getValueAt("usu_emulador").toString() : " ");
					datosEmuladorInformados = true;
				} catch (Exception err){ };

				// Genera el id_sesion en función de si el usuario está emulado o no
				Object idSessionTemp = getValueAt("id_sesion");
				// A missing session id is written as the literal text "null". With session "abc"
				// and operation 7, the field becomes "abc-7".
				String idSessionStr = "null";
				if (idSessionTemp != null){
					idSessionStr = (String)idSessionTemp;
				}
				if (datosEmuladorInformados){
					datos.setValueAt("id_sesion", new StringBuffer().append(idSessionStr).append("-").append(getOperation_number()).toString());
				} else {
					datos.setValueAt("id_sesion", new StringBuffer().append(idSessionStr).append("-").append(getOperation_number()).append("#false# ").toString());
				}

				datos.setValueAt("cod_logon", getValueAt("s_cod_logon"));
				datos.setValueAt("canal", getValueAt("s_canal"));
				datos.setValueAt("cod_bancoint", getValueAt("s_cod_bancoint"));
				datos.setValueAt("cod_producto", getValueAt("s_producto"));
				datos.setValueAt("cod_subproducto", getValueAt("s_subproducto"));
				datos.setValueAt("cod_bancoprint", getValueAt("s_cod_bancoprint"));
				datos.setValueAt("operacion", getNombreOM());
				// The error text is suffixed with the concrete class name, for example "msg/"
				// followed by the class name.
				datos.setValueAt("msg_error", new StringBuffer().append(error).append("/").append(this.getClass().getName()).toString());

				// The cookie is optional. Failures to read or set it are ignored, and a missing
				// value is written as an empty string.
				Object cookieSessionNabad = null;
				try {
					cookieSessionNabad = getValueAt("COOKIE_SESION_NABAD");
				} catch( Exception e ) {
				};
				try {
					// Si viene vacio se informa el campo a vacio
					datos.setValueAt("cookie_sesion_nabad", cookieSessionNabad!=null ? cookieSessionNabad : "");
				} catch( Exception setException ) {
				};

				// se escribe en el diario
				Diario.write(datos);

				// *** PASO 3: Actualización de los parámetros de estado
				if (getTipoLog().equals("0")){
					getInstanceOM().escritoIda = true;
				} else {
					getInstanceOM().escritoVuelta = true;
				}

			} catch (Exception e){
				// Descripción en el caso de un error en la escritura
				Trace.trace(nombreClase, 32, "", new StringBuffer().append("Error al escribir en diario(Operacion Multicanal.escribirDiario(String)). Error: ").append(e.toString()).toString());
			}
		}
}
/**
 * Escribe en el diario la informacion propia de la operacion multicanal, o en su defecto, si se
 * muestra el mensaje, el mensaje pasado
 * @param String nombreOM String con el nombre de la operacion multicanal con la que se realiza el diario
 * @param com.ibm.dse.base.Context contexto Contexto del cual se volcaran a la estructura del diario multicanal
 *		los datos referentes a la operacion multicanal.
 */
public void escribirDiario(String nombreOM, com.ibm.dse.base.Context contexto) {

	// *** PASO 1: Comprobar si se debe escribir en el diario o no
	// Se debe de escribir en el diario si se da que:
	// 		tipo_log = "0" (ida) y no ha escrito algún diario con tipo "0" (ida)
	// 		o
	// 		tipo_log = "1" (vuelta) y no ha escrito algún diario con tipo "1" (vuelta)
	// 		y
	// 		estan activados los diarios multicanales
	if (((getTipoLog().equals("0") && !getInstanceOM().escritoIda) ||
		(getTipoLog().equals("1") && !getInstanceOM().escritoVuelta)) &&
		(Diario.isNivelMulticanal())) {

			try {
				// Recupera la estructura de datos para el diario
				KeyedCollection datos = (com.ibm.dse.base.KeyedCollection) DataElement.getExternalizer().readObject("DiarioDataMulticanal");

				// Rellena la información para esta capa (Multicanal)
				datos.setValueAt("info_capa", "M");
				// Obtiene el tipo de log (ida/vuelta)
				datos.setValueAt("tipo_log", getTipoLog());

				datos.setValueAt("timestamp", FechaHora.fechahoraactual());
				datos.setValueAt("aplicacion", ((com.ibm.dse.base.KeyedCollection) DataElement.getExternalizer().readObject("GlobalBbvaNetData")).getElementAt("Aplicacion").getValue());


				// Obtiene el es modo emulada
				boolean datosEmuladorInformados = false;
				try {
					datos.setValueAt("emulada", getValueAt("emulada").toString());
					datos.setValueAt("usu_emulador", (getValueAt("emulada").toString()).equals("true") ? getValueAt("usu_emulador").toString() : " ");
					datosEmuladorInformados = true;
				} catch (Exception err){ };

				// Genera el id_sesion en función de si el usuario está emulado o no
				Object idSessionTemp = getValueAt("id_sesion");
				String idSessionStr = "null";
				if (idSessionTemp != null){
					idSessionStr = (String)idSessionTemp;
				}
				if (datosEmuladorInformados){
					datos.setValueAt("id_sesion", new StringBuffer().append(idSessionStr).append("-").append(getOperation_number()).toString());
				} else {
					datos.setValueAt("id_sesion", new StringBuffer().append(idSessionStr).append("-").append(getOperation_number()).append("#false# ").toString());
				}

				datos.setValueAt("cod_logon", getValueAt("s_cod_logon"));
				datos.setValueAt("canal", getValueAt("s_canal"));
				datos.setValueAt("cod_bancoint", getValueAt("s_cod_bancoint"));
				datos.setValueAt("cod_producto", getValueAt("s_producto"));
				datos.setValueAt("cod_subproducto", getValueAt("s_subproducto"));
				datos.setValueAt("cod_bancoprint", getValueAt("s_cod_bancoprint"));
				datos.setValueAt("operacion", nombreOM);
				// The message defaults to "OK". It is replaced when the operation does not trace
				// the copier.
				datos.setValueAt("msg_error", "OK");

				// Si la OM traza el copiador, mete los datos
				if (getInstanceOM().isTrazaCopiador())
				{
					// Recoge los datos que pueden modificarse a traves de la transaccion
					try
					{
						// Obtiene un puntero a las raices de la OM
						com.ibm.dse.base.KeyedCollection datosOM = getInstanceOM().getKeyedCollection();
						// Crea un KeyedCollection para meter los datos
						com.ibm.dse.base.KeyedCollection subDatosOM = new KeyedCollection();
						// Obtiene los elementos de la OM
						Hashtable campos = datosOM.getElements();
						// Recorre la lista de elementos de la OM, para copiarlos
						Enumeration e = campos.elements();
						// Each element is looked up by name in the child context. A missing name
						// aborts the copy, which is then only traced.
						while (e.hasMoreElements())
						{
							// Añade el valor contenido en el contexto al KeyedCollection datos de la OM
							subDatosOM.addElement(contexto.getCurrentChild().getKeyedCollection().getElementAt(((com.ibm.dse.base.DataElement) e.nextElement()).getName()));
						}
						// Se añade los datos al contexto
						datos.setValueAt("contexto",  subDatosOM);
					}
					catch (Exception exc)
					{
						Trace.trace(nombreClase, 32, "",
							new StringBuffer().append("Error al mapear los datos de la OM: '").append(getInstanceOM().getName()).append("' al contexto, para su escritura en el diario de la OM. Error: ").append(exc).toString());
					}
				}
				else
				{
					datos.setValueAt("msg_error", "No se copian datos.");
				}

				Object cookieSessionNabad = null;
				try {
					cookieSessionNabad = getValueAt("COOKIE_SESION_NABAD");
				} catch( Exception e ) {
				};
				try {
					// Si viene vacio se informa el campo a vacio
					datos.setValueAt("cookie_sesion_nabad", cookieSessionNabad!=null ? cookieSessionNabad : "");
				} catch( Exception setException ) {
				};

				// se escribe en el diario
				Diario.write(datos);

				// *** PASO 3: Actualización de los parámetros de estado
				if (getTipoLog().equals("0"))
					getInstanceOM().escritoIda = true;
				else
					getInstanceOM().escritoVuelta = true;

			} catch (Exception e){
				// Descripción en el caso de un error en la escritura
				Trace.trace(nombreClase, 32, "",
					new StringBuffer().append("Error al escribir en el Diario de la 'Operacion Multicanal'. Clase: '").append(nombreClase).append(".escribirDiario(String, Context)'. Error: ").append(e.toString()).toString());
			}
		}
}
/*
********************************************************************************************
******************************* MANEJO DE DIARIOS ******************************************
********************************************************************************************
*/
private void escribirDiarioOMIda() {
	setTipoLog("0");
  	escribirDiario(getNombreOM(), getContext());
}
private void escribirDiarioOMVuelta() {
	setTipoLog("1");
  	escribirDiario(getNombreOM(), getContext());
}
/**
 * Despite its name, the parameter is passed as the operation name, so the message ends up in the
 * "operacion" field of a return entry.
 */
private void escribirDiarioOMVuelta(String msg) {
	setTipoLog("1");
  	escribirDiario(msg, getContext());
}
/**
 *
 * Realiza las acciones oportunas por defecto en este framework para ejecutar la
 * operacion de Presentacion.
 *
 */
public void execute() throws BbvaException {

  	Trace.trace(nombreClase, 32, "", "Comienzo execute de la OPres.");

  	// Declaracion de las variables que se usaran en este metodo
  	OperacionMulticanal operacionM = null;

  	/* Actividad previa a la ejecucion de la Operacion de Presentación. */
  	preExecute();

  	/* Si SI hay Operacion Multicanal asociada */
  	if (getNombreOM() != null) {

		// The preload flag is read once, so the pre and post hooks agree even if the context
		// changes during execution.
		boolean boolPrecarga = UtilPrecarga.isPrecarga(getContext());

		// Si la acción es precarga, se realiza el tratamiento previo para los buffers de las OM
		if (boolPrecarga)
			// Se realiza la precarga
			doPrecarga();

		/* Crea la Operacion Multicanal */
		operacionM = creaOM(getNombreOM());

		/* Ejecuta la Operacion Multicanal */
		ejecutarOM(operacionM);

		// Si la acción es precarga se realiza el tratamiento posterior para los buffers de la OM
		if (boolPrecarga)
			// Se comprueban los errores en la precarga
			doPostPrecarga();

		/* Actividad posterior a la ejecucion de la Operacion de Presentación. */
		postExecute();

		// PARA EL BUFFER ERROR
		getBufferError().traceCBTF("OPres.execute 1");
		// Se introducen los errores
		getBufferError().append(operacionM.getBufferErrorTotal());
		getBufferError().traceCBTF("OPres.execute 2");

  	}
  	else {
  		postExecute();
  	}

  	Trace.trace(nombreClase, 32, "", "Fin execute de la OPres.");
}
/**
 * doPostPrecarga.
 * Lleva a cabo las actividades necesarias para consultar el buffer y así evaluar los errores para
 * la precarga. A continuación se realiza lo posible para la precarga específica de la OP.
 */
protected void doPostPrecarga() throws BbvaARQException {

	// The base class evaluates preload errors first. After that, data for the operation's specific
	// preload is cleared.
	super.doPostPrecarga();
	// Si la OM tiene precarga específica, se borran sus datos.
	if ( getInstanceOM() != null && getInstanceOM().getOmPrecargaEspecifica() != null )
		getInstanceOM().borrarDatosOmPrecargaEspecifica();
}

/**
 *
 * Genera el formato de salida a la Jsp asociado a la Operacion.
 *
 */
public Hashtable formatJspData() throws BbvaException {

	// Declaracion de las variables locales al metodo
	Hashtable				tabla = null;
	JspFormat 				fmt = null;

	try {
		fmt = getJspFormat();
		// A state without an output format formats nothing.
		if (fmt != null)
			tabla = fmt.format(getContext());
		// A null format result, or no format, is replaced with an empty table, so callers never get null.
		if (tabla == null) {
			tabla = new Hashtable();
		}

		return tabla;
	}
	catch (DSEException aDSEExc) {

		Trace.trace(nombreClase, 64, new StringBuffer().append(getClass().getName()).append(". Error al formatear los datos para la JSP en '").append(getClass().getName()).append("'. Error: ").append(aDSEExc).toString());

		BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion ("ARQ0400500", aDSEExc);
		aBbvaARQExc.setCodigo("0102");
		aBbvaARQExc.setOrigen(this);

		throw aBbvaARQExc;
	}
	catch (Exception aExc) {

		Trace.trace(nombreClase, 64, new StringBuffer().append(getClass().getName()).append(". Error al formatear la JSP para ").append(getClass().getName()).append(". ").append(aExc).toString());

		BbvaARQException aBbvaARQExc = BbvaARQException.tipificarExcepcion ("ARQ1500500", aExc);
		aBbvaARQExc.setCodigo("0102");
		aBbvaARQExc.setOrigen(this);

		throw aBbvaARQExc;
	}
}
/**
 * @return El atributo 'accion'. Nombre de la acción que se esta ejecutando.
 */
public java.lang.String getAccion() {
	return accion;
}
/**
 * Devuelve el bufferError de la Operacion Presentacion.
 */
public BufferError getBufferErrorTotal() {

	return getBufferError();
}
/**
 *Obtiene el contexto del proceso principal.
 *@return Context
 */
protected final com.ibm.dse.base.Context getContextoProceso() {
	// The process context is the parent of this operation's context.
	return getContext().getParent();
}
/**
 * Obtiene el nombre del objeto context. Mediante este método podemos saber a qué objeto
 * OP pertenece.
 */
protected final String getCtxNombre() {

	return (String)getDato("OPComun.nombreOP");
}
/**
 * No aporta datos específicos del contexto; devuelve null.
 */
protected final String getDatosContexto(com.ibm.dse.base.Context contexto) {

	return null;
}
/**
 * @return El campo estado dentro el diagrama de estados en el que se encuentra.
 *
 * Si no esta establecido, lo pone a "0"
 */
public final String getEstado() {

	String state = null;
	try
	{
		state = (String) getValueAt("OPComun.estadoOP");

	}
	catch (DSEObjectNotFoundException e){};
	// A null state, or one missing from the context, defaults to "0".
	if (state==null)
		state = "0";
	return state;
}
/**
 * @return El atributo 'instanceOM'. Operacion Multicanal asociada a las operaciones.
 */
public final OperacionMulticanal getInstanceOM() {
	return instanceOM;
}
/**
 * Busca el formato JSP de la operacion: el asociado al estado actual si se
 * controlan estados, o el formato "jspFormat" en otro caso.
 */
private JspFormat getJspFormat() throws BbvaException {

	String fmtNombre = null;
	JspFormat fmt = null;


	/* Si se controlan estados */
	if (controlaEstados()) {

		// The output format is chosen by the current state. If the state has no mapping, null is
		// returned rather than an error.
		fmtNombre = (String) getResultado().getFlujo().get(getEstado());
		if (fmtNombre == null) {
			return null;
		}
		/* Transformamos de formato externo a interno */
		try {
			// State-driven formats are read from "<operation name>.sgm".
			fmt = (JspFormat) FormatElement.getExternalizer().readObject(fmtNombre, new StringBuffer().append(getName()).append(".sgm").toString());
		}
		catch (IOException aIOExc)  {
			BbvaARQException aBbvaExc = new BbvaARQException("ARQ0400505", "04", "10", aIOExc);
			aBbvaExc.setCodigo("0102");

			throw aBbvaExc;
		}
	}
	else {

		try {
			fmtNombre = "jspFormat";
			fmt = (JspFormat) getFormat(fmtNombre);
		}
		catch (DSEInvalidArgumentException aDSEIAExc) {
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ0400505", "04", "02", aDSEIAExc);
			aBbvaARQExc.setCodigo("0102");

			throw aBbvaARQExc;
		}
	}

	return fmt;
}
/**
 * Objeto donde se identifica como grafo el diagrama de estados de la OP
 */
FlujoOP getNavegacion() {

	// The state graph is created lazily and is never null. An empty graph means the operation does
	// not control states.
	if (navegacion == null) {
		navegacion = new FlujoOP();
	}

	return navegacion;
}
/**
 * @return El atributo 'nombreOM'. Nombre de la Operation Multicanal de la OPRES.
 */
public final String getNombreOM() {
	return nombreOM;
}
protected long getOperation_counter() {
	return Operation_counter;
}
protected long getOperation_number() {
	return Operation_number;
}
/**
 * Busca el formato de entrada: el asociado al estado actual y a la accion si se
 * controlan estados, o el formato "htmlRequestFormat" en otro caso.
 */
public final RequestFormat getRequestFormat(String accion) throws BbvaException {

	String fmtNombre = null;
	RequestFormat fmt = null;


	/* Si se controlan estados */
	if (controlaEstados()) {

		fmtNombre = getNavegacion().getRequestFormat(getEstado(), accion);
		// A blank request format name for the state and action means there is no input format, and
		// null is returned.
		if (fmtNombre == null || fmtNombre.trim().length() == 0) {
			// With no state graph, the fixed "htmlRequestFormat" format is used.
			return null;
		}
		/* Recuperamos de formato externo a interno */
		try {
			fmt = (RequestFormat) FormatElement.getExternalizer().readObject(fmtNombre, new StringBuffer().append(getName()).append(".sgm").toString());
		}
		catch (IOException aDSEIOExc) {

			Trace.trace(nombreClase, 64, "",
				new StringBuffer().append("Error al obtener requestFormat para la operación ").append(getName()).append(" con la acción ").append(accion).toString());

			BbvaARQException aBbvaExc = new BbvaARQException("ARQ0400300", "04", "10", aDSEIOExc);
			aBbvaExc.setCodigo("0102");

			throw aBbvaExc;
		}
	}
	else {

		try {
			fmtNombre = "htmlRequestFormat";
			fmt = (RequestFormat) getFormat(fmtNombre);
		}
		catch (DSEInvalidArgumentException aDSEIExc) {

			BbvaARQException aBbvaExc = new BbvaARQException("ARQ0400300", "04", "02", aDSEIExc);
			aBbvaExc.setCodigo("0102");

			throw aBbvaExc;
		}
	}

	return fmt;
}
/**
 * Objeto donde se identifica la navegacion del diagrama de estados de la OP
 */
final FlujoOP getResultado() {

	if (resultado == null) {
		resultado = new FlujoOP();
	}

	return resultado;
}
/**
 * @return El atributo 'tipoLog'. Se usa para la escritura en el diario multicanal.
 */
protected final java.lang.String getTipoLog() {
	return tipoLog;
}
/**
 * Habilita los campos del bufferError para su depuracion
 */
private void informarBufferErrores(String nombreAccion, String nombreEstado) {

	// Slots 20, 21 and 22 of the error buffer hold the operation name, the action and the state.
	// The state is recorded only when one is known.
	getBufferError().setValue(BufferError.BE_PRESENTACION_NOMBRE, getName());
	getBufferError().setValue(BufferError.BE_PRESENTACION_ACCION, nombreAccion);

	if (nombreEstado != null)
		getBufferError().setValue(BufferError.BE_PRESENTACION_ESTADO, nombreEstado);
}
/**
 * Inicializa los datos comunes, el tipo de contexto y los datos de las OMs de la OP.
 */
public final void inicializar() throws BbvaARQException  {

	/* Inicializa los elementos en el contexto de la OP */
	inicializarDatosComunes();

	// Common data is added before the context type is set and before the multichannel data is
	// loaded.
	getContext().setType("OP");

	/* Incluir la lista de identificadores de Operacion Multicanal adicionales */
	actualizarListaIdentificadores();
}
/**
 * Metodo para incluir los datos comunes a todas las Operaciones de Presentacion.
 *
 */
private void inicializarDatosComunes() throws BbvaARQException {

	// Declaracion de las variables locales a este metodo
	KeyedCollection		data = null;

	/* Metemos dentro del contexto de las operaciones una KeyedCollection con los datos */
	/* comunes a todas ellas */
	try {
		// Loading the common data or adding it to the context fails with ARQ0400355.
		data = (KeyedCollection) DataElement.readObject("OPComun");
	}
	catch (java.io.IOException aIOExc) {
		throw new BbvaARQException("ARQ0400355", "04", "10", aIOExc);
	}

	try {
		getContext().addElement(data);
		// The operation name is stored in "OPComun.nombreOP", so the common data must already be
		// in the context.
		setCtxNombre();
	}
	catch (DSEInvalidRequestException aDSEIRExc)  {
		throw new BbvaARQException("ARQ0400355", "04", "02", aDSEIRExc);
	}
}
/**
 * Lee del tag las OMs referenciadas, la navegacion de estados y los resultados de la OP.
 */
public final Object initializeFrom(Tag aTag) throws IOException, DSEException {

	// Declaracion de las variables locales de este metodo
	EstadoOP est = null;
	Hashtable estados = null;
	String	nombre = null;
	String	metodo = null;
	String	accion = null;
	String	fmt = null;
	Enumeration theSubTags;
	Tag nextSubTag;

	super.initializeFrom(aTag);

	// The first subtag is consumed before the loop. The loop stops at the closing tag "/<name>" or
	// when the subtags run out.
	theSubTags = aTag.getSubTags().elements();
	nextSubTag = (Tag) theSubTags.nextElement();
	try {
		while (theSubTags.hasMoreElements() && !nextSubTag.getName().equals("/" + aTag.getName())) {

			// Each "refId" attribute adds a multichannel identifier. Order matters, because
			// preExecute() takes the first one.
			if ( nextSubTag.getName().equals("refOM")){
				Enumeration en = nextSubTag.getAttrList().elements();
				while (en.hasMoreElements()) {
					TagAttribute attribute = (TagAttribute) en.nextElement();
					if (attribute.getName().equals("refId")) {
						getListaIdentificadores().addElement(attribute.getValue());
					}
				}
			}
			else if (nextSubTag.getName().equals("navegacionOP")) {
				Enumeration e = nextSubTag.getSubTags().elements();
				while (e.hasMoreElements()) {
					Tag t = (Tag) e.nextElement();

					if (t.getName().equals("estadoOP")) {
						// Attributes that are missing default to empty strings before the state is
						// registered.
						nombre = "";
						accion = "";
						metodo = "";
						fmt = "";

						Enumeration en = t.getAttrList().elements();

						while (en.hasMoreElements()) {
							TagAttribute attribute = (TagAttribute) en.nextElement();
							if (attribute.getName().equals("id")) {
								nombre = (String) attribute.getValue();
							}

							if (attribute.getName().equals("accion")) {
								accion = (String) attribute.getValue();
							}

							if (attribute.getName().equals("metodo")) {
								metodo = (String) attribute.getValue();
							}

							if (attribute.getName().equals("requestFmt")) {
								fmt = (String) attribute.getValue();
							}
						}
						anadirEstado(nombre, accion, metodo, fmt);
					}
				}
			}
			else if (nextSubTag.getName().equals("resultadoOP")) {
				Enumeration e = nextSubTag.getSubTags().elements();
				while (e.hasMoreElements()) {
						Tag t = (Tag) e.nextElement();

						if (t.getName().equals("salidaOP")) {
							nombre = "";
							fmt = "";

							Enumeration en = t.getAttrList().elements();

							while (en.hasMoreElements()) {
								TagAttribute attribute = (TagAttribute) en.nextElement();
								if (attribute.getName().equals("id")) {
									nombre = (String) attribute.getValue();
								}
								if (attribute.getName().equals("jspFmt")) {
									fmt = (String) attribute.getValue();
								}
							}
							anadirResultado(nombre, fmt);
						}
				}
			}
			nextSubTag = (Tag) theSubTags.nextElement();
		}
	}
	catch (Exception e) {
		// Any parsing failure is rethrown as an IOException carrying only the original message.
		throw new IOException(e.toString());
	}

	return this;
}
/**
 * Incluye la marca de numero de operacion en la OP
*/
protected synchronized void marcaOperacion() {
	// The counter is static, so every presentation operation in the process draws from the same
	// sequence. Each multichannel operation created here gets the next value, for example 41
	// becomes 42, and that value is stored as this instance's operation number.
	long incContador = getOperation_counter();
	incContador++;
	setOperation_counter( incContador );
	// The number is copied to the instance so that journal entries for this operation keep their
	// own value even after other operations advance the shared counter.
	setOperation_number(getOperation_counter());
}
/**
 * Actividad posterior a la ejecucion de una OP.
 *
 * La implementacion por defecto no hace nada.
 */
public void postExecute() throws BbvaException {
}
/**
 * Actividad previa a la ejecucion de una OP por accion.
 *
 * La implementacion por defecto es anadir la OM correspondiente
 * (la primera de la lista de identificadores).
 */
public void preExecute() throws BbvaException {

        // Coloca como OM la primera de la lista de identificadores.
	if( !getListaIdentificadores().isEmpty() )
  	{
		// Only the first identifier becomes the multichannel operation. Any others are loaded as
		// data only.
		setNombreOM((String) getListaIdentificadores().elementAt(0));
 	}
}
/**
 *
 * Determina si se puede realizar o no el metodo de entrada.
 *
 */
public final boolean puedeEjecutarAccion(String accion) {

	// Declaracion de las variables locales utilizadas en este metodo
	EstadoOP e = null;
	String m = null;
	String mP = null;

	/* Si no hay alguna navegacion entre estados ... */
	if (!controlaEstados()) {
		// Without state control, every action is allowed.
		return true;
	}

	/* Hay navegacion entre estados ... */
	if (accion == null || accion.trim().length() == 0) {
 		return false;
	}

	e = (EstadoOP) getNavegacion().getEstado(getEstado());
	m = e.getMetodoAccion(accion);

	return (m != null && m.trim().length() != 0);
}
/**
 * Resetea un registro.
 */
protected void resetear(DataElement dE) {
	// Resetting works recursively. Fields are set to null and collections are walked element by
	// element. Other element types are left unchanged.
	if (dE instanceof DataField) {
		((DataField) dE).setValue(null);
	} else if (dE instanceof DataCollection) {
		DataCollection  dc = (DataCollection) dE;


		Enumeration subElem = dc.getEnumeration();
		DataElement subDElem = null;

		while (subElem.hasMoreElements()) {
			subDElem = (DataElement) subElem.nextElement();

			resetear(subDElem);
		}
	}
}
/**
 * Asigna el nombre de la accion que se esta ejecutando.
 * @param newValue java.lang.String
 */
private void setAccion(java.lang.String newValue) {
	this.accion = newValue;
}
/**
 * Pone en el contexto el nombre de la OP.
 */
private void setCtxNombre() {
	setDato("OPComun.nombreOP", getName());
}
/**
 * Establece el estado en el diagrama de estados
 */
public final void setEstado(String state) {
	setDato("OPComun.estadoOP", state);
}
/**
 * Pone el campo 'instanceOM' con la Operacion Multicanal asociada en esta OP.
 */
final void setInstanceOM(OperacionMulticanal aInstaceOM) {
	this.instanceOM = aInstaceOM;
}
/**
 * Establece el objeto FlujoOP
 */
protected final void setNavegacion(FlujoOP newNavegacion) {
	this.navegacion = newNavegacion;
}
/**
 * Pone el campo 'nombreOM' con el nombre de la Operacion Multicanal asociada en esta OP.
 * @param newNombreOM java.lang.String
 */
protected final void setNombreOM(String newNombreOM) {
	this.nombreOM = newNombreOM;
}
protected void setOperation_counter(long newOperation_counter) {
	Operation_counter = newOperation_counter;
}
protected void setOperation_number(long newOperation_number) {
	Operation_number = newOperation_number;
}
/**
 * Establece el objeto FlujoOP
 */
protected final void setResultado(FlujoOP newResultado) {
	this.resultado = newResultado;
}
/**
 * Pone el campo 'tipoLog' con el tipo de log que se esta realizando ("0" ida, "1" vuelta).
 * @param newTipoLog java.lang.String
 */
protected final void setTipoLog(java.lang.String newTipoLog) {
	this.tipoLog = newTipoLog;
}
}
