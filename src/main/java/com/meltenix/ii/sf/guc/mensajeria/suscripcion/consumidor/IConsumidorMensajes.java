package com.meltenix.ii.sf.guc.mensajeria.suscripcion.consumidor;

/**
 * <p>Interfaz que ha de cumplir cualquier consumidor de mensajes del sistema de suscripci&oacute;n del framework GUC.</p>
 *
 * Cuando se recibe un mensaje de la cola de suscripci&oacute;n se llama a <code>procesarMensaje</code>,<br/>
 * y los errores en la recepci&oacute;n se pasan a <code>procesarExcepcion</code>.
 *
 */
public interface IConsumidorMensajes {

	/**
	 * Procesa un mensaje recibido.
	 * @param msj el <code>String</code> correspondiente al mensaje.
	 */
	public void procesarMensaje(String msj);

	/**
	 * devuelve el &uacute;ltimo mensaje recibido.
	 * @return un <code>String</code>.
	 */
	public String getMensaje();

	/**
	 * Un m&eacute;todo a programar por el desarrollador para procesar las excepciones que puedan ser arrojadas al<br/>
	 * recibir los mensajes de flags.
	 * @param me el <code>String</code>.
	 */
	public void procesarExcepcion(String me);

}
