package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.utilsabad.UtilPrecarga;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class Proceso extends OperacionGenericaPresentacion{
	
	public static final String STR_PR_FUNCIONALIDAD = "XTI_FUNC";
	
    private OperacionPresentacion operacionInvocada;
    private OperacionPresentacion operacionAEjecutar;
    private String nombreOperacionAEjecutar;
    private boolean guardarContexto; 
    private FlujoProceso resultado;
    private FlujoProceso navegacion;
    /**
	 * @uml.property  name="secuenciaCompletada"
	 */
	private boolean secuenciaCompletada; 
    private static final String nombreClase="com.meltenix.ii.sf.operacion.Proceso";
	
    /**
     * Proceso constructor comment.
     */
    public Proceso() {
        super();
    }
    
	/**
     * Proceso constructor comment.
     * @param anOperationName java.lang.String
     * @exception java.io.IOException descripción de la excepción.
     */
    public Proceso(String anOperationName) throws IOException {
        super(anOperationName);
    }
    
    /**
     * Proceso constructor comment.
     * @param anOperationName java.lang.String
     * @param aParentContext com.ibm.dse.base.Context
     * @exception java.io.IOException descripción de la excepción.
     * @exception com.ibm.dse.base.DSEInvalidRequestException descripción de la excepción.
     */
    public Proceso(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException {
        super(anOperationName, aParentContext);
    }
    
    /**
     * Proceso constructor comment.
     * @param anOperationName java.lang.String
     * @param aParentContext java.lang.String
     * @exception java.io.IOException descripción de la excepción.
     * @exception com.ibm.dse.base.DSEObjectNotFoundException descripción de la excepción
     * @exception com.ibm.dse.base.DSEInvalidRequestException descripción de la excepción.
     */
    public Proceso(String anOperationName, String aParentContext) throws IOException, DSEObjectNotFoundException, DSEInvalidRequestException {
        super(anOperationName, aParentContext);
    }
    
    
	private void actualizarContexto() {
		
		// guardarContexto, forzar grabar el contexto - porque a veces no se vera que ha sido modificado, 
		// y por tanto no se grabará, pero por alguna razón es necesario que se grabe.
		setGuardarContexto(true);

	}
	
	protected void actualizarEstado() {
	}
	
	protected void actualizarJsp() {		
		// The JSP is looked up by process state, OP name and OP state. Those must match the
		// salidaPr entries loaded in initializeFrom.
		setJsp (getResultado().getJspFile (getEstado(),getNombreOperacionAEjecutar(),getOperacionAEjecutar().getEstado()));
	}
	
	/**
	 * Método que actualiza el URL del proceso 
	 */
	protected void actualizarUrlData () {
	}
	
	/**
	 * @param nombre
	 * @param op
	 * @param accion
	 */
	private void anadirEstado(String nombre, String op, String accion) {
		getNavegacion().anadirEstado (nombre, op, accion);
	}
	
	/**
	 * @param nombre
	 * @param op
	 * @param estadoOp
	 * @param jspFile
	 */
	private void anadirResultado (String nombre, String op, String estadoOp, String jspFile) {
		getResultado().anadirResultado (nombre, op, estadoOp, jspFile);
	}
	
	/**
	 * Método que busca si existe el contexto correspondiente a su nombre de operación.
	 * @param nombreOP descripción de parámetro.
	 * @return Context
	 */
	protected final Context buscarCtxOP(String nombreOP) {				
		// Only returns the first child context whose "OPComun.nombreOP" equals the name. Children
		// without that field are skipped, and null means none matched.
		for (Enumeration e = getContext().getChildren().elements(); e.hasMoreElements();) {
			Context ctx = (Context)e.nextElement();
			try {
				// If the stored value is null this throws NullPointerException, which is not
				// caught here.
				if (ctx.getValueAt("OPComun.nombreOP").equals(nombreOP)) {
					return ctx;
				}
			} catch (DSEObjectNotFoundException aDSEExc) {			
			}
		}
		return null;
	}
		
	/**
	 * @exception com.meltenix.ii.sf.base.BbvaException descripción de la excepción.
	 */
	protected void completarExecute () throws BbvaException {
	}
	
	/**
	 * Comprueba si estamos en el algoritmo secuencial de circuitos alternativos.
	 * @return boolean
	 */
	private boolean controlaEstados() {
		
		// dependiendo de si estamos en el algoritmo secuencial o en el routing,
		// el controlEstados será diferente.

		if ((getNavegacion() != null) && (!getNavegacion().estaVacio())) {
			// en el caso del algoritmo secuencial, los estados no son vacios. 
			return true;
		}
		else {
			// tenemos algoritmo de routing para implementar// por lo tanto
			// vamos a realizar el control estados con el valor_salida de la op.
			return false;
		}
	}

	public void copiarAOP() {
		KeyedCollection data=null, destino=null, valoresKc=null;
		try {
			// The copy map is read on every call from "<name>-copiar" in "<name>.sgm". For a
			// process named "pr1" that is "pr1-copiar" in "pr1.sgm", and the entry used is "a-"
			// plus the OP name. Any failure, including a missing entry, is only traced, so the OP
			// runs with whatever data it already had.
			data=(KeyedCollection)DataElement.getExternalizer().readObject(new StringBuffer().append(getName()).append("-copiar").toString(), new StringBuffer().append(getName()).append(".sgm").toString());
			destino=getOperacionAEjecutar().getContext().getKeyedCollection();
			valoresKc=(KeyedCollection)data.getElementAt(new StringBuffer().append("a-").append(getNombreOperacionAEjecutar()).toString());
			// The final flag is true when copying into the OP and false when copying back from it;
			// copiarDesdeOP passes false.
			copiarDatos(getKeyedCollection(), destino, valoresKc, true);
		} catch (Exception aExc) {
			Trace.trace(nombreClase, 64, "",
						new StringBuffer().append(getClass().getName()).append(".copiarAOP(). Error: ").append(aExc.toString()).toString());
		}
	}

	public void copiarDesdeOP() {
		KeyedCollection data=null, origen=null, valoresKc=null;
		try {
			data=(KeyedCollection)DataElement.getExternalizer().readObject(new StringBuffer().append(getName()).append("-copiar").toString(), new StringBuffer().append(getName()).append(".sgm").toString());
			origen=getOperacionAEjecutar().getContext().getKeyedCollection();
			// Here the key is built from getOperacionAEjecutar().getName(), while copiarAOP builds
			// it from nombreOperacionAEjecutar. The two agree because executeOP sets both from the
			// same OP.
			valoresKc=(KeyedCollection)data.getElementAt(new StringBuffer().append("desde-").append(getOperacionAEjecutar().getName()).toString());
			copiarDatos(origen, getKeyedCollection(), valoresKc, false);
		} catch(Exception aExc) {
			Trace.trace(nombreClase, 64, "",
						new StringBuffer().append(getClass().getName()).append(".copiarDesdeOP(). Error: ").append(aExc.toString()).toString());
		}
	}
	
	/**
	 * @exception com.meltenix.ii.sf.base.BbvaException descripción de la excepción.
	 */
	protected void encadenarOP() throws BbvaException {
			}
	
	/**
	 * Ejecuta la OP dentro del proceso y prepara los datos de la jsp.
	 * @param op OperacionPresentacion
	 * @param accion java.lang.String
	 * @exception com.meltenix.ii.sf.base.BbvaException descripción de la excepción.
	 */
	public void execute (OperacionPresentacion op,String accion) throws BbvaException {
		Hashtable datosJsp = null;
		boolean flagColombia = false;
		
		setNombreOperacionAEjecutar(op.getName());
		setOperacionAEjecutar(op);  		
		// Order matters. The OP must be registered before prepararExecute and executeOP. The hooks
		// run after the action has succeeded, and actualizarContexto runs before the JSP is
		// resolved from the process and OP states.
		prepararExecute();		
		executeOP(op, accion);
		Trace.trace (nombreClase, 32, "","Ejecutada la OP en el proceso.");				
		encadenarOP();
		completarExecute();
		actualizarEstado();
		// Forces the context to be saved even when no change is detected.
		actualizarContexto();
		Trace.trace (nombreClase, 32, "",this.getClass().getName()+".formatJspData() :: Formateando los datos de la jsp: "+getJsp());
		
		try {
			// A missing setting, a non-String value or any other failure is swallowed, and
			// flagColombia stays false, so the non-Colombia path is taken.
			String aplicacionColombia = (String)(Settings.getSettings().getValueAt("AplicacionColombia"));
			if (aplicacionColombia.equalsIgnoreCase("yes")){
				flagColombia = true;
			}
		} catch (Throwable t) {}
		
		if (flagColombia) {
			try {
				// In Colombia mode the JSP data is only formatted when "ApliError" is exactly
				// "NO". Any other value leaves the JSP and operacionInvocada untouched, and a
				// missing value becomes a BbvaException.
				if (this.getValueAt("ApliError").equals("NO")){
					datosJsp = getOperacionAEjecutar().formatJspData();
					Trace.trace (nombreClase, 32, "", "Formateados los datos de la jsp.");
					setDato("PrComun.jspData", datosJsp);
					actualizarJsp();
					actualizarUrlData();				
					// Clears the invoked OP once its page data is ready, so the next request has
					// to instantiate it again.
					setOperacionInvocada(null);
				}
            } catch (DSEObjectNotFoundException ex) {
            	throw new BbvaException("Error obteniendo valor de ApliError");
            }
		} else {
			datosJsp = getOperacionAEjecutar().formatJspData();
			Trace.trace (nombreClase, 32, "", "Formateados los datos de la jsp.");
			setDato("PrComun.jspData", datosJsp);
			actualizarJsp();
			actualizarUrlData();				
			setOperacionInvocada(null);
		}
	}

	/**
	 * Método que ejecuta la OP principal.
	 * @param aOperation OperacionPresentacion
	 * @param action java.lang.String
	 * @exception BbvaException descripción de la excepción.
	 */

	
	public final void executeMainOperation(OperacionPresentacion aOperation, String action) throws BbvaException {
		
        try {
        	
			// mensaje de inicio.
			Trace.trace(nombreClase, 32, "",
								"Comienzo '" + this.getClass().getName() + ".executeMainOperation(" + aOperation.getName() + ", "
								+ action + ")'. Proceso: '" + getName() + "'.");

				// The precarga check is made once, so doPostPrecarga only runs when doPrecarga
				// ran. An exception from execute skips doPostPrecarga.
				boolean isPrecarga = UtilPrecarga.isPrecarga(getContext());
				if (isPrecarga){
					doPrecarga();
				}
				
				// La funcionalidad viene en el contexto
				informarBufferErrores(getFuncionalidad());
				// The OP's errors are appended before execution and again in the catch blocks, so
				// a failed run can append them twice.
				getBufferError().append(aOperation.getBufferErrorTotal());
				execute(aOperation, action);
			
				if (isPrecarga){
					doPostPrecarga();
				}

            // mensaje de fin.
            Trace.trace(nombreClase, 32, "",
					"Fin '" + this.getClass().getName() + ".executeMainOperation(" + aOperation.getName() + ", "
					+ action + ")'. Proceso: '" + getName() + "'.");	
			
		} catch(BbvaException bbvaEx) {

			// excepcion controlada.
			Trace.trace(nombreClase, 8, "",
							"Excepción controlada: " + bbvaEx.toString() + "'. Clase: '"
							+ this.getClass().getName() + ".executeMainOperation()'. "
							+ "Operación Presentación: '" + aOperation.getName() + "'. Acción: '"
							+ action + "'");

			// se obtiene el error de la OP ejecutada
			getBufferError().append(aOperation.getBufferErrorTotal());
		
			 // se lanza la excepcion, indicando quien la ha lanzado.
			 bbvaEx.setOrigen(this);
			 
			 // miramos si tiene o no cookie_sesion_nabad
			 String cookie_sesion_nabad = "";
			 try {
                 // A missing or unreadable cookie leaves the value as "", so
                 // setCookie_sesion_nabad never receives null from here.
                 cookie_sesion_nabad = (String)getContext().getElementAt("COOKIE_SESION_NABAD").getValue();
			 }
             catch (Exception e) {                 
			 }			 
			 bbvaEx.setCookie_sesion_nabad(cookie_sesion_nabad);
			 throw bbvaEx;		
		} catch(Exception aExc) {
			
			// se tipifica la excepcion.
			Trace.trace(nombreClase, 8, "",
							"Excepción NO controlada: " + aExc.toString() + "'. Clase: '"
							+ this.getClass().getName() + ".executeMainOperation()'. "
							+ "Operación Presentación: '" + aOperation.getName() + "'. Acción: '"
							+ action + "'");

			 // Any exception that is not a BbvaException is wrapped as ARQ0000101, so callers only
			 // ever see BbvaException subtypes.
			 BbvaARQException bbvarq = BbvaARQException.tipificarExcepcion("ARQ0000101", aExc);

			// se obtiene el error de la OP ejecutada
			getBufferError().append(aOperation.getBufferErrorTotal());

			 // se lanza la excepcion tipificada, indicando quien la ha lanzado.
			 bbvarq.setOrigen(this);
			throw bbvarq;
		}
	}
	
	protected void doPostPrecarga() throws BbvaARQException {
		super.doPostPrecarga();
		
		// comprobamos si estaba activo el borrado
		if ((getOmPrecargaComun() != null) && getOmPrecargaComun().isBorrarDatosAFinalizacion()){
			//Borrado de los datos de la OM de precarga
			borrarDatosOm (getOmPrecargaComun());
		}
	}


	protected void doPrecarga() throws BbvaARQException {
		// Invocamos a la OM comun de precarga
		try
		{
			// A failed common precarga OM is only traced. omPrecargaComun then stays as it was,
			// which may be null, and doPostPrecarga checks for null before deleting.
			OperacionMulticanalPrecarga omPrecargaComun = lanzarOMPrecarga ("om_comun_Precarga");						
			setOmPrecargaComun (omPrecargaComun);
		} catch (BbvaARQException ARQe1){
			Trace.trace(nombreClase, 64, "",
				"No se pudo lanzar la OM de Precarga comun 'om_comun_Precarga, en "+getClass().getName()+". Error: "+ARQe1.getMessage());			
		}
		// Runs after the common OM has been set, so the parent precarga can see it.
		super.doPrecarga();

	}


	/**
	 * Ejecuta una operación de presentación.
	 * @param aOperation OperacionPresentacion
	 * @exception BbvaException Excepción general de negocio.
	 */	
	public void executeOP(OperacionPresentacion aOperation,
						  String accion) throws BbvaException {
		
		informarBufferErrores(getFuncionalidad());
		setNombreOperacionAEjecutar(aOperation.getName());
		setOperacionAEjecutar(aOperation);
		// Values must be copied into the OP context before the action runs, because ejecutarAccion
		// reads its inputs from that context.
		copiarAOP();
		try {
			getOperacionAEjecutar().ejecutarAccion(accion);
		} catch (BbvaException bbvaEx) {
			
			// excepcion controlada.
			Trace.trace(nombreClase, 8, "",
						"Excepción controlada en: '" + this.getClass().getName()
						+ ".executeOP()'. Operacion Presentacion: '" + getName()
						+ "'. Acción: '" + accion + "'. Error: " + bbvaEx.toString());

			// se obtiene el error de la OP ejecutada
			getBufferError().append(getOperacionAEjecutar().getBufferErrorTotal());

			// se indica quien ha lanzado la excepcion.
			bbvaEx.setOrigen(this);
			
			boolean flagColombia = false;
			try {
				String aplicacionColombia = (String)(Settings.getSettings().getValueAt("AplicacionColombia"));
				if (aplicacionColombia.equalsIgnoreCase("yes")){
					flagColombia = true;
				}
			} catch (Throwable t) {}
			
			// This branch is only taken when the "AplicacionColombia" setting equals "yes",
			// ignoring case. Then an error whose title parameter is "ERROR" still walks the
			// post-execution hooks and sets the JSP before the exception is rethrown. The JSP data
			// is not formatted on this path.
			if (flagColombia) {
				// This throws NullPointerException if the title parameter is null, and that
				// exception would replace bbvaEx.
				if (bbvaEx.getParametroTitulo().equals("ERROR")){
					encadenarOP();
					completarExecute();
					actualizarEstado();
					actualizarContexto();
					actualizarJsp();
					actualizarUrlData();
				}
			}
			
			// se relanza la excepcion
			throw bbvaEx;
			
		} catch (Exception aExc) {
			
			// se tipifica la excepcion.
			Trace.trace(nombreClase, 8, "",
						"Excepción NO controlada en: '" + this.getClass().getName()
						+ ".executeOP()'. Operacion Presentacion: '" + getName()
						+ "'. Acción: '" + accion + "'. Error: " + aExc.toString());

			BbvaARQException bbvarq = BbvaARQException.tipificarExcepcion("ARQ0000101", aExc);

			// se obtiene el error de la OP ejecutada
			getBufferError().append(getOperacionAEjecutar().getBufferErrorTotal());

			// se lanza la excepcion, indicando quien la ha lanzado.
			bbvarq.setOrigen(this);
			throw bbvarq;
		}

		// copiado desde
		copiarDesdeOP();
	}
	
	/**
	 * Método que saca el buffer de errores total: el propio y el de las OP.
	 * @return BufferError
	 */
	public BufferError getBufferErrorTotal() {
		return getBufferError();
	}

	/**
	 * Método que obtiene el contexto raíz.
	 * @return Context
	 */
	public Context getContextoProceso() {
		return getContext();
	}
		
	/**
	 * Método que obtiene el nombre del proceso desde el propio contexto.
	 * @exception com.meltenix.ii.sf.base.BbvaARQException descripción de la excepción.
	 * @return java.lang.String
	 */
	public final String getCtxNombre() throws BbvaARQException {
		try {
			return (String)getValueAt("PrComun.nombrePr");
		} catch (DSEObjectNotFoundException aDSEExc) {
			
			Trace.trace(nombreClase, 64, "",
				"Error al obtener el nombre del proceso. Error: " + aDSEExc.toString());			
			 
			BbvaARQException aBbvaExc = new BbvaARQException("ARQ0400090", "04", "01", aDSEExc);				
			aBbvaExc.setCodigo("0102");
			aBbvaExc.setOrigen(this);
			throw aBbvaExc;
		}
		
	}
	/**
	 * Método que obtiene el codigo del estado del proceso.
	 * @return java.lang.String
	 */
	public final String getEstado() {

		String es = null;
		es = (String)getDato("PrComun.estadoPr");
		if (es == null) {
			// "0" is the default state when none has been stored.
			es = "0";
		}
		return es;
	}	

	public String getFuncionalidad(){

		String retorno = null;
		try{
			retorno = (String)this.getValueAt(STR_PR_FUNCIONALIDAD);
		} catch (Exception e) {
			// If XTI_FUNC is missing or unreadable, the functionality is reported as "NMG".
			retorno = "NMG";
		}
		return retorno;
	}
	
	/**
	 * Método para obtener del contexto el valor del dato con ruta "PrComun.jsp".
	 * @return java.lang.String
	 */

	public String getJsp () {
		return (String) getDato ("PrComun.jsp");
	}

	/**
	 * Método que obtiene el flujo de navegacion del proceso.
	 * @return com.meltenix.ii.sf.operacion.FlujoProceso
	 */
	public final FlujoProceso getNavegacion() {
			
		// si todavía no se ha instanciado la navegacion, se crea.
		if (navegacion == null) {
			// Created on first use, so the getter never returns null unless setNavegacion(null) is
			// called later, and even then the next get creates a new one.
			navegacion = new FlujoProceso();
		}
		return navegacion;
	}
	
	/**
	 * Método que obtiene el nombre de la operación que se va a ejecutar.
	 * @return java.lang.String
	 */
	protected final String getNombreOperacionAEjecutar() {
		return nombreOperacionAEjecutar;
	}
	
	/**
	 * Método que obtiene el nombre de operación que se ha invocado.
	 * @return java.lang.String
	 */	
	protected final String getNombreOperacionInvocada() {
		return (String)getDato("PrComun.nombreOperacionInvocada");
	}
	
	/**
	 * Método que obtiene la operación que se va a ejecutar.
	 * @return OperacionPresentacion
	 */		
	protected final OperacionPresentacion getOperacionAEjecutar() {
		return operacionAEjecutar;
	}

	/**
	 * Método que obtiene el objeto de la operacion invocada.
	 * @return com.meltenix.ii.sf.operacion.OperacionPresentacion
	 */
	public OperacionPresentacion getOperacionInvocada() {
		return operacionInvocada;
	}
	
	final FlujoProceso getResultado() {
		
		// si todavía no se han instanciado los resultados, se crean.
		if (resultado == null) {
			resultado = new FlujoProceso();
		}		
		return resultado;
	} 
	
	/**
	 * Método para obtener del contexto el valor del dato con ruta "PrComun.urlData".
	 * @return Hashtable
	 */
	public final Hashtable getUrlData() {

		// A missing map is created and stored back, so later callers share the same instance.
		Hashtable h = (Hashtable) getDato ("PrComun.urlData");
		if (h == null){
			h = new Hashtable();
			setDato("PrComun.urlData", h);
		}
		return h;
	}
	
	/**
	 * Informar del nombre del proceso y de la funcionalidad en los buffer de errores.
	 * @param nombreFuncionalidad java.lang.String
	 */
	private void informarBufferErrores(String nombreFuncionalidad) {
		
		// Slot 11 holds the functionality and slot 10 the process name.
		getBufferError().setValue(BufferError.BE_PROCESO_FUNCIONALIDAD, nombreFuncionalidad);
		getBufferError().setValue(BufferError.BE_PROCESO_NOMBRE, getName());
	}

	
	/**
	 * Método que inicializa el proceso.
	 * @exception com.meltenix.ii.sf.base.BbvaException.
	 */
	public final void inicializar() throws BbvaException {
		
			// asignacion del type al proceso.
			getContext().setType("Pr");
		
			// inicializacion de los datos del proceso.
			inicializarDatosComunes();
	 }

	/**
	 * Método que inicializa los datos comunes a todos los procesos.
	 * @exception com.meltenix.ii.sf.base.BbvaARQException descripción de la excepción.
	 */
	private void inicializarDatosComunes() throws BbvaARQException {

		KeyedCollection data = null;
	
			try {
				
				// Adds the common "PrComun" structure that all PrComun.* getters and setters rely
				// on; before this they have no node to work on.
				data = (KeyedCollection)DataElement.readObject ("PrComun");
				getContext().addElement(data);

				// asignacion del nombre del proceso en el contexto.
				setCtxNombre();
				
			}
			catch (IOException aIOExc) {

				Trace.trace(nombreClase, 8, "",
						"Error al inicializar el Proceso. Error: " + aIOExc.toString());			

				BbvaARQException aBbvaExc = new BbvaARQException("ARQ0400350", "04", "10", aIOExc);
				aBbvaExc.setCodigo("0102");
				aBbvaExc.setOrigen(this);
				throw aBbvaExc;
			}
			catch (DSEInvalidRequestException aDSEIRExc) {

				Trace.trace(nombreClase, 8, "",
						"Error al inicializar el Proceso. Error: " + aDSEIRExc.toString());			

				BbvaARQException aBbvaExc = new BbvaARQException("ARQ0400350", "04", "04", aDSEIRExc);
						aBbvaExc.setCodigo("0102");
						aBbvaExc.setOrigen(this);
					throw aBbvaExc;
				}
	}
	
	/**
	 * @param aTag descripción de parámetro.
	 * @exception java.io.IOException descripción de la excepción.
	 * @exception com.ibm.dse.base.DSEException descripción de la excepción.
	 */
	public final Object initializeFrom(Tag aTag) throws IOException, DSEException {
		Enumeration theSubTags, atrrib2, atrrib3; 
		Tag nextSubTag,nextSubTag2;
		
		String nombre=null, op=null, accion=null, estado="", jsp=""; 
		
		// The parent class is initialized first so that this tag's own sub-tags extend it.
		super.initializeFrom(aTag);			

		String aplicacionColombia = null;
			
		theSubTags = (aTag.getSubTags()).elements();

		try {

			while (theSubTags.hasMoreElements()) {

				nextSubTag = (Tag)theSubTags.nextElement();

				if (nextSubTag.getName().equals("navegacionPr")) {
					atrrib2=nextSubTag.getSubTags().elements();
					while (atrrib2.hasMoreElements()){
						nextSubTag2 = (Tag)atrrib2.nextElement();
						if (nextSubTag2.getName().equals("estadoPr")){
							// Attributes are reset for each tag so that a missing attribute
							// becomes "" and never keeps the previous tag's value. Duplicate ids
							// are passed on to FlujoProceso unchanged.
							nombre="";
							op="";
							accion="";
							atrrib3 = nextSubTag2.getAttrList().elements();
							while(atrrib3.hasMoreElements()){
								TagAttribute attribute = (TagAttribute)(atrrib3.nextElement());
								if (attribute.getName().equals("id")) {
									nombre = (String)attribute.getValue();
								}
								if (attribute.getName().equals("operacion")) {
									op = (String)attribute.getValue();
								}
								if (attribute.getName().equals("accion")) {
									accion = (String)attribute.getValue();
								}
							}
							this.anadirEstado(nombre, op, accion);
						}
					}
				} else if (nextSubTag.getName().equals("resultadoPr")) {
					atrrib2=nextSubTag.getSubTags().elements();
					while (atrrib2.hasMoreElements()){
						nextSubTag2 = (Tag)atrrib2.nextElement();
						if (nextSubTag2.getName().equals("salidaPr")){
							nombre="";
							op="";
							estado="";
							jsp="";
							atrrib3 = nextSubTag2.getAttrList().elements();
							while(atrrib3.hasMoreElements()){
								TagAttribute attribute = (TagAttribute)(atrrib3.nextElement());
								if (attribute.getName().equals("id")) {
									nombre = (String)attribute.getValue();
								}
								if (attribute.getName().equals("operacion")) {
									op = (String)attribute.getValue();
								}
								if (attribute.getName().equals("estadoOP")) {
									estado = (String)attribute.getValue();
								}
								if (attribute.getName().equals("jspFile")) {
									jsp = (String)attribute.getValue();
								}
							}
							this.anadirResultado(nombre, op, estado, jsp);
						}
					}
				}
			}
		} catch(Exception e) {
			// Any parsing failure is turned into an IOException with only the message, and the
			// original stack trace is lost.
			throw new IOException(e.toString());	
		}

		try {			
			
			// The process context is only initialized when the "InicializarProcesoPeru" setting
			// equals "yes". Failures are traced or swallowed, so the object is still returned.
			aplicacionColombia = (String)(Settings.getSettings().getValueAt("InicializarProcesoPeru"));
			if (aplicacionColombia.equalsIgnoreCase("yes")) {
				try {
					this.inicializar(); // inicializacion de los datos del Proceso
					
				} catch(Exception f) {
					Trace.trace(8, "", "Error al inicializar el Proceso. Error: " + f.getMessage());
				}
			}	
		} catch(Throwable t) {}
		return this;
	}
		
	/**
	 * Método que instancia la OP invocada.
	 * @param nombreOP java.lang.String
	 * @exception com.meltenix.ii.sf.base.BbvaException descripción de la excepción.
	 * @return OperacionPresentacion
	 */
	protected final OperacionPresentacion instanciarOP(String nombreOP)
															throws BbvaException {
				
		OperacionPresentacion op = null;
		Context opContext = null;

		// se lee el objeto.
		try {
			op = (OperacionPresentacion)DSEOperation.readObject(nombreOP);

			// se Informa al BaferError creado por la OP.
			op.getBufferError().setValue(BufferError.BE_PRESENTACION_NOMBRE, nombreOP);
            // traslado el buffer de la OP
            getBufferError().append(op.getBufferError());

		} catch(IOException ioExc) {

			Trace.trace(nombreClase, 8, "",
				"Error al instanciar la OP '" + nombreOP + "'. Error: " + ioExc);			
			 
			BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0400160", "04", "10", ioExc);				
			bbvaArqEx.setCodigo("0101");
			bbvaArqEx.setOrigen(this);
			throw bbvaArqEx;
		}

		// se inicializa.
		try {
			op.inicializar();
		} catch (BbvaException aBBva) {

			Trace.trace(nombreClase, 8, "",
						"Error al instanciar la OP '" + nombreOP + "'. Error: " + aBBva);			
			aBBva.setCodigo("0101");
			throw aBBva;
		}

		// se crea la relacion de herencia con el contexto del proceso al cual pertenece..
		try {
		
			// An existing child context for this OP is reused and made current, which keeps its
			// data across requests. Otherwise the new OP is chained to the process context.
			opContext = buscarCtxOP(nombreOP);
			if (opContext == null) {
				op.chainTo(getContext());
			}
			else {
				   op.setContext(opContext);
					getContext().setCurrentChild(op.getContext());
			}
			return op;
			} catch (DSEInvalidRequestException dseIREx) {

				Trace.trace(nombreClase, 8, "",
					"Error al instanciar la OP '" + nombreOP + "'. Error: " + dseIREx);			
			 
				BbvaARQException bbvaArqEx = new BbvaARQException("ARQ0400145", "04", "04", dseIREx);				
				bbvaArqEx.setCodigo("0101");
				bbvaArqEx.setOrigen(this);
				throw bbvaArqEx;
			}
	}

	/**
	 * Método que instancia la OP con control de la instanciación.
	 * @param operacionNombre java.lang.String
	 * @exception com.meltenix.ii.sf.base.BbvaException descripción de la excepción.
	 * @return com.meltenix.ii.sf.operacion.OperacionPresentacion
	 */
	public final OperacionPresentacion
		instanciarOPConControl(String operacionNombre) throws BbvaException {
		OperacionPresentacion op;
		try {
			// se establece en el proceso la operacion que se ha invocado.
			setNombreOperacionInvocada(operacionNombre);
				
			// se verifica si la OP se puede instanciar
			if (!puedeInstanciarOP(operacionNombre)) {
				
				// La Op no puede ser invocada.
				return null;				
			}
			
			// Se instancia la OP y se guarda en el proceso.
			op = instanciarOP(operacionNombre);
			setOperacionInvocada(op);		
			return op;
			
		} catch (BbvaException aBbvaExc) {
			// Every failure during instantiation is reported with code "0102", which overrides the
			// "0101" set by instanciarOP.
			aBbvaExc.setCodigo("0102");
			throw aBbvaExc;
		}
	}
	
	/**
	 * @return boolean
	 */
    public boolean isGuardarContexto() {
		return guardarContexto;
	}
    
    protected void prepararExecute() throws BbvaException {}
	
	/**
	 * Si no estamos en el algoritmos secuencial, no habrá que hacer control de estados.
	 * En tal caso el control se realiza mediante el valor_salida de las OP.
	 * 
	 * @param operacionNombre nombre de la operación que se quiere ejecutar.
	 * @return si se puede instanciar o no la operacion.
	 */
	private boolean puedeInstanciarOP(String operacionNombre) {
		
		if (controlaEstados()) {
			// In the sequential algorithm an OP is allowed only if navigation permits it from the
			// current process state, which defaults to "0".
			return getNavegacion().puedeEjecutarOP(getEstado(), operacionNombre);
		}
		else {
			
			// Este devuelve true, porque el hecho de controlar con el valor_salida, 
			// sólo lo hacemos al finalizar la ejecucion de la operacion.
			// En este caso no hay nada que controlar al instanciar la operacion.
			return true;
		}
	}
	
	/**
	 * Método que establece el nombre del proceso en el propio contexto.
	 */
	private void setCtxNombre() {
		setDato("PrComun.nombrePr", getName());
	}

	/**
	 * Establecemos en el nodo 'PrComun.estadoPr' el estado del proceso.
	 * @param state java.lang.String
	 */
	public void setEstado(String state) {
		setDato("PrComun.estadoPr", state);
	}
	
	/**
	 * Establece si se debe guardar el contexto.
	 * @param newGuardarContexto boolean
	 */
	public void setGuardarContexto(boolean newGuardarContexto) {
		guardarContexto = newGuardarContexto;
	}
	
	/**
	 * Método para establecer en el contexto el valor del dato para la ruta "PrComun.jsp"
	 * @param newJsp java.lang.String
	 */
	public void setJsp(String newJsp) {
		setDato("PrComun.jsp",newJsp);
	}

	/**
	 * Método que establece el flujo de navegación del proceso.
	 * @param newNavegacion com.meltenix.ii.sf.operacion.FlujoProceso
	 */
	public void setNavegacion(FlujoProceso newNavegacion) {
		navegacion = newNavegacion;
	}
	
	/**
	 * Método para establecer el nombre de la operación a ejecutar.
	 * @param newNombreOperacionAEjecutar java.lang.String
	 */
	protected final void setNombreOperacionAEjecutar(String newNombreOperacionAEjecutar) {
		nombreOperacionAEjecutar = newNombreOperacionAEjecutar;
	}

	/**
	 * Establezco el nombre de la operación invocada.
	 * @param newNombreOperacionInvocada
	 */
	protected final void setNombreOperacionInvocada(String newNombreOperacionInvocada) {
		setDato("PrComun.nombreOperacionInvocada", newNombreOperacionInvocada);
	}
	
	/**
	 * Método para establecer la operación a ejecutar
	 * @param newOperacionAEjecutar com.meltenix.ii.sf.operacion.OperacionPresentacion
	 */
	public void setOperacionAEjecutar(OperacionPresentacion newOperacionAEjecutar) {
		operacionAEjecutar = newOperacionAEjecutar;
	}
	
	/**
	 * Establezco la operación invocada.
	 * @param newOperacionInvocada
	 */
	public void setOperacionInvocada(OperacionPresentacion newOperacionInvocada) {
		operacionInvocada = newOperacionInvocada;
	}
	
	/**
	 * Método para establecer los nuevos resultados
	 * @param newResultado com.meltenix.ii.sf.operacion.FlujoProceso
	 */
	public void setResultado(FlujoProceso newResultado) {
		resultado = newResultado;
	}

	/**
	 * Método para establecer en el contexto el valor del dato para la ruta  "PrComun.urlData" 
	 * @param newUrl java.util.Hashtable
	 */	
	public void setUrlData (Hashtable newUrl) {
		setDato("PrComun.urlData", newUrl);
	}

	public OperacionMulticanalPrecarga getOmPrecargaComun() {
		return omPrecargaComun;
	}
	
	private void setOmPrecargaComun(OperacionMulticanalPrecarga omPrecargaComun) {
		// omPrecargaComun must not be null here, because its name is logged.
		Trace.debug(this.getClass().getName(), "Estableciendo en "+getName()+" la om de precarga común: "+omPrecargaComun.getName()+".");
		this.omPrecargaComun = omPrecargaComun;
	}

	private OperacionMulticanalPrecarga omPrecargaComun;
	
}
