package com.meltenix.ii.sf.guc.mensajeria.suscripcion.datos;

import java.util.List;
import java.util.Map;

/**
 * Interfaz del servicio de acceso a datos de la suscripcion
 **/
public interface IDaoSuscripcion {
	/**
	 * Ordered values: DaoSuscripcionHashMap compares with <= USUARIO_DESCONOCIDO and >
	 * USUARIO_DESCONOCIDO, so any new state has to keep this ordering.
	 */
	public final static int USUARIO_DESCONOCIDO = -3; //Usuario que no existe
														//dentro de la tabla
	public final static int USUARIO_SESION_TERMINADA = -2; //Usuario que no pide
															//info al check
															//durante el
															//tiempo de Session
	public final static int USUARIO_NO_INICIALIZADO = -1; //El que su sesion no
															//esta inicializada
															//tras el intervalo
															//de inicializacion
	public final static int USUARIO_ESPERANDO_INICIALIZACION = 0; //Sesion aun
															//no inicializada
															//dentro del
															//intervalo de
															//inicializacion
	public final static int USUARIO_CONECTADO	= 1; //El cliente se encuentra
														//conectado

	/**
	 * la sesion idsesion provoca una BAJA.
	 *
	 * @param idSesion la identificacion de sesion del cliente.
	 */
	public boolean bajaSesion(String idSesion);
	
	/*
	 * Inicializan, suman o restan el numero de mensajes por familia del
	 * cliente.
	 */
	public void iniDatosMsj(String idCliente, Map familias);
	/**
	 * Counts arrive as positive decimal strings. A family whose count falls to 0 or below is
	 * removed. Only USUARIO_CONECTADO clients are updated.
	 */
	public void addDatosMsj(String idCliente, Map familias);
	/**
	 * Subtracting from a family the client does not have is logged and ignored.
	 */
	public void delDatosMsj(String idCliente, Map familias);	
	
	/**
	 * Hay mensajes dentro de la suscripcion para idCliente.
	 *
	 * @param idCliente el cliente a preguntar.
	 * @param idSesion el id de la sesion, para posibles bajas.
	 * @return boolean si hay o no mensajes.
	 */
	public boolean hayMensajes(String idCliente, String idSesion);

	/**
	 * Hay mensajes para la familia idFamilia dentro de la suscripcion para
	 * idCliente.
	 *
	 * @param idCliente el cliente a preguntar.
	 * @param idSesion el id de la sesion, para posibles bajas.
	 * @param idFamilia la familia a preguntar.
	 * @return boolean si hay o no mensajes.
	 */
	public boolean hayMensajes(String idCliente, String idSesion, String idFamilia);

	/**
	 * Hay mensajes dentro de alguna de las familias en familias para idCliente.
	 *
	 * @param idCliente el cliente a preguntar.
	 * @param idSesion el id de la sesion, para posibles bajas.
	 * @param familias las familias a preguntar.
	 * @return boolean si hay o no mensajes.
	 */
	public boolean hayMensajes(String idCliente, String idSesion, List familias);
	
	/**
	 * Estado de conexion del cliente.
	 * 
	 * @return una de las constantes USUARIO_*.
	 */
	public int isConectado(String idCliente);
}
