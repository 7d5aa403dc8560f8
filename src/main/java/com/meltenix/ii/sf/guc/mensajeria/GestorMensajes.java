package com.meltenix.ii.sf.guc.mensajeria;

import com.meltenix.ii.sf.guc.ControlTiempos;
import com.meltenix.ii.sf.guc.FuncionesGuc;
import com.meltenix.ii.sf.guc.GucException;
import com.meltenix.ii.sf.guc.mensajeria.dispatcher.Dispatcher;
import com.meltenix.ii.sf.guc.mensajeria.suscripcion.GestorSuscripcion;
import com.meltenix.ii.sf.guc.mq.MQPoolGuc;
import com.ibm.dse.base.Context;
import com.ibm.ws.util.UUID;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Gestiona el envio de las peticiones (o la ampliacion de los filtros), la recepcion de los mensajes designados y de enviar los ACKs de los mensajes consumidos. 
 *
 */
public class GestorMensajes {
	
	/**
	 * Estado de un mensaje para cada momento del proceso de mensajes. 
	 */
	protected static final String ESTADO_REGISTRADO = "0", ESTADO_ENTREGADO = "1", ESTADO_CONSUMIDO = "2", ESTADO_NO_CONSUMIDO = "3", ESTADO_FALLO = "4", ESTADO_BORRADO = "5";  
	
	/**
	 * Cadena que identifica al pool que se utiliza para enviar los mensajes y recibir los mensajes.
	 * El pool se define asi para su configuracion.
	 */
	protected static final String NOMBRE_POOL_MQ = "PoolMQGuc";
	
	/**
	 * Cadena que identifica al pool que se utiliza para enviar los acks. El pool se define asi para su configuracion.
	 */
	protected static final String NOMBRE_POOL_MQ_ACK = "PoolMQAck";
	
	/**
	 * Coleccion con la cabecera a ser enviada en la peticion del mensaje.
	 */
	protected static final String NOMBRE_KCOLL_CABECERA = "gucDatosCabeceraEnvioMensaje";
	
	/**
	 * Esquema con el formato que deberan tener las peticiones de los mensajes.
	 */
	protected static final String NOMBRE_ESQUEMA_PETICION = "gucEsquemaPeticionMensaje", NOMBRE_ESQUEMA_PETICION_PRINCIPAL = "elementoPrincipal", NOMBRE_ESQUEMA_PETICION_CABECERA = "cabecera", NOMBRE_ESQUEMA_PETICION_MENSAJE = "mensaje";
	
	/**
	 * Esquema con el formato que tendran los mensajes recibidos.
	 */
	protected static final String NOMBRE_ESQUEMA_RESPUESTA = "gucEsquemaRespuestaMensaje", NOMBRE_ESQUEMA_RESPUESTA_PRINCIPAL="elementoPrincipal", NOMBRE_ESQUEMA_RESPUESTA_CABECERA="cabecera", NOMBRE_ESQUEMA_RESPUESTA_MENSAJE="mensaje";
	
	/**
	 * Nombre del elemento que contiene el error en las respuestas recibidas.
	 */
	protected static final String NOMBRE_ESQUEMA_ERROR = "ERROR";
	
	/**
	 * Coleccion de filtros a ser enviados en la peticion de mensajes.
	 */
	protected JSONArray filtros = null;
	
	/**
	 * Mapa o coleccion con los contextos necesarios para el envio de las peticiones.
	 */
	protected Map contextos = null;
	
	/**
	 * Duracion del timeout para la peticion, en segundos.
	 */
	protected int timeout = -1;
	
	/**
	 * ControlTiempos utilizado para el registro de los tiempos empleados en peticiones.
	 */
	protected ControlTiempos tiempos = null;
	
	/**
	 * Id de la sesion en la aplicacion.
	 */
	protected String idSesion = null;
	
	/**
	 * JSONObject con los datos de la cabecera de la peticion de mensajes.
	 */
	protected JSONObject datosCabecera = null;
	
	/**
	 * Cadena com la peticion en formato XML.
	 */
	protected String peticion = null;

	/** 
	 * Almacena el objeto que controla el envio de peticiones y la recepcion de los mensajes designados.
	 */
	protected static MQPoolGuc poolMsj = null;
	
	/** 
	 * Almacena el objeto que controla el envio de los ACKs.
	 */
	protected static MQPoolGuc poolAck = null;
	
	/** 
	 * Cadena con el identificador de la maquina en la que se ejecuta la aplicacion.
	 */
	protected String idMaquina = null;
	
	/** 
	 * Cadena con el identificador del cliente que crea el objeto GestorMensajes.
	 */
	protected String idCliente = null;
	
	/** 
	 * Entero que indica si el cliente que crea el gestor ya esta registrado en el gestor de suscripcion.
	 */
	protected int estadoConectado = -5;
	
	/**
	 * JSONArray con los mensajes recibidos.
	 */
	protected JSONArray mensajes = null;
	
	/**
	 * JSONArray con los ACKs de consumicion para los mensajes consumidos y procesados.
	 */
	protected JSONArray acks = null;
	

	/**
	 * This constructor builds no pools and leaves every field at its default. Setters or a later
	 * instance must provide them before any request.
	 */
	public GestorMensajes(){};
	
	
	/**
	 * Constructor for a GestorMensajes object.
	 * 
	 * @param filtros Cadena con un JSONArray con los filtros que se utilizaran para pedir los mensajes.
	 * @param contextos Mapa o coleccion con los contextos necesarios para el envio de las peticiones.
	 * @param timeout Entero con la duracion del timeout para la peticion, en segundos.
	 * @param idSesion Cadena con el id de la sesion en la aplicacion.
	 * 
	 * @throws GucException Cuando falla la obtencion del cliente o la construccion de los pools.
	 */
	public GestorMensajes(JSONArray filtros, Map contextos, int timeout, String idSesion) throws GucException {
		this.filtros = filtros;
		this.contextos = contextos;
		this.timeout = timeout;
		this.idSesion = idSesion;
		this.idMaquina = FuncionesGuc.getIdMaquina();
		// getIdCliente reads the "ses" context from contextos, so contextos must be assigned first
		// and must contain that key. Otherwise the constructor fails before the pools are built.
		this.idCliente = getIdCliente();
		
		// The pools are static and shared by every instance, so they are built only when neither
		// exists yet. construirPools repeats this check inside its synchronized body.
		if (poolMsj == null && poolAck == null) {
			construirPools();
		}
	}
	
	/**
	 * Constructor for a GestorMensajes object.
	 * 
	 * @param filtros Cadena con un JSONArray con los filtros que se utilizaran para pedir los mensajes.
	 * @param contextos Mapa o coleccion con los contextos necesarios para el envio de las peticiones.
	 * @param timeout Entero con la duracion del timeout para la peticion, en segundos.
	 * @param tiempos ControlTiempos utilizado para el registro de los tiempos empleados en las peticiones.
	 * @param idSesion Cadena con el id de la sesion en la aplicacion.
	 * 
	 * @throws GucException Cuando falla la obtencion del cliente o la construccion de los pools.
	 */
	public GestorMensajes(JSONArray filtros, Map contextos, int timeout, ControlTiempos tiempos, String idSesion) throws GucException {
		this.filtros = filtros;
		this.contextos = contextos;
		this.timeout = timeout;
		this.tiempos = tiempos;
		this.idSesion = idSesion;
		this.idMaquina = FuncionesGuc.getIdMaquina();
		// getIdCliente reads the "ses" context from contextos, so contextos must be assigned first
		// and must contain that key.
		this.idCliente = getIdCliente();
		
		if (poolMsj == null && poolAck == null) {
			construirPools();
		}
	}

	
	/**
	 * Construye los pools para el envio de peticiones y los ACKs.
	 * <p>Se coge el valor de los pools a traves de las Preferencias con el identificador definido en las constantes NOMBRE_POOL_MQ y NOMBRE_POOL_MQ_ACK y se crea el pool correspondiente.
	 * En este metodo se construyen y se comprueban los pools. Los poolMsj y poolAck quedaran nulos si el metodo no ha podido construir los pools.
	 * 
	 * @throws GucException Si fallan los pools.  
	 */
	protected synchronized void construirPools() throws GucException {
		String nombrePoolMsj = null, nombrePoolAck = null;
		
		// The check is repeated here because the caller's test ran outside this method's lock.
		synchronized (GestorMensajes.class) {
		if (poolMsj == null && poolAck == null) {
			try {			
				nombrePoolMsj = FuncionesGuc.getPref(NOMBRE_POOL_MQ);
				poolMsj = new MQPoolGuc(nombrePoolMsj);
				
				// When ACK sending is disabled, poolAck stays null. The constructor's check then
				// depends only on poolMsj being non-null to avoid rebuilding.
				if (FuncionesGuc.estaActivadoEnviarACK()) {					
					nombrePoolAck = FuncionesGuc.getPref(NOMBRE_POOL_MQ_ACK);
					poolAck = new MQPoolGuc(nombrePoolAck);
				}
				
				FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG, "Se han construido los pools del gestor de mensajeria", "", idSesion);
			}
			
			catch (Throwable th) {
				// Both pools are reset together so that the next constructor sees both null and
				// tries the whole build again. This avoids leaving one pool half-configured.
				poolMsj = null;
				poolAck = null;
				FuncionesGuc.lanzarGucException(th, "|Codigo: GUC-01-01015| No se ha podido construir los pool para el envio de mensajes y/o ACKs");
			}
		}
		}
	}

	
	/**
	 * Devuelve el mapa o coleccion con los contextos definido en la clase GestorMensajes.
	 * 
	 * @return el mapa o coleccion con los contextos.
	 */
	public Map getContextos() {
		return contextos;
	}

	/**
	 * Establece el mapa o coleccion con los contextos pasado por parametro en la clase GestorMensajes.
	 * 
	 * @param contextos el mapa o coleccion a definir.
	 */
	public void setContextos(Map contextos) {
		this.contextos = contextos;
	}
	
	/**
	 * Devuelve el JSONArray con los filtros de la clase GestorMensajes.
	 * 
	 * @return el JSONArray con los filtros.
	 */
	public JSONArray getFiltros() {
		return filtros;
	}

	/**
	 * Establece el JSONArray con los filtros pasado por parametro en la clase GestorMensajes.
	 * 
	 * @param filtros el JSONArray a definir.
	 */
	public void setFiltros(JSONArray filtros) {
		this.filtros = filtros;
	}
	
	/**
	 * Devuelve la instancia de la clase ControlTiempos usada en la clase GestorMensajes.
	 * 
	 * @return la instancia de la clase ControlTiempos.
	 */
	public ControlTiempos getTiempos() {
		return tiempos;
	}

	/**
	 * Establece la instancia de la clase ControlTiempos a ser usado en la clase GestorMensajes.
	 * 
	 * @param tiempos la instancia de la clase ta ControlTiempos a ser usado.
	 */
	public void setTiempos(ControlTiempos tiempos) {
		this.tiempos = tiempos;
	}
	
	/**
	 * Devuelve el timeout en segundos definido en la clase GestorMensajes.
	 * 
	 * @return el timeout.
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Establece el timeout en segundos pasado por parametro en la clase GestorMensajes.
	 * 
	 * @param timeout el timeout a ser definido en segundos.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * Devuelve el JSONArray con los ACKs creados por los mensajes recibidos.
	 * 
	 * @return el JSONArray con los ACKs. 
	 */
	public JSONArray getAcks() {
		return acks;
	}
	
	
	/**
	 * Devuelve el JSONObject con los datos de la cabecera generada para enviar la peticion definido en la clase GestorMensajes.
	 * 
	 * @return el JSONObject con los datos de la cabecera generada.
	 */
	public JSONObject getDatosCabecera() {
		return datosCabecera;
	}
	
	/**
	 * Devuelve un JSONArray con los mensajes recibidos como respuesta a la peticion.
	 * 
	 * @return el JSONArray con los mensajes recibidos.
	 */
	public JSONArray getMensajes() {
		return mensajes;
	}

	
	/**
	 * Devuelve la cadena 'peticion' definido en la clase GestorMensajes.
	 * 
	 * @return la cadena peticion.
	 */
	public String getPeticion() {
		return peticion;
	}
	
	/**
	 * Devuelve el idSesion definido en la clase GestorMensajes.
	 * 
	 * @return el valor del idSesion.
	 */
	public String getIdSesion() {
		return idSesion;
	}

	/**
	 * Establece el idSesion pasado por parametro en la clase GestorMensajes.
	 * 
	 * @param idSesion el valor del idSesion pasado.
	 */
	public void setIdSesion(String idSesion) {
		this.idSesion = idSesion;
	}
	
	/**
	 * Obtiene el identificador del cliente de los contextos.
	 * 
	 * @return la cadena con el identificador del cliente.
	 * 
	 * @throws GucException Cuando no se puede obtener el identificador del cliente
	 */
	public String getIdCliente() throws GucException {
		return FuncionesGuc.getCtx((Context)contextos.get("ses"), "s_IdCliente");
	}
	
	/**
	 * Construye la peticion XML.
	 * <p>Carga el esquema XML de las Preferencias para generar la peticion XML:
	 * 	<font color="gray" size="1"><i>&lt;ELEMENTO_PRINCIPAL&gt;&lt;CABECERA&gt;XXXXX</i></font>
	 * <p>juntando la cabecera creada con los filtros pasados y se introducen los bloques configurados del esquema XML para formar la estructura:  
	 * <BR><font color="gray" size="1"><i>&lt;ELEMENTO_PRINCIPAL&gt;&lt;CABECERA&gt;&lt;DATOS_CABECERA&gt;&lt;/CABECERA&gt;&lt;MENSAJE&gt;&lt;FILTROS&gt;&lt;/MENSAJE&gt;&lt;/ELEMENTO_PRINCIPAL&gt;</i></font>.
	 * 
	 * @throws GucException Cuando no se ha podido crear la peticion.
	 */
	protected void construirPeticion() throws GucException {
		Map mapa = null;
		
		try {			
			crearCabecera();
			
			// Both the header and the filters must be non-empty. An empty filter array would
			// produce a request with no message block, so it is rejected instead.
			if (datosCabecera != null && datosCabecera.length() > 0 && filtros != null && filtros.length() > 0) {
				mapa = FuncionesGuc.getPrefs(NOMBRE_ESQUEMA_PETICION);
				
				peticion = new StringBuffer("<").append((String)mapa.get(NOMBRE_ESQUEMA_PETICION_PRINCIPAL)).append(">").
				append(XML.toString(datosCabecera, (String)mapa.get(NOMBRE_ESQUEMA_PETICION_CABECERA))).
				append(XML.toString(filtros, (String)mapa.get(NOMBRE_ESQUEMA_PETICION_MENSAJE))).
				append("</").append((String)mapa.get(NOMBRE_ESQUEMA_PETICION_PRINCIPAL)).append(">").toString();
			}
			
			else {
				// This exception is caught just below and rethrown through lanzarGucException,
				// with peticion reset to null.
				throw new GucException("|Codigo: GUC-01-01016| No se ha construido la petición de mensajes. La cabecera o los filtros son nulos o puede que estos datos no sean validos");
			}
		}
		
		catch (Throwable th) {
			peticion = null;
			FuncionesGuc.lanzarGucException(th, "|Codigo: GUC-01-01016| Error al construir la peticion de Mensaje.");
			
		}
	}
	
	/**
	 * Crea la cabacera para la peticion.
	 * <p>Se coge del esquema correspondiente de las Preferencias los campos configurados para este y se establece el lugar de donde obtener los datos para rellenar cada campo de la cabecera.
	 * 
	 * @throws GucException cuando no se ha podido crear la cabecera.
	 */
	protected void crearCabecera() throws GucException {
		Map mapa = null;
		Iterator claves = null;
		String clave = null, valor = null, tGeneracion = null, idPeticion = null;
		Date timeGen = null;
		
		try {
			datosCabecera = new JSONObject();
			
			mapa = FuncionesGuc.getPrefsPuntero(contextos, NOMBRE_KCOLL_CABECERA);
			
			claves = mapa.keySet().iterator();
			
			while (claves.hasNext()) {
				clave = (String)claves.next();
				valor = (String)mapa.get(clave);
				
				// Configured header fields are copied first. If the preferences define
				// tGeneracion, idPeticion or idMaquina, the values set below overwrite them.
				datosCabecera.put(clave, valor);
			}
			
			timeGen = new Date();
			tGeneracion = FuncionesGuc.fechaISO(timeGen);
			// The request id is "ab" followed by the epoch milliseconds. For example, a generation
			// time of 1700000000000 ms gives "ab1700000000000". Two headers built in the same
			// millisecond get the same id.
			idPeticion = new StringBuffer("ab").append(String.valueOf(timeGen.getTime())).toString();
			
			datosCabecera.put("tGeneracion", tGeneracion);
			datosCabecera.put("idPeticion", idPeticion);

			datosCabecera.put("idMaquina", FuncionesGuc.getIdMaquina());
			
			// estadoConectado starts at -5, so the first request of a client always carries
			// inicioSesion when subscription is active. pedirMensajes replaces it with the value
			// reported by GestorSuscripcion before each request.
			if (FuncionesGuc.estaActivadoSuscripcion() && estadoConectado < 0) {
				datosCabecera.put("inicioSesion", "1");
			}
		}
		
		catch (JSONException jsone) {
			datosCabecera = null;
			FuncionesGuc.lanzarGucException(jsone, "|Codigo: GUC-01-01017| Error al construir cabecera de Mensaje. Error al introducir un campo");
		}
		
		catch (Throwable th) {
			datosCabecera = null;
			FuncionesGuc.lanzarGucException(th, "|Codigo: GUC-01-01017|  Error al construir cabecera de Mensaje.");
		}
	}
	
	
	/**
	 * Registra el cliente al GestorSuscripcion si no esta registrado mantener su posicion.
	 * <p>Ademas se mira al GestorSuscripcion si hay mensajes para el cliente o sino se ha podido obtener esa informacion se mira si hay peticiones de mensajes Activas para hacer la peticion y obtener los mensajes.
	 * 
	 * @return el JSONArray con los mensajes recibidos como respuesta a la peticion.
	 * @throws JSONException Cuando falla la relacion de los mensajes con sus filtros.
	 * @throws GucException Cuando no se ha podido realizar la peticion.
	 */
	public JSONArray pedirMensajes() throws GucException, JSONException {
		JSONArray resultado = null;
		
		if (FuncionesGuc.estaActivadoSuscripcion()) {
			// estadoConectado must be refreshed before the request is built, because crearCabecera
			// uses it to decide whether to add inicioSesion.
			estadoConectado = GestorSuscripcion.getGestorSuscripcion().isConectado(idCliente);
					
			// Short-circuit order: the subscription manager is asked first. The filters are
			// scanned for active queries only when it reports no messages.
			if (GestorSuscripcion.getGestorSuscripcion().hayMensajes(idCliente, idSesion, listaFamiliasFiltros(filtros))
					|| hayMensajesActivos(filtros))
				resultado = hacerPeticionMensajes();
			
			else {
				FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO, "No hay mensajes para pedir", new StringBuffer("IdCliente: ").append(idCliente).toString(), idSesion);
			}
		}
		
		else {
			resultado = hacerPeticionMensajes();
		}
		
		return resultado;
	}
	
	/**
	 * Define si se hace la peticion de mensajes de manera asincrona o normal y se pide los mensajes  relacionados con los filtros especificados.
	 * 
	 * @return el JSONArray con los mensajes recibidos como respuesta a la peticion.
	 * @throws GucException Cuando no se ha podido realizar la peticion.
	 */
	public JSONArray hacerPeticionMensajes() throws GucException {
		JSONArray resultado = null;
		
		// The asynchronous and synchronous paths differ only in how the request is sent and where
		// the correlation id comes from.
		if (FuncionesGuc.estaActivadoPeticionesAsincronas()) {
			resultado = hacerPeticionMensajesAsincrona();
		}
		
		else {
			resultado = hacerPeticionMensajesSincrona();
		}
	
		return resultado;
	}
	
	
	/**
	 * Hace la peticion para obtener mensajes segun los filtros especificados.
	 * <p>Este metodo se encarga de llamar a la recepcion de mensajes y recibirlos.
	 * Despues, en el caso de que se haya realizado con exito, se procesan los mensajes en un JSONArray y se rellena <i><b>mensajes</b></i> con ese valor.
	 * 	 
	 * @return el JSONArray con los mensajes recibidos como respuesta a la peticion asignado al atributo <i><b>mensajes</b></i>.
	 * @throws GucException Cuando no se ha podido realizar la peticion.
	 */
	public JSONArray hacerPeticionMensajesSincrona() throws GucException {
		byte[] correlId = (byte[])null;
		String mensajesXML = null;
		ArrayList mensajesXML2 = null;
		
		try {
			mensajes = new JSONArray();
			
			//Se comprueban los parametros NO nulos.
			if (filtros != null && filtros.length() > 0 && timeout > 0 && contextos != null && contextos.size() > 0) {
				construirPeticion();
					
				//Si la construccion no produce errores se comprueba si la peticion no es nula.
				if (peticion != null && peticion.length() > 0) {
					if(tiempos != null)
						tiempos.setT1();
					
					// The correlation id returned by the send is the key that recibirMensaje uses
					// to pick the reply that belongs to this request.
					correlId = poolMsj.enviarMsgResp(peticion);
					
					if(tiempos != null)
						tiempos.setEnviados(filtros.length());
					
					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO, "Peticion al servidor XML", peticion, idSesion);
					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG, "correlationID peticion a MQ", FuncionesGuc.convierteByteArrayAStringHexadecimal(correlId), idSesion);
					
					if (FuncionesGuc.estaActivadoVariosMensajes()) {
						// At most one reply per filter is expected, so the count passed is
						// filtros.length(). For example, 3 filters means up to 3 XML replies.
						mensajesXML2 = poolMsj.recibirMensajeMultiple(correlId, timeout, filtros.length(), idSesion);
						
						if(tiempos != null)
							tiempos.setT2();
						
						if (mensajesXML2 != null && !mensajesXML2.isEmpty()) {
							mensajes = procesarMensajesMultiple(mensajesXML2);
						}
					}
					
					else {
						mensajesXML = poolMsj.recibirMensaje(correlId, timeout, idSesion);
						
						if(tiempos != null)
							tiempos.setT2();
						
						if (mensajesXML != null && mensajesXML.length() > 0) {
							mensajes = procesarMensajes(mensajesXML);
						}
					}
					
					//Se comprueba si estan especificados los mensajes.
					if (mensajes != null) {
						
						// This replaces mensajes with only the messages that match a filter, and
						// rebuilds acks from them.
						relacionarMensajes();
						
						if(tiempos != null)
							tiempos.setRecibidos(mensajes.length());
					}
				}
				
				else {
					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00013| No se han pedido mensajes", new StringBuffer("Peticion invalida: ").append(peticion).toString(), idSesion);
				}
			}
		
			else {
				FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00014| No se han pedido mensajes", "Filtros, timeout o contextos invalidos o nulos", idSesion);
			}
		}
		
		catch (Throwable th) {
			// T2 is also set on failure so that a timing started with T1 is always closed.
			if(tiempos != null)
				tiempos.setT2();
			FuncionesGuc.lanzarGucException(th, "|Codigo: GUC-01-01018| Error al pedir los mensajes");
		}
		
		return mensajes;
	}
	
	/**
	 * Hace la peticion para obtener mensajes segun los filtros especificados.
	 * <p>Este metodo se encarga de llamar a la recepcion de mensajes y recibirlos.
	 * Despues, en el caso de que se haya realizado con exito, se procesan los mensajes en un JSONArray y se rellena <i><b>mensajes</b></i> con ese valor.
	 * A este metodo se llega cuando esta activado las peticiones asincronas de mensajes.
	 * Comprueba si la peticion no es nula y la envia a traves del dispatcher.
	 *
	 * @return el JSONArray con los mensajes recibidos como respuesta a la peticion asignado al atributo <i><b>mensajes</b></i>.
	 * @throws GucException Cuando no se ha podido realizar la peticion.
	 */
	public JSONArray hacerPeticionMensajesAsincrona() throws GucException {
		Dispatcher dispatcher = null;		
		byte[] correlId = (byte[])null;
		String mensajesXML = null;
		ArrayList mensajesXML2 = null;
		
		try {
			mensajes = new JSONArray();
			
			//Se comprueban los parametros NO nulos.
			if (filtros != null && filtros.length() > 0 && timeout > 0 && contextos != null && contextos.size() > 0) {
				// The request is rebuilt each time, so a new header and idPeticion are generated
				// for every call.
				construirPeticion();

				//Si la construccion no produce errores se comprueba si la peticion no es nula.
				if (peticion != null && peticion.length() > 0) {
					if(tiempos != null)
						tiempos.setT1();
					
					// Se crea un correlId unico para el envio y la recepcion de la respuesta.
					correlId = new UUID().toString().replaceAll("-", "").getBytes();
					
					dispatcher = Dispatcher.getDispatcher();
					// The correlId passed here must be the same array used in recibirMensaje or
					// recibirMensajeMultiple below. Otherwise the reply is never matched.
					dispatcher.enviar(peticion, poolMsj, correlId);
					
					if(tiempos != null)
						tiempos.setEnviados(filtros.length());
					
					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO, "Peticion enviada al Dispatcher XML", peticion, idSesion);			
					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG, "correlationID peticion al Dispatcher a MQ", FuncionesGuc.convierteByteArrayAStringHexadecimal(correlId), idSesion);
					
					if (FuncionesGuc.estaActivadoVariosMensajes()) {
						mensajesXML2 = poolMsj.recibirMensajeMultiple(correlId, timeout, filtros.length(), idSesion);
						
						if(tiempos != null)
							tiempos.setT2();
						
						if (mensajesXML2 != null && !mensajesXML2.isEmpty()) {
							mensajes = procesarMensajesMultiple(mensajesXML2);
						}
					}
					
					else {
						mensajesXML = poolMsj.recibirMensaje(correlId, timeout, idSesion);
						
						if(tiempos != null)
							tiempos.setT2();					
						
						if (mensajesXML != null && mensajesXML.length() > 0) {
							mensajes = procesarMensajes(mensajesXML);
						}
					}
					
					//Se comprueba si estan especificados los mensajes.
					if (mensajes != null) {						
						relacionarMensajes();
						
						if(tiempos != null)
							tiempos.setRecibidos(mensajes.length());
					}
				}
				
				else {
					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00013| No se han pedido mensajes", new StringBuffer("Peticion invalida: ").append(peticion).toString(), idSesion);
				}
			}
		
			else {
				FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-00014| No se han pedido mensajes", "Filtros, timeout o contextos invalidos o nulos", idSesion);
			}
		}
		
		catch (Throwable th) {
			if(tiempos != null)
				tiempos.setT2();
			FuncionesGuc.lanzarGucException(th, "|Codigo: GUC-01-01019| Error al pedir los mensajes con Dispatcher");
		}
		
		return mensajes;
	}

	
	/**
	 * Recorre con un bucle todos los mensajes y comprueba por cada uno de estos si corresponde con un mensaje especifico que ha sido pedido anteriormente junto a su filtro.
	 * <p>Por cada mensaje se recorre la coleccion <i><b>filtros</b></i>; si no coinciden los identificadores sigue con el siguiente filtro.
	 * Cuando el identificador de un mensaje coincide con el de un filtro para un mensaje se termina la iteracion. 
	 * Asi mediante los bloques que les corresponde se introducen los parametros necesarios a los mensajes que lo requieran (por ejemplo, se puede cambiar el bloque por defecto o definir el resto de datos del campo posicion de ubicacion).
	 * Luego se mira si tiene ACK el mensaje y se introduce el mensaje en la coleccion salida que se asignara a la coleccion mensajes cuando se haya mirado el resto.
	 *
	 * @throws GucException 
	 */
	protected void relacionarMensajes() throws GucException {
		JSONArray salida = new JSONArray();
		JSONObject posicionMensaje, posicionFiltro, mensajeTemp, filtroTemp;
		String idMensaje = null;
		int i = 0, j = 0;
		boolean parada = false;
		
		// acks is recreated on every relation pass. enviarACK therefore sends only the ACKs of the
		// most recent reply.
		acks = new JSONArray();
		
		if (mensajes != null) {			
			for (i = 0; i < mensajes.length(); i++) {				
				try {					
					mensajeTemp = mensajes.getJSONObject(i);
				
					if (mensajeTemp.has("datos")) {
						
						idMensaje = mensajeTemp.getString("idMensaje");
						
						parada = false;
						
						//Se para la busqueda al encontrar el filtro del mensaje
						for (j = 0; j < filtros.length() && !parada; j++) {						
							filtroTemp = filtros.getJSONObject(j);
							
							if (filtroTemp.getString("idMensaje").equals(idMensaje)) {
								parada = true;
								posicionMensaje = mensajeTemp.getJSONObject("posicion");
								posicionFiltro = filtroTemp.getJSONObject("posicion");
								
								// An empty string in the filter means "keep the message's own
								// value". getString throws when the key is missing, and the catch
								// below then drops the whole message.
								if (!posicionFiltro.getString("tipo").equals("")) {
									posicionMensaje.put("tipo", posicionFiltro.getString("tipo"));
								}
								
								if (!posicionFiltro.getString("left").equals("")) {
									posicionMensaje.put("left", posicionFiltro.getString("left"));
								}
								
								if (!posicionFiltro.getString("top").equals("")) {
									posicionMensaje.put("top", posicionFiltro.getString("top"));
								}
								
								if (!posicionFiltro.getString("layout").equals("")) {
									posicionMensaje.put("layout", posicionFiltro.getString("layout"));
								}
								
								mensajeTemp.put("posicion", posicionMensaje);
								
								if (!filtroTemp.getString("esDraggable").equals("")) {
									mensajeTemp.put("esDraggable", filtroTemp.getString("esDraggable"));
								}
								
								if (!filtroTemp.getString("esResizable").equals("")) {
									mensajeTemp.put("esResizable", filtroTemp.getString("esResizable"));
								}
								
								if (!filtroTemp.getString("modoPres").equals("")) {
									mensajeTemp.put("modoPres", filtroTemp.getString("modoPres"));
								}
								
								if (!filtroTemp.getString("contenedor").equals("")) {
									mensajeTemp.put("contenedor", filtroTemp.getString("contenedor"));
								}
								
								// Se llama a mirar ACK para comprobar si el mensaje cumple con los requisitos para un ACK
								mirarACK(mensajeTemp);
								// Luego despues de mirar su posible ACK el mensaje se coloca en la coleccion salida que se le asigna posterioremente a mensajes.
								salida.put(mensajeTemp);
							}
						}
					}
					
					else {
						FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO, "|Codigo: GUC-03-01010| Mensaje sin campo DATOS", mensajeTemp.toString(), idSesion);
					}									
				}
				
				catch (Throwable th) {
					// The error is caught per message, so one malformed message is logged and
					// skipped without stopping the rest.
					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-01022| Error relacionando un mensaje", th.toString(), idSesion);
				}
			}
		}
		
		mensajes = salida;
		// After the loop, i equals the number of received messages, including any that were
		// dropped.
		FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG, new StringBuffer("Salida tras proceso de ").append(i).append(" mensajes").toString(), salida.toString(), idSesion);
	}
	
	
	/**
	 * Realiza el procesado de la respuesta a la peticion de mensajes segun el esquema XML para los mensajes especificado.
	 * <p>Este metodo convierte la cadena con la respuesta en un objeto JSON y lo devuelve.
	 * En el esquema se utilizan los campos NOMBRE_ESQUEMA_RESPUESTA_PRINCIPAL y NOMBRE_ESQUEMA_RESPUESTA_MENSAJE para obtener los nombres configurados para los elementos con los que se asignaran los datos en la respuesta del servicio Web.
	 * Se utiliza NOMBRE_ESQUEMA_ERROR para comprobar si el mensaje recibido en el servicio Web es un mensaje con error.
	 *
	 * @param mensajesXML cadena con la respuesta a la peticion en XML.
	 * @return El JSONArray con los mensajes.
	 * @throws GucException Cuando no se ha podido convertir la respuesta a JSON.
	 */
	protected JSONArray procesarMensajes(String mensajesXML) throws GucException {
		JSONObject mensajesJSON = null;
		JSONArray mensajes = null;
		String temp = null;
		JSONObject campos = null;
		Map mapa = null;
		String campoElementoPrincipal = null;
		String campoMensaje = null;
		
		try {
			if (mensajesXML != null && mensajesXML.length() > 0) {
				FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO, "Respuesta del servidor XML", mensajesXML, idSesion);
				
				mapa = FuncionesGuc.getPrefs(NOMBRE_ESQUEMA_RESPUESTA);
				campoElementoPrincipal = (String)mapa.get(NOMBRE_ESQUEMA_RESPUESTA_PRINCIPAL);
				campoMensaje = (String)mapa.get(NOMBRE_ESQUEMA_RESPUESTA_MENSAJE);
				
				mensajesJSON = XML.toJSONObject(mensajesXML);
					
				if (mensajesJSON.has(campoElementoPrincipal)) {
					// The principal element is read as a string and parsed again into an object
					// before the message field is extracted.
					campos = new JSONObject(mensajesJSON.getString(campoElementoPrincipal));
					temp = campos.getString(campoMensaje);
				
					// A single message arrives as an object rather than an array, so it is
					// wrapped. For example, {"a":1} becomes [{"a":1}]. An empty value makes charAt
					// throw, and that is reported through the catch.
					mensajes = (temp.charAt(0) == '[' ? new JSONArray(temp) : new JSONArray(new StringBuffer("[").append(temp).append("]").toString()));
					
					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO, "Respuesta del servidor JSON", mensajes.toString(), idSesion);
				}
				
				else {
					// When the principal element is missing, mensajes stays null. The callers then
					// keep the empty array they created.
					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG, new StringBuffer("No se encuentra el elemento '").append(campoElementoPrincipal).append("' en el mensaje recibido").toString(), "", idSesion);
					
					if (mensajesJSON.has(NOMBRE_ESQUEMA_ERROR)) {
						campos = new JSONObject(mensajesJSON.getString(NOMBRE_ESQUEMA_ERROR));
						
						FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR_EXTERNO, "|Codigo: GUC-02-00001| Error en los mensajes en MQ", campos.toString(), idSesion); 
					}
					
					else {
						FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG, new StringBuffer("No se encuentra el elemento '").append(NOMBRE_ESQUEMA_ERROR).append("' en el mensaje recibido").toString(), "", idSesion);
					}
				}
			}
		}
		
		catch (Throwable th) {
			mensajes = null;
			FuncionesGuc.lanzarGucException(th, "Error procesando mensajes");
		}
		
		return mensajes;
	}

	
	/**
	 * Realiza el procesado de varias respuestas a la peticion de mensajes segun el esquema XML para los multiples mensajes especificado.
	 * <p>Este metodo convierte cada cadena con la respuesta en un objeto JSONArray con el mensaje y va uniendolos en una coleccion JSONArray que se devuelve al finalizar el for-bucle.
	 * 
	 * @param mensajesXML2 coleccion con la respuesta a la peticion en XML con los multiples mensajes.
	 * @return el JSONArray con los mensajes.
	 * @throws GucException cuando no se ha podido convertir la respuesta a JSON en multiples mensajes. 
	 */
	protected JSONArray procesarMensajesMultiple(ArrayList mensajesXML2) throws GucException {
		JSONArray mensajes = null, jsa = null;
		JSONObject mensajesJSON = null, campos = null;
		String temp = null;
		Iterator itr = null;
		Map mapa = null;
		String campoElementoPrincipal = null;
		String campoMensaje = null;
		
		try {
			if (mensajesXML2 != null && !mensajesXML2.isEmpty()) {
				FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO, "Respuesta del servidor XML", mensajesXML2.toString(), idSesion);
				
				mapa = FuncionesGuc.getPrefs(NOMBRE_ESQUEMA_RESPUESTA);
				campoElementoPrincipal = (String)mapa.get(NOMBRE_ESQUEMA_RESPUESTA_PRINCIPAL);
				campoMensaje = (String)mapa.get(NOMBRE_ESQUEMA_RESPUESTA_MENSAJE);
				
				mensajes = new JSONArray();
				
				// Replies from all responses are concatenated in arrival order into one array.
				for (itr = mensajesXML2.iterator() ; itr.hasNext() ;) {
					mensajesJSON = XML.toJSONObject((String)itr.next());

					if (mensajesJSON.has(campoElementoPrincipal)) {
						campos = new JSONObject(mensajesJSON.getString(campoElementoPrincipal));
						
						// get(...).toString() is used so that both an array and a single object
						// can be turned into text before the bracket test.
						temp = campos.get(campoMensaje).toString();
						
						if (temp.charAt(0) == '[') {
							jsa = new JSONArray(temp);
						}
						
						else {
							jsa = new JSONArray(new StringBuffer("[").append(temp).append("]").toString());
						}
						
						for (int i = 0; i < jsa.length(); i++) {
							// Each element is parsed again into a JSONObject, so a non-object
							// element throws and aborts the whole batch.
							mensajes.put(new JSONObject(jsa.get(i).toString()));
						}
					}
					
					else {
						FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG, new StringBuffer("No se encuentra el elemento '").append(campoElementoPrincipal).append("' en el mensaje recibido").toString(), "", idSesion);
						
						if (mensajesJSON.has(NOMBRE_ESQUEMA_ERROR)) {
							campos = new JSONObject(mensajesJSON.getString(NOMBRE_ESQUEMA_ERROR));
							
							FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR_EXTERNO, "|Codigo: GUC-02-00001| Error en los mensajes en MQ", campos.toString(), idSesion); 
						}
						
						else {
							FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG, new StringBuffer("No se encuentra el elemento '").append(NOMBRE_ESQUEMA_ERROR).append("' en el mensaje recibido").toString(), "", idSesion);
						}
					}
				}
				
				FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO, "Respuesta del servidor JSON", mensajes.toString(), idSesion);
			}
		}
		
		catch (Throwable th) {
			mensajes = null;
			FuncionesGuc.lanzarGucException(th, "Error procesando mensajes multiples");
		}
		
		return mensajes;
	}
	

	/**
	 * Comprueba si el mensaje recibido tiene el campo ack activado y si es asi crea el JSONObject <i><b>mensajeAck</b></i> con los datos cargados y lo agrega a la coleccion <i><b>acks</b></i>.
	 * <p>Los errores al comprobar el mensaje se registran en el diario.
	 * @param mensaje Objeto JSONObject con los datos de un mensaje.
	 * @throws GucException Cuando falla el registro en el diario.
	 */
	protected void mirarACK(JSONObject mensaje) throws GucException {
		JSONObject mensajeAck;
		
		try {			
			// Only the string "1" triggers an ACK. A missing ack field throws and is logged, and
			// no ACK is produced.
			if (mensaje != null && mensaje.getString("ack").equals("1")) {
				mensajeAck = new JSONObject();
				// "2" is the same value as ESTADO_CONSUMIDO.
				mensajeAck.put("estado", "2");
				// The ACK identifies the message by clavePrimaria, not by the idMensaje used to
				// match filters.
				mensajeAck.put("idMensaje", mensaje.getString("clavePrimaria"));
				mensajeAck.put("idPeticion", datosCabecera.getString("idPeticion"));
				
				if (mensaje.has("claveSecundaria")) {
					mensajeAck.put("idDetalle", mensaje.getString("claveSecundaria"));
				}
				
				else {
					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO, "El mensaje recibido no contiene claveSecundaria", mensaje.toString(), idSesion);
				}
				
				acks.put(mensajeAck);
			}
		}
		
		catch (Throwable th) {
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, new StringBuffer("|Codigo: GUC-01-01020| Error al buscar el campo ACK en el mensaje: ").append(mensaje).toString(), th.toString(), idSesion);
		}
	}
	
	/**
	 * Define el metodo utilizado para el envio del ACK segun los requisitos definidos.
	 * 
	 * @throws GucException cuando falla el envio de los ack.
	 */
	public void enviarACK() throws GucException {	
		// Nothing is sent when ACK sending is disabled. In that case poolAck was never built.
		if (FuncionesGuc.estaActivadoEnviarACK()) {
			if (FuncionesGuc.estaActivadoACKAsincrono()) {
				enviarACKAsincrono();
			}
			
			else {
				enviarACKSincrono();
			}
		}
	}
	
	/** 
	 * Toma todos los objetos a enviar de la coleccion de ACKs <i>acks</i> y los envia. 
	 * <p>El proceso que se hace es que por cada uno se crea un objeto XML con el objeto ACK, luego se pasa a cadena y finalmente se agrega al pool correspondiente.
	 * 
	 * @throws GucException cuando no se puede enviar un ACK
	 */
	protected void enviarACKSincrono() throws GucException {
		JSONObject temp = null;
		String ackTemp = null;
		
		try {
			if (acks != null && acks.length() > 0) {
				// Los ACK se procesan de uno en uno.
				for (int i = 0; i < acks.length(); i++) {
					temp = new JSONObject();
					
					// Each ACK is wrapped under an "ack" key, so XML.toString yields one ack
					// element per message.
					temp.put("ack", acks.get(i));
					
					ackTemp = XML.toString(temp);
					// ACKs go out one per send. A failure partway leaves the earlier ones already
					// sent and aborts the rest.
					poolAck.enviarMsgResp(ackTemp);
					
					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO,"ACK enviado en XML", ackTemp, idSesion);
				}
			}
		}
		
		catch (Throwable th) {
			FuncionesGuc.lanzarGucException(th, "Fallo al mandar los ACK");
		}
	}
	
	/**
	 * Toma todos los objetos que se puedan enviar de la coleccion de ACKs <i>acks</i> y los envia con una peticion Asincrona.
	 * <p>Este metodo obtiene el dispatcher y por cada objeto ACK crea un objeto XML y lo envia asincronamente a traves del pool.
	 * Lanza un GucException si falla el envio del ACK.
	 * @throws GucException cuando falla el envio de los ACK.
	 */
	protected void enviarACKAsincrono() throws GucException {
		Dispatcher disp = null;
		JSONObject temp;
		String ackTemp = null;
		
		try {
			disp = Dispatcher.getDispatcher();
			
			// No length check is needed, because an empty array simply skips the loop.
			if (acks != null) {
				// Los ACK se procesan de uno en uno.
				for (int i = 0; i < acks.length(); i++) {
					temp = new JSONObject();
					
					temp.put("ack", acks.get(i));
					
					ackTemp = XML.toString(temp);
					// The dispatcher is given no correlation id here, since no reply is read for
					// ACKs.
					disp.enviar(ackTemp, poolAck);
					
					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO, "ACK enviado asincronamente en XML", ackTemp, idSesion);
				}
			}
		}
	
		catch (Throwable th) {
			FuncionesGuc.lanzarGucException(th, "Fallo al mandar asincronamente los ACK");
		}
	}
	
	/**
	 * Itera a traves de la coleccion <I>filtros</I> buscando en cada uno el campo tipoConsulta, se hay algun A se retorna un true, sino false.
	 * @param filtros coleccion de filtros con la informacion para generar la peticion de mensajes. 
	 * @return boolean definiendo si hay o no mensajes activos.
	 * @throws JSONException si falla la comprobacion de los filtros para ver si hay peticiones de mensajes activas.
	 */
	protected boolean hayMensajesActivos(JSONArray filtros) throws JSONException {
		boolean resultado = false;
		
		if (filtros != null && filtros.length() > 0) {
			for (int i = 0; i < filtros.length() && !resultado; i++) {
				// The match ignores case, so "a" also counts as active. The loop stops at the
				// first match. A filter without tipoConsulta throws JSONException to the caller.
				if (filtros.getJSONObject(i).getString("tipoConsulta").equalsIgnoreCase("A")) {
					resultado = true;
					FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO, "Hay al menos un mensaje con fuente Activa", filtros.getJSONObject(i).toString(), idSesion);
				}
			}
		}
		
		return resultado;
	}
	
	/**
	 * Retorna una lista con las familias de los filtros que se le pasa por parametro. 
	 * @param filtros JSONArray con las familias de los mensajes pedidos.
	 * @return la familia de los filtros.
	 */
	public ArrayList listaFamiliasFiltros(JSONArray filtros) {
		ArrayList resultado = new ArrayList();
		JSONArray temp = null;
		
		try {			
			if (filtros != null && filtros.length() > 0) {
				for (int i = 0; i < filtros.length(); i++) {
					// An error in any filter stops collection, and the families gathered so far
					// are still returned. Duplicates across filters are kept.
					temp = filtros.getJSONObject(i).getJSONObject("idFamilia").getJSONArray("familia");
					
					for (int j = 0; j < temp.length(); j++) {
						resultado.add(temp.getString(j));
					}
				}
			}
		}
		
		catch (Throwable th) {
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR, "|Codigo: GUC-01-01021| Error obteniendo familias de filtros", th.toString(), idSesion);
		}
		
		FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG, "Familias de los filtros", resultado.toString(), idSesion);
		
		return resultado;
	}	
}
