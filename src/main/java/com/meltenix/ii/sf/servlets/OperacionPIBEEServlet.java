package com.meltenix.ii.sf.servlets;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.operacion.OperacionMulticanalPrecarga;
import com.meltenix.ii.sf.operacion.Proceso;
import com.meltenix.ii.sf.servicios.ServicioIntegridadListaParametros;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet IBEE
 * 
 */
public class OperacionPIBEEServlet extends OperacionCBTFServlet {

	/**
	 * Servlet whose precarga copies iv- headers, pb_ parameters and LOCALE into datosAPP of the
	 * session context, then runs the precarga OM named by pb_cod_serv. It also checks a request
	 * signature on the operations listed in settings.
	 */
	private static final String nombreClase = OperacionPIBEEServlet.class.getName();

	private static final long serialVersionUID = 1L;
	
	/** Tag identificador para las cabeceras de IVS. */
    private final static String IVS = "iv-";
    
    /** Tag identificador para las cabeceras de PBS. */
    private final static String PBS = "pb_";
    
    /** Tag identificador para el par&/acute;metro locale. */
    private final static String LOCALE = "LOCALE";
    
    /** Tag identificador para el par&/acute;metro locale en el contexto. */
    private final static String PB_LOCALE = "pb_locale";
    
    /** N&#346;mero max de datos a almacenar. */
    private final static int MAX_DATA_NUMBER = 35;

    /**
     * doPrecarga() rellena el contexto con PBS, IVS y locale si es 
	 * necesario. Tambi&/gave n dar soporte al hecho de que con nuevos
	 * servicios se genere un par&/acute;metro o cabecera nueva con 
	 * el mismo objetivo, esto es con una ejecuci&/oacute;n 
	 * autom&/acute;tica de un servicio, los datos aqu&/iacute; recogidos
	 * estar&/aacute;n disonibles en la kcollPrecarga.
	 * 
	 * @param request , Contiene la petici&/oacute;n realizada al servlet
	 * @param response , Contiene la respuesta generada por el servlet
     */
	protected void doPrecarga(
		HttpServletRequest request, 
		HttpServletResponse response){
		// One budget of MAX_DATA_NUMBER (35) is shared by the iv- headers and the pb_ parameters.
		// Headers are read first, so 35 matching headers leave no room for any pb_ parameter. Only
		// successful stores count, and LOCALE is not counted.
		int dataCont = 0;				
		try {
			String value = "";
			// If the session context or datosAPP is missing, the outer catches only log. Nothing
			// is copied and no service precarga runs.
			Context contexto = this.getCurrentContextForSession(request);
			KeyedCollection kcollPrecarga = (KeyedCollection)contexto.getElementAt("datosAPP");
			boolean isDatoPrecarga = false;
			/**
			 * Se cargarán todas las cabeceras que sean de entrada con el prefijo iv-	
			 **/
			Enumeration<String> e = request.getHeaderNames();
			while(e.hasMoreElements()){
				String key = e.nextElement();
				Trace.debug(nombreClase, "Tratando cabecera: " + key);
				// The prefix match is case-sensitive, so only names delivered in lower case as
				// "iv-" are copied. The stored key keeps the prefix.
				isDatoPrecarga = key.startsWith(IVS); 
				if (isDatoPrecarga){
				//Vemos si seguimos en el margen admisible
					if (dataCont < MAX_DATA_NUMBER){
						boolean error = false;
						// Only the first value of a repeated header is taken, and a null value is
						// stored as an empty string.
						value = request.getHeader(key); 
						try {																
							// datosAPP lives in the session context, so a value from an earlier
							// request is overwritten here. Any failure falls through to adding a
							// new field.
							kcollPrecarga.getElementAt(key).setValue(
								value != null ? value : "");
						} catch (Exception excp) {
							try {
								DataField df = new DataField();
								df.setName(key);
								df.setValue(value != null ? value : "");
								kcollPrecarga.addElement(df);
							} catch (Exception e1) {
								Trace.error(nombreClase,
									"No se pudo añadir la cabecera (" 
									+ key + "," + value + ") a datosAPP.");
								error = true;
							}
						}
						if (!error){
							dataCont++;
							Trace.debug(nombreClase,
								"Añadida cabecera (" 
								+ key + "," + value + ") a datosAPP.");
						}
				//Si hemos superado el máximo lanzamos un aviso al terminal
					} else {
						// Logged again for every further matching key past the limit.
						Trace.error(nombreClase,
							"Alcanzado múmero máximo ("						
							+ MAX_DATA_NUMBER 
							+ ") de datos copiados a datosAPP.");
					}
				}
			}
			/**
			 * Se cargarán todos los parámetros que sean de entrada con el prefijo pb_			
			 **/
			Trace.debug(nombreClase, "Se van tratar los parámetros que llegan");
			Enumeration<String> e1 = request.getParameterNames();			
			while(e1.hasMoreElements()){
				String key = e1.nextElement();
				Trace.debug(nombreClase, "Tratando parametro: " + key);
				isDatoPrecarga = key.startsWith(PBS);
				if (isDatoPrecarga){
					//Vemos si seguimos en el margen admisible
					if (dataCont < MAX_DATA_NUMBER){
						boolean error = false;
						// Only the first value of a repeated parameter is taken.
						value = request.getParameter(key);
						try {
							kcollPrecarga.getElementAt(key).setValue(
								value != null ? value : "");
						} catch (Exception excp) {
							try {
								DataField df = new DataField();
								df.setName(key);
								df.setValue(value != null ? value : "");
								kcollPrecarga.addElement(df);
							} catch (Exception e1x) {
								Trace.error(nombreClase,
									"No se pudo añadir el parámetro (" 
									+ key + "," + value + ") a datosAPP.");
								error = true;
							}
						}
						if (!error){
							dataCont++;
							Trace.debug(nombreClase,
								"Añadido parámetro (" 
								+ key + "," + value + ") a datosAPP.");
						}
					//Si hemos superado el máximo lanzamos un aviso al terminal
					} else {
						Trace.error(nombreClase,
							"Alcanzado múmero máximo (" 
							+ MAX_DATA_NUMBER + ") de datos copiados a datosAPP.");
					}
				}
			}
			/**
			 * Se carga el parámetro LOCALE recibido en pb_locale
			 **/				
			value = request.getParameter(LOCALE);
			// LOCALE is copied last, so it overwrites whatever a pb_locale parameter set in the
			// loop above. A missing or empty LOCALE keeps the previous pb_locale.
			if (value != null && value.length() > 0 ){
				try {
					kcollPrecarga.getElementAt(PB_LOCALE).setValue(
						value != null ? value : "");
				} catch (Exception excp) {
					try {
						DataField df = new DataField();
						df.setName(PB_LOCALE);
						df.setValue(value != null ? value : "");
						kcollPrecarga.addElement(df);
					} catch (Exception e1x) {
						Trace.error(nombreClase,
							"No se pudo añadir el parámetro (locale, " 
							+ value + ") a datosAPP.");
					}
				}
			} else {
				Trace.error(nombreClase,
					"No se pudo añadir el parámetro locale a datosAPP ya que " +
							"no se ha recibido.");			
			}
			// Runs after the copy so that a pb_cod_serv parameter from this request is the one
			// used.
			precargaPorServicio(contexto);	
		}
		catch (DSEException dseException) {
			dseException.printStackTrace();
			Trace.error(
				nombreClase,
				"Error realizando la carga de los datos de portal en contexto." +
						dseException.toString());
		} catch (ServletException e) {
			e.printStackTrace();
			Trace.error(
				nombreClase,
				"Error realizando la carga de los datos de portal en contexto." +
						e.toString());
		}
	}

	/**
	 * Realiza la precarga por servicio. En caso de que sea la primera llamada 
	 * a la OM de precarga de un servicio la verificaci&/oacute;n de la banca
	 * electr&/oacute;nica para el servi- cio es correcta la realiza antes de 
	 * ejecutarlo y copia los datos en el contexto de sesi&/oacute;n.
	 * 
	 * El script en el portal informará un atributo pb_cod_serv con el nombre
	 * del servicio a lanzar y la forma de invocar al nombre de la OM es la
	 * siguiente:
	 * 		om_<pb_cod_serv>_Precarga
	 * 
	 * Los datos referentes a precarga por servicio se almacenar&/aacute;n
	 * de la siguiente forma:
	 * 
	 * - kcollPrecarga
	 *    |-serviciosPrecargados
	 *       |- 1213							N&/uacute;mero de veces ejecutado.
	 *       |- 2321							N&/uacute;mero de veces ejecutado.
	 * 
	 * - kcollPrecarga
	 *    	|-pb_cod_serv 				"Nombre servicio en estudio"
	 * 
	 * @param contexto El contexto de ejecuci&/oacute;n
	 * 
	 */
	private void precargaPorServicio(Context contexto){
		
		KeyedCollection kcollPrecarga;		
		KeyedCollection kCollPrecargaServicios = null;
		Trace.debug(nombreClase, "Realizando precarga por servicio. BEGIN.");
		
		//Obtenci&/oacute;n de la colecci&/oacute;n de precarga.
		try {
			kcollPrecarga = (KeyedCollection) contexto
					.getElementAt("datosAPP");
		} catch (DSEObjectNotFoundException e) {
			Trace
					.error(
							nombreClase,
							"Error obteniendo la kColl: "
									+ "datosAPP"
									+ " para la precarga por servicio. NO se realizará la precarga."
									+ e.toString());
			return;
		}
		
		try {
			kCollPrecargaServicios = (KeyedCollection) kcollPrecarga
					.getElementAt("serviciosPrecargados");
		} catch (DSEObjectNotFoundException e1) {
			// The counter collection is created on first use. A removeAll on datosAPP (see
			// doPostPrecarga) deletes it with all counters, so every OM runs again.
			kCollPrecargaServicios = new KeyedCollection();
			kCollPrecargaServicios.setName("serviciosPrecargados");
			kcollPrecarga.addElement(kCollPrecargaServicios);
		}
		
		//Obtenemos el nombre del servicio que se va invocar.		
		 
		DataField dfServicio = null;
		String strServicio = null;
		try {
			dfServicio = (DataField) kcollPrecarga
					.getElementAt("pb_cod_serv");
			strServicio = (String) dfServicio.getValue();
			Trace
					.debug(nombreClase, "Servicio a tratar: "
							+ strServicio);
		} catch (DSEObjectNotFoundException e) {
			Trace
					.error(
							nombreClase,
							"Precarga por servicio imposible de realizar. "
									+ "Nombre de servicio ("
									+ "pb_cod_serv"
									+ ") no encontrado: " +
											e.getMessage());
			return;
		}
		
		//
		// Si se encuentra el servicio en la  colecci&/oacute;n "serviciosPrecargados" se recupera 
		// el n&/uacute;mero de veces que ha sido ejecutado. De lo 
		// contrario se lanza la operaci&/oacute;n de precarga 
		// correspondiente al servicio.
		// 
		 
		DataField dfDatosServicio = null;
		// The OM runs only when the service has no entry. The first successful call stores 0 and
		// then 1; later calls only add one. For example, the third request for "1213" gives 3
		// without running om_1213_Precarga.
		Integer numEjecuciones = new Integer(0);
		try {
			dfDatosServicio = (DataField) kCollPrecargaServicios
					.getElementAt(strServicio);
			numEjecuciones = (Integer) dfDatosServicio.getValue();
		} catch (DSEObjectNotFoundException e) {
			
			// Lanzamos la OM de precarga del servicio.
			if (strServicio != null){
				dfDatosServicio = new DataField();
				dfDatosServicio.setName(strServicio);
				dfDatosServicio.setValue(new Integer(0));
				
				try {
					// For example, pb_cod_serv "1213" gives the operation name "om_1213_Precarga".
					this.lanzarOMPrecargaServicio("om_" + strServicio
							+ "_" + "Precarga",
							contexto);
					// The counter is added only after the OM succeeds. On failure dfDatosServicio
					// stays outside the collection, so the increment below stores nothing and the
					// next request tries the OM again.
					kCollPrecargaServicios.addElement(dfDatosServicio);
					Trace.info(nombreClase, "Precarga del servicio ("
							+ strServicio
							+ ") realizada.");
				} catch (BbvaARQException bbvae) {
					Trace
							.error(
									nombreClase,
									"Precarga del servicio ("
											+ strServicio
											+ ") no realizada ya que no se ha producido un error al lanzar la OM "
											+ "om_" + strServicio
											+ "_"
											+ "Precarga"
											+ " correctamente: " +
													bbvae.toSimpleString());
				}
				
			}else{
				// A null service code stops here without running an OM or counting.
				Trace.error(nombreClase, "Codigo de servicio ("
						+ "pb_cod_serv" + ") vacio.");
				return;
			}						
		} 
		
		// Actualizaci&/oacute;n del n&/uacute;mero de ejecuciones y su almacenamiento en contexto.		
		numEjecuciones = new Integer(numEjecuciones.intValue() + 1);
		dfDatosServicio.setValue(numEjecuciones);
		Trace.debug(nombreClase, "Servicio ("
				+ strServicio + ") ejecutado "
				+ numEjecuciones + " veces.");
		Trace.debug(nombreClase, "Realizando precarga por servicio. END.");
										
	}	
	
	
	
	/**
	 * Finaliza la precarga: marca el proceso como no precarga y, si 
	 * borradoOptimizacionPrecarga vale "yes", vac&/iacute;a datosAPP.
	 * 
	 * @param request , Contiene la petici&/oacute;n realizada al servlet
	 * @param response , Contiene la respuesta generada por el servlet
	 * @param proceso , El proceso en ejecuci&/oacute;n
	 */
	protected void doPostPrecarga(
		HttpServletRequest request, 
		HttpServletResponse response, 
		Proceso proceso){
		try {
			DataField df = 
			 (DataField)proceso.getContext().getElementAt("isPrecarga");
			// Stored as the string "false", not a Boolean.
			df.setValue("false");
		}
		catch (DSEObjectNotFoundException e) {			
			Trace.error(nombreClase,"Error estableciendo precarga a False en el proceso." +e.toString());
		}
		
		try {
			String borradoOptimizacionPrecarga = 
				(String)Settings.getSettings().getValueAt("borradoOptimizacionPrecarga");
			// Any failure here is swallowed and logged only at debug level, leaving datosAPP
			// intact. This covers a missing key, a non-String value and no session context.
			if(borradoOptimizacionPrecarga.equalsIgnoreCase("yes")) {
				KeyedCollection kC = (KeyedCollection) getCurrentContextForSession(request).getElementAt("datosAPP");
				// Clears all of datosAPP, including the copied headers and parameters and the
				// serviciosPrecargados counters.
				kC.removeAll();
			}
		} catch (Throwable thr) {
			Trace.debug(nombreClase,"No se ha configurado la variable borradoOptimizacionPrecarga.");
		}		
	}
	
	   /**
     * Indica si una petici&/oacute; es o no de precarga.
     * @param request Objeto de petici&/oacute;n genrada por la llamada.
     * @return boolean con valor verdadero en caso de ser una precarga, falso
     *         en otro caso.
     */
    protected boolean isPeticionPrecarga(HttpServletRequest request)
    {
    	// Every request is treated as precarga and marked with the request attribute isPIBEE.
    	request.setAttribute("isPIBEE", "true");
    	return true;
    }

	protected boolean doAutoLogon(HttpServletRequest request, HttpServletResponse response)
	{		
		// The superclass logon runs first and the forward follows. A failed forward is only
		// logged, because true is returned in every case.
		super.doAutoLogon(request, response);
	    Trace.debug(nombreClase, "Realizando autologonn en PIBEE..");
	    try {
	    	this.getServletContext().getRequestDispatcher(
				"/LogonServletPIBEE").forward(
				request,
				response);
	    } catch (Exception e) {
	        e.printStackTrace();	        
	         Trace.error(
	            nombreClase,
	            "Error realizando el forward a "
	                + "LogonServletPIBEE"
	                + ": "
	                + e.getMessage());	        
	    }
	    return true;		
	}

	/**
	 * M&/eacute;todo que permite lanzar la OM correspondiente al servicio.
	 * 
	 * @param nombreOM El nombre de la OM de precarga.
	 * @param contexto El contexto de ejecuci&/oacute;n.
	 * @throws BbvaARQException Excepci&/oacute;n lanzada si hay
	 *             problemas al crear o ejecutar la OM.
	 */
	private void lanzarOMPrecargaServicio(final String nombreOM,
			final Context contexto) throws BbvaARQException {

		OperacionMulticanalPrecarga om = null;

		try {

			// Creaci&/oacute;n de la OM.
			om = (OperacionMulticanalPrecarga) DSEOperation.readObject(nombreOM);

			// Asignamos el contexto actual al contexto de la OM.
			Context omContexto = om.getContext();
			// Chaining lets the OM resolve data such as datosAPP from the session context. unchain
			// is reached only when execute completes normally.
			omContexto.chainTo(contexto);
			Trace.info(nombreClase,
					"Creada la Operación Multicanal de precarga: '" + nombreOM
							+ "'.");

			// Ejecuci&/oacute;n de la OM
			om.execute();

			// Desvinculaci&/oacute;n del contexto actual del contexto propio
			// de la OM.
			omContexto.unchain();

		} catch (BbvaException e) {
			// Error capturado al ejecutar la propia OM.
			Trace.error(nombreClase,
					"Error al ejecutar la Operación Multicanal de precarga: '"
							+ om + "' en '" + getClass().getName()
							+ ".creaOM()'. Error: " + e.toString());

			// Tipificaci&/oacute;n del error.
			BbvaARQException bbvaArqEx = new BbvaARQException(
					"ARQ0400125", "04",
					"10", e);
			// All three failure kinds carry the same "ARQ0400125" and codigo "0102"; only the
			// wrapped cause tells them apart.
			bbvaArqEx.setCodigo("0102");
			bbvaArqEx.setOrigen(this);

			throw bbvaArqEx;

		} catch (IOException aIOExc) {
			// Error leer el objeto de disco.
			Trace.error(nombreClase, "No hay definida Operación Multicanal de precarga: '"
					+ nombreOM + "' en '" + getClass().getName()
					+ ".creaOM()'. Error: " + aIOExc.toString());

			// Tipificaci&/oacute;n del error.
			BbvaARQException bbvaArqEx = new BbvaARQException(
					"ARQ0400125", "04",
					"10", aIOExc);
			bbvaArqEx.setCodigo("0102");
			bbvaArqEx.setOrigen(this);

			throw bbvaArqEx;

		} catch (DSEException aDSEExc) {
			// Error al crear la OM.
			Trace.error(nombreClase,
					"Error al crear la Operación Multicanal  de precarga: '"
							+ om + "' en '" + getClass().getName()
							+ ".creaOM()'. Error: " + aDSEExc.toString());

			// Tipificaci&/oacute;n del error.
			BbvaARQException bbvaArqEx = BbvaARQException.tipificarExcepcion(
					"ARQ0400125", aDSEExc);
			bbvaArqEx.setCodigo("0102");
			bbvaArqEx.setOrigen(this);

			throw bbvaArqEx;
		}

	}

	/**
	 * No se restringen los procesos permitidos en PIBEE.
	 */
	protected void gestionarProcesosPermitidos(String procesoNombre, String operacionNombre, 
			String accion, Context sesionContext) throws BbvaException, BbvaARQException {
		// Overrides the superclass check with a no-op, so any process and operation is allowed.
		return;
	}
	
	/**
	 * Este m&#233;todo da soporte a la comprobaci&#243;n de la firma 
	 * de portal.
	 * <br>Recibe una petici&#243;n HTTP y en funci&#243;n de los valores
	 * de los parametros en uno los casos se gestionan los siguientes escenarios:
	 * 
	 * <br><br>1. Si no hay par&#225;metro 'firma' se devuelve un valor true.
	 * <br>2. Si existe el par&#225;metro 'firma' pero no son correctos los par&#225;metros recibido se retorna un valor false.
	 * <br>3. Si existe el par&#225;metro 'firma' pero no el orden de par&#225;metros se retorna un valor false.
	 * <br>4. Resto. Si la firma se verifica correctamente se retorna un valor cierto false en otro caso.
	 * 
	 * @param request La petici&#243;n.
	 * @return boolean. True o False.
	 */
	protected boolean validarFirmaURL(HttpServletRequest request) {
		
		//Si se trata de una operaci&#243;n que no requiere validaci&#243;n sale inmediatamente.
		if (!requiereValidacion(request)) return true;

		boolean firmaValida = true;
		String firma = null;
		ServicioIntegridadListaParametros serv = null;
		//Se inicializa la clase que gestiona la integridad.		
		try {			
			Object obj = Context.getRoot().getService(
					"IntegridadLista");
			serv = (ServicioIntegridadListaParametros) obj;
		} catch (Exception exc) {
			Trace
					.error (nombreClase,
							"Error: No se ha inicializado el servicio "
									+ "IntegridadLista" + ". ");
			// If the integrity service cannot be obtained, a request that needs validation is
			// rejected.
			return false;
		}	
		//Si no llega el parametro que contiene la firma
		try{
			firma = request.getParameter(serv.getParamFirma());
		}catch(Exception exc){}
		
		// Without a signature parameter firmaValida stays true and the request passes. From here
		// on the default is rejection.
		if (firma != null) {
			firmaValida = false;
			// The key comes from a request header, while the signature and the field order come
			// from parameters.
			String clave = request.getHeader(serv.getParamClave());			
			String orden = request.getParameter(serv.getParamOrden());							
			if (orden != null){
				//Comprobamos firma.
				String textoClaro = ""; //Texto claro a generar a partir de los atributos de la petición.
				int res = 0;						
				try {
					Trace.debug(nombreClase, "Iniciando la verificación del HMAC.");
					//orden
					StringTokenizer t = new StringTokenizer(orden, ";");
					while (t.hasMoreTokens()){
						String next = t.nextToken();										
						textoClaro+= next + "=" + request.getParameter(next) + ";";
					}					
					//Quitamos el último ;					
					textoClaro = textoClaro.substring(0, textoClaro.length() - 1);					
					res = serv.validar(textoClaro,clave,firma);

					Trace.debug(nombreClase, "Verificación del HMAC completada.");
					// The service reports a valid signature with 0.
					firmaValida = res == 0;
				} catch (Throwable thr) {
					return false;
				}
				if (!firmaValida) {
					Trace.error (nombreClase, 
										"Error: La firma o los parámetros recividos no son correctos. ");								
				}
				else 
					Trace.debug (nombreClase,"Petición recibida cumple integridad integridad. ");
			}else{
				// Reached when the orden parameter is missing; the request is rejected.
				Trace.error(nombreClase, "Error: No se ha recibido la clave para validar la integridad de la petición. ");
			}
		}
		return firmaValida;
	}
	
		
	/**
	 * Indica si la operaci&#243;n requiere validaci&#243;n.
	 */
	protected boolean requiereValidacion(HttpServletRequest request){
		boolean encontrado = false;

		try {
			// OperacionesValidacion is a "|"-separated list of operation names, compared without
			// case against the operation parameter. Empty tokens are skipped, so "A||b" matches
			// both "a" and "B".
			StringTokenizer st = new StringTokenizer(
					(String)Settings.getSettings().getValueAt("OperacionesValidacion"),
						"|");

			while (st.hasMoreTokens() && !encontrado) {			
				String s = st.nextToken();
				if (s.equalsIgnoreCase(getParametro(request, getQSNameOperation()))) 
					encontrado = true;				
			}
			return encontrado;

		} catch (Throwable thr) {
			// A missing setting or any other error means no validation, and validarFirmaURL then
			// accepts the request.
			return false;
		}
	
	}
	
}
