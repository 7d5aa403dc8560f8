package com.meltenix.ii.sf.guc.mensajeria.suscripcion;

import com.meltenix.ii.sf.guc.FuncionesGuc;
import com.meltenix.ii.sf.guc.GucException;
import com.meltenix.ii.sf.guc.mensajeria.dispatcher.Dispatcher;
import com.meltenix.ii.sf.guc.mensajeria.suscripcion.consumidor.ConsumidorMensajes;
import com.meltenix.ii.sf.guc.mensajeria.suscripcion.datos.DaoSuscripcionHashMap;
import com.meltenix.ii.sf.guc.mensajeria.suscripcion.datos.IDaoSuscripcion;
import com.meltenix.ii.sf.guc.mensajeria.suscripcion.suscriptor.SuscriptorGuc;
import com.meltenix.ii.sf.guc.mq.MQPoolGuc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.json.XML;

/**
 * <p>Singleton que al crearse inicializa el dao de suscripcion, el consumidor de mensajes, el pool de MQ y el hilo
 * suscriptor, y que despues se usa para comprobar si el usuario tiene mensajes, dar de baja sesiones, etc...</p>
 *
 */
public class GestorSuscripcion {

	/**
	 * El nombre del pool de MQ usado para la suscripcion.
	 */
	public static final String NOMBRE_POOL = "PoolMQSus";

	/**
	 * Key of the preference block whose entries become fields of the session-close message.
	 */
	public static final String KCOLL_DATOS_MENSAJE_SUSCRIPCION = "gucDatosMensajeSuscripcion";
	/**
	 * El Gestor de suscripcion es un singleton.
	 */
	protected static GestorSuscripcion ges = null;
	/**
	 * un objeto DAO donde se guarda lo que queremos de los usuarios.
	 */
	protected IDaoSuscripcion dao = null;
	/**
	 * un objeto usado para procesar los mensajes de flags recibidos.
	 */
	protected ConsumidorMensajes cons = null;
	/**
	 * suscriptor
	 */
	protected SuscriptorGuc sus = null;
	/**
	 * pool utilizado para la suscripcion.
	 */
	protected MQPoolGuc pool = null;
	/**
	 * Un contador que se incrementa cuando tiene que volver a arrancar el suscriptor.
	 */
	protected int contador = 0;

	/**
	 * Constructor.
	 */
	protected GestorSuscripcion() {
		super();
		try {
			// inicializamos los objetos
			dao = new DaoSuscripcionHashMap();
			cons = new ConsumidorMensajes();
			cons.setDaoSuscripcion(dao);
			// The pool is read from the preference named NOMBRE_POOL; if any step here throws, the
			// error is logged and rethrown, so the singleton is not assigned.
			pool = new MQPoolGuc(FuncionesGuc.getPref(NOMBRE_POOL, true));
			sus = new SuscriptorGuc(cons, pool, "Thread Pub/Sus GUC");
			// The subscriber thread starts inside the constructor, so simply getting the singleton
			// opens the subscription.
			sus.start();
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG,
					"Se ha construido correctamente el Gestor de Suscripcion",
					"Bien!!!!!!");
		} catch (Throwable th) {
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR,
					"|Codigo: GUC-01-01012| Error en el constructor del Gestor de Suscripcion",
					   th.toString());
			throw new RuntimeException(th.toString());
		}
	}

	/**
	 * comprobacion de creacion del singleton
	 * @return si se ha creado o no.
	 */
	public static boolean isActive() {
		// True as soon as the singleton exists.
		if (ges != null) {
			return true;
		}
		return false;
	}

	/**
	 * crea el singleton.
	 */
	protected synchronized static void createGestorSuscripcion() {
		// Checked again under the lock so that two threads racing through getGestorSuscripcion
		// build only one instance.
		if (ges == null) {
			ges = new GestorSuscripcion();
		}
	}

	/**
	 * Devuelve el singleton
	 * @return el gestor de suscripcion
	 */
	public static GestorSuscripcion getGestorSuscripcion() {
		if (ges == null) {
			createGestorSuscripcion();
		}
		return ges;
	}

	/**
	 * Comprueba si un cliente tiene mensajes en cualquier familia
	 * @param idCliente identificador del cliente
	 * @param idSesion identificador de sesion
	 * @return si tiene mensajes o no
	 */
	public boolean hayMensajes(String idCliente, String idSesion) {
		// comprobamos que el hilo este arrancado
		comprobarHilo(idCliente, idSesion);
		return dao.hayMensajes(idCliente, idSesion);
	}

	/**
	 * Comprueba si un cliente tiene mensajes en una familia
	 * @param idCliente identificador del cliente
	 * @param idSesion identificador de sesion
	 * @param familia identificador de la familia
	 * @return si tiene mensajes o no
	 */
	public boolean hayMensajes(String idCliente, String idSesion, String familia) {
		// comprobamos que el hilo este arrancado
		comprobarHilo(idCliente, idSesion);
		return dao.hayMensajes(idCliente, idSesion, familia);
	}

	/**
	 * Comprueba si un cliente tiene mensajes en las familias indicadas
	 * @param idCliente identificador del cliente
	 * @param idSesion identificador de sesion
	 * @param familias ArrayList con las familias
	 * @return si tiene mensajes o no
	 */
	public boolean hayMensajes(String idCliente, String idSesion, ArrayList familias) {
		// comprobamos que el hilo este arrancado
		comprobarHilo(idCliente, idSesion);
		return dao.hayMensajes(idCliente, idSesion, familias);
	}

	/**
	 * dar de baja sesion
	 * @param idSesion identificador de la sesion
	 * @param Contextos contextos
	 */
	public void bajaSesion(String idSesion, Map Contextos) {
		// damos de baja si no queda ninguna sesion para el cliente
		if (dao.bajaSesion(idSesion)) {
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO,
					"El cliente ha cerrado todas sus sesiones",
					"Se va a enviar mensaje debaja de sesion al MB",
					idSesion);
			enviarBajaSesion(idSesion, Contextos);
		}
	}

	/**
	 * consulta al dao el estado de conexion del cliente
	 * @param idCliente identificador del cliente
	 * @return el estado de conexion devuelto por el dao
	 */
	public int isConectado(String idCliente) {
		return dao.isConectado(idCliente);
	}

	/**
	 * pasa al Dispatcher el mensaje de cierre de sesion para el MB
	 * @param idSesion idSesion
	 * @param contextos contextos
	 */
	protected void enviarBajaSesion(String idSesion, Map contextos) {
		String mensaje = "";
		try {
			// Any failure while building or queueing is only logged; the session was already
			// removed from the dao.
			mensaje = crearMensajeCierreSesion(contextos);
			Dispatcher.getDispatcher().enviar(mensaje, pool);
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO,
					"Se ha pasado al Dispatcher el mensaje de baja de sesion",
					mensaje,
					idSesion);
		} catch (Throwable th) {
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR,
					"|Codigo: GUC-01-01013| Ha ocurrido un fallo al enviar el mensaje de baja de sesion", th.toString(), idSesion);
		}
	}

	/**
	 * Devuelve el mensaje para cerrar sesion con el MB
	 *
	 * @param contextos Los prefs
	 *
	 * @return El mensaje XML para hacer el logout
	 *
	 * @throws GucException
	 */
	protected String crearMensajeCierreSesion(Map contextos) throws GucException {
		String mensaje = null;
		JSONObject camposMensaje = null;
		Map mapa = null;
		Iterator claves = null;

		try {
			camposMensaje = new JSONObject();
			// Every preference entry is copied as a string field; a non-String value causes a
			// ClassCastException, which is rethrown as GucException.
			mapa = FuncionesGuc.getPrefsPuntero(contextos, KCOLL_DATOS_MENSAJE_SUSCRIPCION);
			claves = mapa.keySet().iterator();
			while (claves.hasNext()) {
				String clave = (String) claves.next();
				String valor = (String) mapa.get(clave);
				camposMensaje.put(clave, valor);
			}
			// idMaquina is put after the preferences, so it replaces any entry with the same key.
			camposMensaje.put("idMaquina", FuncionesGuc.getIdMaquina());
			// The JSON fields are wrapped in a cierreSesion root element.
			mensaje = XML.toString(camposMensaje, "cierreSesion");
			return mensaje;
		} catch (Throwable th) {
			FuncionesGuc.lanzarGucException(th,
					"Error construyendo mensaje para cerrar sesion del cliente en MB");
		}
		// Reached only if lanzarGucException returns without throwing, in which case null is
		// returned.
		return mensaje;
	}

	/**
	 * Comprueba si el hilo de suscripcion est&aacute; arrancado, y si no lo arranca.
	 *
	 * @param idCliente El id del cliente a log.
	 * @param idSesion El id de la Session a log (si tiene).
	 */
	protected synchronized void comprobarHilo(String idCliente, String idSesion) {
		// comprobamos que el hilo este arrancado
		if (!sus.isAlive()) {
			try {
				// Each restart gets a name with an increasing suffix, for example "Thread Pub/Sus
				// GUC 0" and then "... 1".
				sus = new SuscriptorGuc(cons, pool, new StringBuffer("Thread Pub/Sus GUC ")
											  .append(contador++)
											  .toString());
				sus.start();
				FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_AVISO,
						"|Codigo: GUC-03-01009| El hilo SuscriptorGuc estaba parado y se ha arrancado",
								 new StringBuffer("idCliente: ")
								 	 .append(idCliente)
								 	 .toString(),
								 idSesion);
			} catch (Throwable th) {
				FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR,
						"|Codigo: GUC-01-01014| El hilo SuscriptorGuc estaba parado y se NO se ha podido arrancar",
								 th.toString(),
								 idSesion);
			}
		}
	}
}
