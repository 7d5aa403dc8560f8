package com.meltenix.ii.sf.venticuatroxsiete;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.comunicaciones.HTTPBaseService;
import com.meltenix.ii.sf.comunicaciones.HTTPSService;
import com.meltenix.ii.sf.comunicaciones.HTTPService;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Servicio cliente del 24x7
 */
public class ServicioCliente24x7 extends Service {

	public static final String BASE_DATOS = "baseDatos";
	public static final String PROTOCOLO_GESTION = "protocoloGestion";
	public static final String HOST_GESTION = "hostGestion";
	public static final String PUERTO_GESTION = "puertoGestion";
	public static final String URL_REGISTRO = "urlRegistro";
	public static final String HOST_APLICACION = "hostAplicacion";
	public static final String PUERTO_APLICACION = "puertoAplicacion";
	public static final String PUERTO_BASE_APLICACION = "puertoBaseAplicacion";
	public static final String RANGO_PUERTOS_APLICACION = "rangoPuertosAplicacion";
	public static final String CODIGO_APLICACION = "codigoAplicacion";
	public static final String TIMEOUT_REGISTRO = "timeoutRegistro";

	/**
	 * These are bit values: 1 is offline, 2 is online and 3 is both. They are combined with & and
	 * | in comprobarEjecucion.
	 */
	public static final int HOST_ONLINE = 2;
	public static final int HOST_OFFLINE = 1;

	public static final String ERROR_CONFIGURACION = "0500";
	public static final String ERROR_NO_EJECUTABLE = "0501";
	public static final String ERROR_CAMBIO_ESTADO = "0502";

	public static final String SERVICIO_24x7 = "Info24x7.ServicioCliente24x7";

	private boolean servicioActivo = false;
	private boolean aplicacionRegistrada = false;

	protected String baseDatos = null;
	protected String protocoloGestion = null;
	protected String hostGestion = null;
	protected int puertoGestion = 0;
	protected String urlRegistro = null;
	protected String hostAplicacion = null;
	protected int puertoAplicacion = 0;
	protected int codigoAplicacion = 0;
	protected int timeoutRegistro = 0;
	/**
	 * This is the default base port for the listener, used when puertoBaseAplicacion is absent.
	 * rangoPuertos, 15 by default, is the size of the port search range.
	 */
	protected int puertoBase = 4000;
	protected int rangoPuertos = 15;

	protected ListenerCliente listener = null;

	/**
	 * almacena el estado de los ims por servicio de comunicaciones
	 */
	protected Hashtable imsesAplicacion;

	/**
	 * almacena el estado de los ims por identificador de ims
	 */
	protected Hashtable imsesHost;

	protected Hashtable procesosHost = null;
	protected Hashtable procesosAplicacion = null;
	protected Hashtable mediosCanales = null;

	/**
	 * Constructor de <code>ServicioCliente24x7</code> sin parametros.
	 */
	public ServicioCliente24x7() {
		super();
	}

	/**
	 * Constructor de <code>ServicioCliente24x7</code> a partir de su nombre.
	 *
	 * @param aName nombre del servicio
	 * @throws java.io.IOException si se produce algún error al crear el <code>Service</code>
	 */
	public ServicioCliente24x7(String aName) throws IOException {
		super(aName);
	}

	/**
	 * Notificación de error al iniciar aplicación
	 *
	 * @param metodo Método en el que se produce el error
	 */
	protected void avisoSinConexion(String metodo) {
		// Trace level 16 together with standard output makes the warning visible even when tracing
		// is off. The application keeps running without the Gestora.
		Trace.trace(16, "",
				this.getClass().getName() + "(" + metodo + "):: Error al registrar la aplicación en la Gestora del 24x7");
		Trace.trace(16, "", "==============================================================");
		Trace.trace(16, "", "=================    A T E N C I O N    ======================");
		Trace.trace(16, "", "==============================================================");
		Trace.trace(16, "", "==  LA APLICACION HA ARRANCADO SIN CONEXION AL GESTOR 24x7  ==");
		Trace.trace(16, "", "==          SU FUNCIONAMIENTO PUEDE SER INCORRECTO          ==");
		Trace.trace(16, "", "==============================================================");

		System.out.println("==============================================================");
		System.out.println("==============================================================");
		System.out.println("=================    A T E N C I O N    ======================");
		System.out.println("==============================================================");
		System.out.println("==  LA APLICACION HA ARRANCADO SIN CONEXION AL GESTOR 24x7  ==");
		System.out.println("==          SU FUNCIONAMIENTO PUEDE SER INCORRECTO          ==");
		System.out.println("==============================================================");
	}

	/**
	 * Actualización del estado de los ims (de un vector de EstadoIMS).
	 *
	 * @param imses Vector con los nuevos <code>EstadoIMS</code>
	 */
	public synchronized void cambioEstadoIMS(Vector imses) {
		EstadoIMS estadoIms = null;
		EstadoIMS estadoImsLista = null;
		for(int i = 0; i < imses.size(); i++) {
			estadoImsLista = (EstadoIMS)imses.elementAt(i);
			// The key must be a Character, matching how inicializarEstado fills imsesHost. A key
			// of any other type never matches. The same EstadoIMS object is also stored in
			// imsesAplicacion, so changing it here also changes what getHostDestino returns for
			// its communications service.
			estadoIms = (EstadoIMS)getImsesHost().get(new Character(estadoImsLista.getIms()));
			// Updates only change entries that already exist. An IMS that was never loaded is
			// logged and dropped, never added.
			if(estadoIms != null) {
				estadoIms.setHostDestino(estadoImsLista.getHostDestino());
				estadoIms.setUltimaActualizacion(estadoImsLista.getUltimaActualizacion());
			} else {
				Trace.trace(8, "", this.getClass().getName() +
						" (cambioEstadoIMS):: Error al actualizar el estado del ims: Canal: " + estadoImsLista.getCanal() + "IMS: " + estadoImsLista.getIms());
			}
		}
	}

	/**
	 * Actualización del estado de los medios/canales (de un vector de MedioCanal).
	 *
	 * @param mediosCanales Vector con los nuevos <code>MedioCanal</code>
	 */
	public synchronized void cambioEstadoMedioCanal(Vector mediosCanales) {
		MedioCanal medioCanal = null;
		MedioCanal medioCanalLista = null;
		for(int i = 0; i < mediosCanales.size(); i++) {
			medioCanalLista = (MedioCanal)mediosCanales.elementAt(i);
			// Only the state of a medio/canal already in the table is copied. Unknown ids are
			// logged and ignored, so a notification can never grow the table.
			medioCanal = (MedioCanal)getMediosCanales().get(medioCanalLista.getId());
			if(medioCanal != null) {
				medioCanal.setEstado(medioCanalLista.getEstado());
			} else {
				Trace.trace(8, "", this.getClass().getName() +
						" (cambioEstadoMedioCanal):: Error al actualizar el estado del medio/canal: " +
						medioCanalLista.getMedio() + "/" + medioCanalLista.getCanal());
			}
		}
	}

	/**
	 * Actualización del estado de los procesos (de un vector de Proceso)
	 *
	 * @param procesos Vector con los nuevos <code>Proceso</code>
	 */
	public synchronized void cambioEstadoProceso(Vector procesos) {
		Proceso proceso = null;
		Proceso procesoLista = null;
		for(int i = 0; i < procesos.size(); i++) {
			procesoLista = (Proceso)procesos.elementAt(i);
			// procesosHost is keyed by Integer host code. The key must be boxed the same way it
			// was stored, or the lookup misses and the change is only logged.
			proceso = (Proceso)getProcesosHost().get(new Integer(procesoLista.getCodigoHost()));
			if(proceso != null) {
				proceso.setEstado(procesoLista.getEstado());
			} else {
				Trace.trace(8, "",
						this.getClass().getName() + " (cambioEstadoProceso):: Error al actualizar el estado del proceso: " +
						procesoLista.getCodigoHost());
			}
		}
	}

	/**
	 * Indica si un proceso está en disposición de ser ejecutado para un medio/canal dado.
	 *
	 * @param  canal canal del medio/canal asociado a la ejecución
	 * @param  medio medio del medio/canal asociado a la ejecución
	 * @param  proceso identificador del proceso que se quiere ejecutar
	 * @param  estadoInicial codigo de estado del medio/canal (ver <code>MedioCanal</code>); con 5 no se
	 * comprueba que coincida con el estado actual
	 * @return HOST_ONLINE si el proceso no está configurado o el medio/canal está en estado 1 o 3,
	 * HOST_OFFLINE en otro caso
	 * @throws com.meltenix.ii.sf.base.BbvaARQException si el medio/canal no existe, el estado recibido
	 * no coincide con el actual o la operación no está habilitada
	 */
	public int comprobarEjecucion(int canal, int medio, String proceso, int estadoInicial) throws BbvaARQException {
		MedioCanal medioCanal = null;
		Proceso proc = null;
		int estadoActual = 0;
		int resultado = 0;
		int tipoProceso = 0;

		// The table is filled by inicializarEstado. The key must be built with
		// MedioCanal.getId(canal, medio), the same key used when the table is filled.
		medioCanal = (MedioCanal)getMediosCanales().get(MedioCanal.getId(canal, medio));
		if(medioCanal == null) {
			Trace.trace(8, "", this.getClass().getName() + "(comprobarEjecucion) :: Medio/canal no encontrado: " + medio + "/" + canal);
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ1510100", "00", "00");
			aBbvaARQExc.setCodigo(ERROR_NO_EJECUTABLE);
			throw aBbvaARQExc;
		}

		// A process missing from procesosAplicacion is not restricted and always returns
		// HOST_ONLINE. This happens even though the medio/canal was found, and it skips the
		// estadoInicial check.
		proc = (Proceso)getProcesosAplicacion().get(proceso);
		if(proc == null) {
			// no hay información del proceso en el servicio - ejecución
			return ServicioCliente24x7.HOST_ONLINE;
		}

		// Both state codes are bit masks: HOST_OFFLINE is bit 1 and HOST_ONLINE is bit 2, so 3
		// means both. ANDing the medio/canal state with the process state keeps only the modes
		// both allow; for example, medio/canal 3 and process 2 give 2.
		estadoActual = medioCanal.getEstado() & proc.getEstado();

		// comprobar el tipo de proceso
		if(proc.getTipo().equalsIgnoreCase("O")) {
			tipoProceso = ServicioCliente24x7.HOST_ONLINE;
		} else {
			tipoProceso = ServicioCliente24x7.HOST_ONLINE | ServicioCliente24x7.HOST_OFFLINE;
		}
		// A nonzero result means at least one mode is allowed by the medio/canal, the process and
		// the process type together. For example, medio/canal 1, process 3 and type "O" give 1 & 3
		// & 2 = 0, so the operation is not enabled.
		resultado = medioCanal.getEstado() & proc.getEstado() & tipoProceso;

		// el estado recibido no coincide con el estado actual
		if(estadoInicial != 5 && estadoInicial != estadoActual) {
			if(resultado > 0) {
				BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ1510110", "00", "00");
				aBbvaARQExc.setCodigo(ERROR_CAMBIO_ESTADO);
				throw aBbvaARQExc;
			} else {
				BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ1510115", "00", "00");
				aBbvaARQExc.setCodigo(ERROR_NO_EJECUTABLE);
				throw aBbvaARQExc;
			}
		}

		// resultado: distinto a 0 es operación habilitada
		if(resultado > 0) {
			// The medio/canal state alone decides the returned mode. States 3 and 1 return
			// HOST_ONLINE and state 2 returns HOST_OFFLINE. For example, medio/canal 2, process 3
			// and a type other than "O" give resultado 2 and return HOST_OFFLINE.
			if((medioCanal.getEstado() == ServicioCliente24x7.HOST_ONLINE + ServicioCliente24x7.HOST_OFFLINE) ||
					(medioCanal.getEstado() == ServicioCliente24x7.HOST_OFFLINE)) {
				return ServicioCliente24x7.HOST_ONLINE;
			}
			return ServicioCliente24x7.HOST_OFFLINE;
		} else {
			BbvaARQException aBbvaARQExc = new BbvaARQException("ARQ1510105", "00", "00");
			aBbvaARQExc.setCodigo(ERROR_NO_EJECUTABLE);
			throw aBbvaARQExc;
		}
	}

	/**
	 * Proceso de desregistro de la aplicación en el servicio 24x7
	 * @throws com.meltenix.ii.sf.base.BbvaException Error BBVA (BaseDatos)
	 */
	protected void desRegistrarAplicacion() throws BbvaException {

		StringBuffer       queryString = null;

		/*
		 * Paso 1: Desregistrar la aplicación
		 */
		try {
			queryString = new StringBuffer("?");
			queryString.append("accion=desregistrar");
			queryString.append("&host=" + getHostAplicacion());
			queryString.append("&puerto=" + getPuertoAplicacion());
			queryString.append("&aplicacion=" + getCodigoAplicacion());

			// If notification to the Gestora fails, the database row is deleted directly so no
			// stale registration is left behind. Both failures are only traced.
			notificarAplicacionGestion(getProtocoloGestion(), queryString.toString());
		} catch(com.meltenix.ii.sf.base.BbvaException bbvaE) {
			Trace.trace(8, "", this.getClass().getName() +
					"(desRegistrarAplicacion):: Error al desregistrar la aplicación en la Gestora del 24x7");

			/*
			 * Si ha fallado el desregistro, eliminar la aplicación de la base de datos
			 */
			try {
				Aplicacion24x7Persistente.eliminarAplicacion(
						getBaseDatos(),
						new Aplicacion24x7(
								getHostAplicacion(),
								getPuertoAplicacion(),
								getCodigoAplicacion()));
			} catch(com.meltenix.ii.sf.base.BbvaException bbvaE2) {
				Trace.trace(8, "", this.getClass().getName() +
						"(desRegistrarAplicacion):: Error al desregistrar la aplicación directamente en la base de datos");
			}
		}
	}

	/**
	 * Notificación de error al iniciar aplicación
	 *
	 * @param metodo Método en el que se produce el error
	 * @param mensaje Mensaje de error
	 */
	protected void errorInicializacion(String metodo, String mensaje) {
		// This is the stronger variant of the warning: without registration, no 24x7 events arrive
		// until the application restarts.
		Trace.trace(16, "",
				this.getClass().getName() + "(" + metodo + "):: Error al registrar la aplicación en la Gestora del 24x7 " + mensaje);
		Trace.trace(16, "", "=================================================================");
		Trace.trace(16, "", "===================    A T E N C I O N    =======================");
		Trace.trace(16, "", "=================================================================");
		Trace.trace(16, "", "==  LA APLICACION HA ARRANCADO SIN REGISTRARSE AL GESTOR 24x7  ==");
		Trace.trace(16, "", "==          SU FUNCIONAMIENTO PUEDE SER INCORRECTO             ==");
		Trace.trace(16, "", "=  NO SE RECIBIRAN EVENTOS 24x7 HASTA QUE SE VUELVA A ARRANCAR ==");
		Trace.trace(16, "", "=================================================================");

		System.out.println("=================================================================");
		System.out.println("===================    A T E N C I O N    =======================");
		System.out.println("=================================================================");
		System.out.println("==  LA APLICACION HA ARRANCADO SIN REGISTRARSE AL GESTOR 24x7  ==");
		System.out.println("==          SU FUNCIONAMIENTO PUEDE SER INCORRECTO             ==");
		System.out.println("=  NO SE RECIBIRAN EVENTOS 24x7 HASTA QUE SE VUELVA A ARRANCAR ==");
		System.out.println("=================================================================");
	}

	/**
	 * Nombre de la base de datos donde persistir el estado de los procesos
	 *
	 * @return Base de datos
	 */
	public String getBaseDatos() {
		return baseDatos;
	}

	/**
	 * Código de la aplicación
	 *
	 * @return Código de la aplicación
	 */
	public int getCodigoAplicacion() {
		return codigoAplicacion;
	}

	/**
	 * Nombre de la máquina que usa la aplicación
	 *
	 * @return Nombre de la máquina que usa la aplicación
	 */
	public String getHostAplicacion() {
		return hostAplicacion;
	}

	/**
	 * Devuelve el host destino con el que se trata una peticion asociada a un Service node.
	 *
	 * @param servicioComunicaciones nombre de objeto Service node
	 * @return Host destino asociado
	 * @throws com.meltenix.ii.sf.base.BbvaARQException Error del Arquitecto
	 */
	public int getHostDestino(String servicioComunicaciones) throws BbvaARQException {
		EstadoIMS ims = null;
		// The key is the name of the communications Service node. An unknown name throws
		// ARQ1510120 instead of returning a default host.
		ims = (EstadoIMS)getImsesAplicacion().get(servicioComunicaciones);
		if(ims == null) {
			throw new BbvaARQException("ARQ1510120", "00", "00");
		}
		return ims.getHostDestino();
	}

	/**
	 * Nombre de la máquina que ejecuta el Gestora del 24x7
	 *
	 * @return Nombre de la máquina que ejecuta el Gestora del 24x7
	 */
	public String getHostGestion() {
		return hostGestion;
	}

	/**
	 * Colección de IMSs gestionados por la aplicación cliente.
	 *
	 * @return Hashtable con los imsses de la aplicación
	 */
	protected Hashtable getImsesAplicacion() {
		return imsesAplicacion;
	}

	/**
	 * Colección de IMSs gestionados en el host destino, para todas las aplicaciones configuradas
	 *
	 * @return Hashtable con los imsses del host destino
	 */
	protected Hashtable getImsesHost() {
		return imsesHost;
	}

	/**
	 * Listener de eventos del Gestora del 24x7 para el servicio.
	 *
	 * @return Listener de eventos
	 */
	protected ListenerCliente getListener() {
		return listener;
	}

	/**
	 * Colección de medios/canales gestionados en el host destino.
	 *
	 * @return mediosCanales Hashtable con los mediosCanales gestionados en el host destino
	 */
	protected Hashtable getMediosCanales() {
		return mediosCanales;
	}

	/**
	 * Colección de Procesos utilizados por la aplicación.
	 *
	 * @return Hashtable con los procesos de la aplicación
	 */
	protected Hashtable getProcesosAplicacion() {
		return procesosAplicacion;
	}

	/**
	 * Colección de Procesos configurados en el host destino
	 *
	 * @return Hashtable con los procesos de la aplicación
	 */
	protected Hashtable getProcesosHost() {
		return procesosHost;
	}

	/**
	 * Protocolo utilizado para para conectarse con el Gestora del 24x7.
	 *
	 * @return protocol El protocolo de conexión
	 */
	public String getProtocoloGestion() {
		return protocoloGestion;
	}

	/**
	 * Puerto en el que se  encuentra el ServicioCliente24x7 de la aplicación.
	 *
	 * @return Puerto de la aplicación
	 */
	public int getPuertoAplicacion() {
		return puertoAplicacion;
	}

	/**
	 * Puerto base en el que buscar el ServicioCliente24x7 de la aplicación (parametro base para
	 * la determinación del puerto con el que arrancará el Listener).
	 *
	 * @return Puerto base de arranque
	 */
	public int getPuertoBase() {
		return puertoBase;
	}

	/**
	 * Puerto en el que se  encuentra el Gestora del 24x7 de la aplicación.
	 *
	 * @return Puerto de la máquina de aplicaciones
	 */
	public int getPuertoGestion() {
		return puertoGestion;
	}

	/**
	 * Rango de busqueda de puertos libres en los que arrancar el ServicioCliente24x7.
	 *
	 * @return Rango de puertos
	 */
	public int getRangoPuertos() {
		return rangoPuertos;
	}

	/**
	 * Tiempo de espera en la llamada a registro de aplicación.
	 *
	 * @return Tiempod de espera en segundos
	 */
	public int getTimeoutRegistro() {
		return timeoutRegistro;
	}

	/**
	 * URL relativa de registro de la aplicación en la Gestora del 24x7. No se incluye
	 * la máquina ni el puerto.
	 *
	 * @return URL relativa de registro
	 */
	public String getUrlRegistro() {
		return urlRegistro;
	}

	/**
	 * Inicializa el estado del ServicioCliente24x7: carga el estado de los ims, procesos y medios/canales de la base de datos,
	 * arranca el listener de eventos y registra la aplicación en la Gestora del 24x7.
	 * @throws com.meltenix.ii.sf.base.BbvaException Error BBVA (BaseDatos)
	 */
	public void inicializarEstado() throws BbvaException {

		Hashtable imsesAplicacion = null;
		Hashtable imsesHost = null;
		Hashtable procesosAplicacion = null;
		Hashtable procesosHost = null;
		Hashtable mediosCanales = null;
		Vector auxV = null;
		int i = 0;
		EstadoIMS estadoIms = null;
		Proceso proceso = null;
		MedioCanal medioCanal = null;

		/*
		 * Paso 1: Obtener la lista de ims, crear su estructura y cargar su estado.
		 */
		auxV = EstadoIMSPersistente.getListaEstados(getBaseDatos());
		imsesAplicacion = new Hashtable();
		imsesHost = new Hashtable();
		// Each EstadoIMS object goes into both tables: by communications service for
		// getHostDestino and by IMS character for cambioEstadoIMS. If a key is repeated, the later
		// row overwrites the earlier one.
		for(i = 0; i < auxV.size(); i++) {
			estadoIms = (EstadoIMS)auxV.elementAt(i);
			imsesAplicacion.put(estadoIms.getServicioComunicaciones(), estadoIms);
			imsesHost.put(new Character(estadoIms.getIms()), estadoIms);
		}

		// The tables are filled in local variables and published only when complete, so readers
		// never see a half-loaded table.
		setImsesAplicacion(imsesAplicacion);
		setImsesHost(imsesHost);

		/*
		 * Paso 1b: procesos (por código de host y por código de aplicación) y medios/canales, con su estado.
		 */
		auxV = ProcesoPersistente.getListaProcesos(getBaseDatos());
		procesosAplicacion = new Hashtable();
		procesosHost = new Hashtable();
		for(i = 0; i < auxV.size(); i++) {
			proceso = (Proceso)auxV.elementAt(i);
			procesosAplicacion.put(proceso.getCodigoAplicacion(), proceso);
			procesosHost.put(new Integer(proceso.getCodigoHost()), proceso);
		}
		setProcesosAplicacion(procesosAplicacion);
		setProcesosHost(procesosHost);

		auxV = MedioCanalPersistente.getListaMediosCanales(getBaseDatos());
		mediosCanales = new Hashtable();
		for(i = 0; i < auxV.size(); i++) {
			medioCanal = (MedioCanal)auxV.elementAt(i);
			mediosCanales.put(medioCanal.getId(), medioCanal);
		}
		setMediosCanales(mediosCanales);

		/*
		 * Paso 2: Arrancar el listener y registrarse en el servicio de eventos
		 */
		setListener(new ListenerCliente());
		// The listener needs the reference back to this service before it is initialized and
		// started, because it delivers events through the cambioEstado methods.
		getListener().setServicioCliente(this);

		// The listener is started before registering, so it is already listening when the Gestora
		// learns this host and port. If initialization fails, the application is not registered at
		// all and only a warning is traced.
		if(getListener().inicializar()) {
			getListener().start();
			registrarAplicacion();
		} else {
			errorInicializacion("inicializarEstado", "registrando el listener para eventos 24x7.");
		}
	}

	/**
	 * Inicializa el objeto a partir del tag.
	 *
	 * @param aTag <code>Tag</code> del servicio
	 * @exception java.io.IOException if IO error occurs.
	 * @exception com.ibm.dse.base.DSEException the Service cannot be initialized.
	 * @return Objeto ServicioCliente24x7
	 */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		TagAttribute attribute;
		String mensajeError = null;
		Vector listaBD = null;
		int numAplBD = 0;

		// The base Service is initialized first. The loop below then reads only the attributes it
		// recognises and ignores the rest.
		super.initializeFrom(aTag);

		/*
		 * Paso 1: Obtener y validar los parametros
		 */
		Enumeration attributes = aTag.getAttrList().elements();
		while(attributes.hasMoreElements()) {
			attribute = (TagAttribute)attributes.nextElement();
			if(attribute.getName().equals("id")) {
				setName((String)attribute.getValue());
			} else if(attribute.getName().equals(PROTOCOLO_GESTION)) {
				setProtocoloGestion((String)attribute.getValue());
			} else if(attribute.getName().equals(HOST_GESTION)) {
				setHostGestion((String)attribute.getValue());
			} else if(attribute.getName().equals(PUERTO_GESTION)) {
				try {
					// A value that is not a number aborts initialization with a critical
					// DSEException instead of falling back to the default value.
					setPuertoGestion(Integer.parseInt((String)attribute.getValue()));
				} catch(NumberFormatException nFE) {
					mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro numérico erroneo: " +
					attribute.getName() + "=" + attribute.getValue();
					Trace.trace(64, mensajeError);
					throw new DSEException(DSEException.critical, "", mensajeError);
				}
			} else if(attribute.getName().equals(URL_REGISTRO)) {
				setUrlRegistro((String)attribute.getValue());
			} else if(attribute.getName().equals(PUERTO_BASE_APLICACION)) {
				try {
					setPuertoBase(Integer.parseInt((String)attribute.getValue()));
				} catch(NumberFormatException nFE) {
					mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro numérico erroneo: " +
					attribute.getName() + "=" + attribute.getValue();
					Trace.trace(64, mensajeError);
					throw new DSEException(DSEException.critical, "", mensajeError);
				}
			} else if(attribute.getName().equals(RANGO_PUERTOS_APLICACION)) {
				try {
					setRangoPuertos(Integer.parseInt((String)attribute.getValue()));
				} catch(NumberFormatException nFE) {
					mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro numérico erroneo: " +
					attribute.getName() + "=" + attribute.getValue();
					Trace.trace(64, mensajeError);
					throw new DSEException(DSEException.critical, "", mensajeError);
				}
			} else if(attribute.getName().equals(CODIGO_APLICACION)) {
				try {
					setCodigoAplicacion(Integer.parseInt((String)attribute.getValue()));
				} catch(NumberFormatException nFE) {
					mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro numérico erroneo: " +
					attribute.getName() + "=" + attribute.getValue();
					Trace.trace(64, mensajeError);
					throw new DSEException(DSEException.critical, "", mensajeError);
				}
			} else if(attribute.getName().equals(TIMEOUT_REGISTRO)) {
				try {
					setTimeoutRegistro(Integer.parseInt((String)attribute.getValue()));
				} catch(NumberFormatException nFE) {
					mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro numérico erroneo: " +
					attribute.getName() + "=" + attribute.getValue();
					Trace.trace(64, mensajeError);
					throw new DSEException(DSEException.critical, "", mensajeError);
				}
			} else if(attribute.getName().equals(BASE_DATOS)) {
				setBaseDatos((String)attribute.getValue());
			}
		}

		// The application host is always the local IP address and is never read from the tag, so
		// the HOST_APLICACION check below only guards against a null result.
		setHostAplicacion(InetAddress.getLocalHost().getHostAddress());

		// Validation runs after the whole loop, so the order of attributes in the tag does not
		// matter.
		if(getProtocoloGestion() == null || !Aplicacion24x7.protocoloValido(getProtocoloGestion())) {
			mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + PROTOCOLO_GESTION + "\" no valido";
			Trace.trace(64, mensajeError);
			throw new DSEException(DSEException.critical, "", mensajeError);
		}

		if(getHostGestion() == null) {
			mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + HOST_GESTION + "\" no definido.";
			Trace.trace(64, mensajeError);
			throw new DSEException(DSEException.critical, "", mensajeError);
		}

		// Zero counts as "not defined" for every numeric parameter, so 0 can never be configured
		// as a valid value. rangoPuertos is not checked, and puertoBase keeps its default of 4000
		// if it is absent.
		if(getPuertoGestion() == 0) {
			mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + PUERTO_GESTION + "\" no definido.";
			Trace.trace(64, mensajeError);
			throw new DSEException(DSEException.critical, "", mensajeError);
		}

		if(getUrlRegistro() == null) {
			mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + URL_REGISTRO + "\" no definido.";
			Trace.trace(64, mensajeError);
			throw new DSEException(DSEException.critical, "", mensajeError);
		}

		if(getHostAplicacion() == null) {
			mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + HOST_APLICACION + "\" no definido.";
			Trace.trace(64, mensajeError);
			throw new DSEException(DSEException.critical, "", mensajeError);
		}

		if(getPuertoBase() == 0) {
			mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + PUERTO_BASE_APLICACION + "\" no definido.";
			Trace.trace(64, mensajeError);
			throw new DSEException(DSEException.critical, "", mensajeError);
		}

		if(getCodigoAplicacion() == 0) {
			mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + CODIGO_APLICACION + "\" no definido.";
			Trace.trace(64, mensajeError);
			throw new DSEException(DSEException.critical, "", mensajeError);
		}

		if(getTimeoutRegistro() == 0) {
			mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + TIMEOUT_REGISTRO + "\" no definido.";
			Trace.trace(64, mensajeError);
			throw new DSEException(DSEException.critical, "", mensajeError);
		}

		if(getBaseDatos() == null) {
			mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + BASE_DATOS + "\" no definido.";
			Trace.trace(64, mensajeError);
			throw new DSEException(DSEException.critical, "", mensajeError);
		}

		return this;
	}

	/**
	 * Retorna si la aplicación se ha registrado correctamente en la Gestora del 24x7.
	 *
	 * @return true si la aplicación se ha registrado correctamente, false en otro caso
	 */
	public boolean isAplicacionRegistrada() {
		return aplicacionRegistrada;
	}

	/**
	 * Devuelve true si el servicio está activo.
	 *
	 * @return true si está activo, false en otro caso
	 */
	public boolean isServicioActivo() {
		return servicioActivo;
	}

	/**
	 * Notifica operaciones (registro/desregistro) de la aplicación a la Gestora del 24x7.
	 *
	 * @param protocolo Protocolo utilizado en la comunicación
	 * @param mensaje  Mensaje a enviar
	 * @throws com.meltenix.ii.sf.base.BbvaARQException Error del Arquitecto
	 */
	protected void notificarAplicacionGestion(String protocolo, String mensaje) throws BbvaARQException {

		String            queryString = null;
		HTTPBaseService   httpBase = null;;

		/* Crear elemento servicio de comunicaciones */
		if(protocolo.equalsIgnoreCase("http")) {
			HTTPService http = new HTTPService();
			http.setHostName(getHostGestion());
			http.setPortNumber(getPuertoGestion());
			http.setMethod("GET");
			http.setUseAuth(false);
			httpBase = http;
		} else {
			HTTPSService https = new HTTPSService();
			https.setHostName(getHostGestion());
			https.setPortNumber(getPuertoGestion());
			https.setMethod("GET");
			https.setUseAuth(false);
			httpBase = https;
		}

		/* Realizar petición */
		try {
			/* Enviar el mensaje a la dirección apropiada */
			httpBase.send(getUrlRegistro() + mensaje);

			/* Esperar la respuesta */

			httpBase.receive(getTimeoutRegistro() * 1000);

			// Any status other than 200 counts as failure, including other 2xx codes.
			if(httpBase.getResponseCode() != 200) {
				Trace.trace(8, "",
						this.getClass().getName() + "(notificarAplicacionGestion) :: Error al comunicarse con la aplicación Gestora del 24x7. Código: " +
						httpBase.getResponseCode() + ". Descripción: " + httpBase.getResponseMessage());

				throw new BbvaARQException("ARQ1510125", "00", "00");
			}
		} catch(IOException ioE) {
			Trace.trace(8, "",
					this.getClass().getName() + "(notificarAplicacionGestion) :: Error al comunicarse con la aplicación Gestora del 24x7. Excepción: " +
					ioE.toString());

			// A communication failure marks the application as not registered. terminate uses this
			// flag to decide whether to stop the listener.
			setAplicacionRegistrada(false);
			throw new BbvaARQException("ARQ1510125", "00", "00", ioE);
		} finally {
			/* Cerrar el servicio de comunicaciones */
			try {
				// The close runs on every path so the connection is released even after a non-200
				// response or an IOException. A failure while closing is only traced, so it cannot
				// replace the original exception.
				httpBase.close();
			} catch(IOException ioE) {
				Trace.trace(8, "",
						this.getClass().getName() + "(notificarAplicacionGestion) :: Error al cerrar el servicio de comunicaciones. Excepción: " +
						ioE.toString());
			}
		}
	}

	/**
	 * Proceso de registro de la aplicación en el servicio 24x7
	 * @throws com.meltenix.ii.sf.base.BbvaException Error BBVA (BaseDatos)
	 */
	public void registrarAplicacion() throws BbvaException {

		StringBuffer       queryString = null;
		Aplicacion24x7     aplicacion = null;

		/*
		 * Paso 1: Registrar la aplicación
		 */
		try {
			queryString = new StringBuffer("?");
			queryString.append("accion=registrar");
			queryString.append("&host=" + getHostAplicacion());
			queryString.append("&puerto=" + getPuertoAplicacion());
			queryString.append("&aplicacion=" + getCodigoAplicacion());

			notificarAplicacionGestion(getProtocoloGestion(), queryString.toString());
			setAplicacionRegistrada(true);
		} catch(BbvaARQException bbvaE) {
			// Without the Gestora, the row is written straight to the database so the application
			// still appears as registered.
			avisoSinConexion("registrarAplicacion");

			// sin conexión con la Gestora: registrar la aplicación directamente en la base de datos
			try {
				aplicacion = new Aplicacion24x7(getHostAplicacion(), getPuertoAplicacion(), getCodigoAplicacion());
				try {
					// getAplicacion throwing is taken to mean the row does not exist, so the code
					// falls back to an insert. If the row exists, it is updated with the current
					// application code.
					Aplicacion24x7Persistente.getAplicacion(getBaseDatos(), aplicacion);
					aplicacion.setAplicacion(getCodigoAplicacion());
					Aplicacion24x7Persistente.actualizarAplicacion(getBaseDatos(), aplicacion);
				} catch(com.meltenix.ii.sf.base.BbvaException bbvaE2) {
					Aplicacion24x7Persistente.insertarAplicacion(getBaseDatos(), aplicacion);
				}
			} catch(com.meltenix.ii.sf.base.BbvaException bbvaE2) {
				// A database failure here is only reported and is not rethrown, so startup
				// continues unregistered.
				errorInicializacion("registrarAplicacion", "accediendo directamente a la Base de Datos");
			}
		}
	}

	/**
	 * Indica si la aplicación se ha registrado, de cara a la lectura desde el listener.
	 *
	 * @param newAplicacionRegistrada true/false
	 */
	private void setAplicacionRegistrada(boolean newAplicacionRegistrada) {
		aplicacionRegistrada = newAplicacionRegistrada;
	}

	/**
	 * Establece la base de datos donde persistir el estado de los procesos
	 *
	 * @param newBaseDatos Base de datos
	 */
	protected void setBaseDatos(String newBaseDatos) {
		baseDatos = newBaseDatos;
	}

	/**
	 * Establece el código de la aplicación
	 *
	 * @param newCodigoAplicacion Código de la aplicación
	 */
	protected void setCodigoAplicacion(int newCodigoAplicacion) {
		codigoAplicacion = newCodigoAplicacion;
	}

	/**
	 * Establece el host de la máquina que aloja la aplicación
	 *
	 * @param newHostAplicacion Nombre de la máquina que usa la aplicación
	 */
	protected void setHostAplicacion(String newHostAplicacion) {
		hostAplicacion = newHostAplicacion;
	}

	/**
	 * Establece el host de la máquina que ejecuta la Gestora del 24x7
	 *
	 * @param newHostGestion nombre de la máquina que ejecuta el gestor de eventos 24x7
	 */
	protected void setHostGestion(String newHostGestion) {
		hostGestion = newHostGestion;
	}

	/**
	 * Establece la colección de IMSs gestionados por la aplicación cliente.
	 *
	 * @param newImsesAplicacion Hashtable con los imsses de la aplicación
	 */
	protected void setImsesAplicacion(Hashtable newImsesAplicacion) {
		imsesAplicacion = newImsesAplicacion;
	}

	/**
	 * Establecer la colección de IMSs gestionados en el host destino, para todas las aplicaciones configuradas
	 *
	 * @param newImsesHost  Hashtable con los imsses del host destino
	 */
	protected void setImsesHost(Hashtable newImsesHost) {
		imsesHost = newImsesHost;
	}

	/**
	 * Establece el listener de eventos del Gestora del 24x7 para el servicio.
	 *
	 * @param newListener Listener de eventos
	 */
	protected void setListener(ListenerCliente newListener) {
		listener = newListener;
	}

	/**
	 * Establece la colección de medios/canales gestionados en el host destino.
	 *
	 * @param newMediosCanales MediosCanales gestionados en el host destino
	 */
	protected void setMediosCanales(Hashtable newMediosCanales) {
		mediosCanales = newMediosCanales;
	}

	/**
	 * Establece la colección de Procesos utilizados por la aplicación.
	 *
	 * @param newProcesosAplicacion Hashtable con los procesos de la aplicación
	 */
	protected void setProcesosAplicacion(Hashtable newProcesosAplicacion) {
		procesosAplicacion = newProcesosAplicacion;
	}

	/**
	 * Establecer la colección de Procesos configurados en el host destino
	 *
	 * @param newProcesosHost Hashtable con los procesos de la aplicación
	 */
	protected void setProcesosHost(Hashtable newProcesosHost) {
		procesosHost = newProcesosHost;
	}

	/**
	 * Establece el protocolo que se utilizará para conectarse al Gestora del 24x7
	 *
	 * @param newProtocoloGestion protocolo de conexión
	 */
	public void setProtocoloGestion(String newProtocoloGestion) {
		protocoloGestion = newProtocoloGestion;
	}

	/**
	 * Establece el puerto de la máquina que usa la aplicación
	 *
	 * @param newPuertoAplicacion Puerto de la máquina de aplicaciones
	 */
	protected void setPuertoAplicacion(int newPuertoAplicacion) {
		puertoAplicacion = newPuertoAplicacion;
	}

	/**
	 * Establece el puerto base en el que buscar el ServicioCliente24x7 de la aplicación (parametro base para
	 * la determinación del puerto con el que arrancará el Listener).
	 *
	 * @param newPuertoBase puerto base de arranque
	 */
	public void setPuertoBase(int newPuertoBase) {
		puertoBase = newPuertoBase;
	}

	/**
	 * Establece el puerto de la máquina que ejecuta la Gestora del 24x7
	 *
	 * @param newPuertoGestion puerto de la máquina de aplicaciones
	 */
	protected void setPuertoGestion(int newPuertoGestion) {
		puertoGestion = newPuertoGestion;
	}

	/**
	 * Establece el rango de busqueda de puertos libres en los que arrancar el ServicioCliente24x7.
	 *
	 * @param newRangoPuertos Rango de puertos
	 */
	public void setRangoPuertos(int newRangoPuertos) {
		rangoPuertos = newRangoPuertos;
	}

	/**
	 * Indica si el servicio se ha arrancado correctamente, de cara a la lectura desde el listener.
	 *
	 * @param newServicioActivo true/false
	 */
	private void setServicioActivo(boolean newServicioActivo) {
		servicioActivo = newServicioActivo;
	}

	/**
	 * Establece el tiempo de espera en la llamada a registro de aplicación
	 *
	 * @param newTimeoutRegistro Tiempod de espera en segundos
	 */
	protected void setTimeoutRegistro(int newTimeoutRegistro) {
		timeoutRegistro = newTimeoutRegistro;
	}

	/**
	 * Establece la URL relativa de registro de la aplicación en la Gestora del 24x7. No se incluye
	 * la máquina ni el puerto.
	 *
	 * @param newUrlRegistro URL relativa de registro
	 */
	protected void setUrlRegistro(String newUrlRegistro) {
		urlRegistro = newUrlRegistro;
	}

	/**
	 * Limpia las estructuras de datos de este servicio. Realiza la desconexión del servicio, liberando sus recursos.
	 * @throws com.ibm.dse.base.DSEException the service cannot be destroyed
	 */
	public void terminate() throws DSEException {
		Hashtable aux = null;

		// The tables are emptied in place rather than replaced, so code holding a reference to a
		// table sees it empty after shutdown.
		aux = getImsesAplicacion();
		if(aux != null) {
			aux.clear();
		}

		aux = getImsesHost();
		if(aux != null) {
			aux.clear();
		}

		aux = getMediosCanales();
		if(aux != null) {
			aux.clear();
		}

		aux = getProcesosAplicacion();
		if(aux != null) {
			aux.clear();
		}

		aux = getProcesosHost();
		if(aux != null) {
			aux.clear();
		}

		// Deregistration happens after clearing the tables, because it needs only the host, port
		// and application code.
		try {
			desRegistrarAplicacion();
		} catch(BbvaException bbvaE) {
			Trace.trace(8, "", this.getClass().getName() +
					"(terminate) :: Error al desregistrarse de la Aplicación Gestora del 24x7. Error: " + bbvaE.toString());

			try {
				Aplicacion24x7Persistente.eliminarAplicacion(getBaseDatos(),
						new Aplicacion24x7(
								getHostAplicacion(),
								getPuertoAplicacion(),
								getCodigoAplicacion()));
			} catch(BbvaException bbvaE2) {
				Trace.trace(8, "", this.getClass().getName() +
						"(terminate) :: Error al desregistrarse de la Aplicación Gestora del 24x7 accediendo directamente a la Base de Datos. Error: " +
						bbvaE2.toString());
			}
		}

		// The listener is stopped only while the registration flag is set.
		if(isAplicacionRegistrada()) {
			/* Eliminar los listener */
			try {
				// finalizar asks the listener to finish, interrupt wakes it if it is blocked, and
				// join waits at most 5000 ms. An interruption of this thread during the wait is
				// ignored.
				getListener().finalizar();
				getListener().interrupt();
				getListener().join(5000);
			} catch(InterruptedException iE) {}

			/* Si no se ha podido parar el listener, destruirlo */
			if(getListener().isAlive()) {
				// Thread.destroy() ya no existe (Java 11); solo lanzaba una excepcion
			}
		}
	}

	/**
	 * Formato de impresión.
	 *
	 * @return String con el formato
	 */
	public String toString() {

		StringBuffer     sb = new StringBuffer();
		Enumeration      enumeration = null;

		// Only the configuration and the IMS, medio/canal and process tables are printed. Tables
		// still null are skipped, so this works before inicializarEstado runs.
		sb.append("<" + this.getTagName());
		sb.append(" id=" + this.getName());
		sb.append(" baseDatos=" + this.getBaseDatos());
		sb.append(" hostGestion=" + this.getHostGestion());
		sb.append(" puertoGestion=" + this.getPuertoGestion());
		sb.append(" urlRegistro=" + this.getUrlRegistro());
		sb.append(" hostAplicacion=" + this.getHostAplicacion());
		sb.append(" puertoAplicacion=" + this.getPuertoAplicacion());
		sb.append(" puertoBaseAplicacion=" + this.getPuertoBase());
		sb.append(" rangoPuertosAplicacion=" + this.getRangoPuertos());
		sb.append(" codigoAplicacion=" + this.getCodigoAplicacion());
		sb.append(" timeoutRegistro=" + this.getTimeoutRegistro());
		sb.append(" >");
		sb.append(System.getProperty("line.separator"));
		sb.append("=======  ESTADO  =======");

		if(getImsesAplicacion() != null) {
			sb.append(System.getProperty("line.separator"));
			sb.append("IMS: ");
			sb.append(System.getProperty("line.separator"));
			enumeration = getImsesAplicacion().elements();
			while(enumeration.hasMoreElements()) {
				sb.append(enumeration.nextElement().toString());
				sb.append(System.getProperty("line.separator"));
			}
		}

		if(getMediosCanales() != null) {
			sb.append(System.getProperty("line.separator"));
			sb.append("Medios/Canales: ");
			sb.append(System.getProperty("line.separator"));
			enumeration = getMediosCanales().elements();
			while(enumeration.hasMoreElements()) {
				sb.append(enumeration.nextElement().toString());
				sb.append(System.getProperty("line.separator"));
			}
		}

		if(getProcesosAplicacion() != null) {
			sb.append(System.getProperty("line.separator"));
			sb.append("Procesos: ");
			sb.append(System.getProperty("line.separator"));
			enumeration = getProcesosAplicacion().elements();
			while(enumeration.hasMoreElements()) {
				sb.append(enumeration.nextElement().toString());
				sb.append(System.getProperty("line.separator"));
			}
		}

		return sb.toString();
	}
}
