package com.meltenix.ii.sf.guc.mensajeria.dispatcher;

import com.meltenix.ii.sf.guc.FuncionesGuc;
import com.meltenix.ii.sf.guc.mq.MQPoolGuc;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * <p>Clase para enviar mensajes de manera as&iacute;ncrona.</p>
 * <p>Los mensajes se reciben del objeto desde el que es usado y se env&iacute;an por el pool de MQ indicado.</p>
 *
 */
public class Dispatcher {

	/**
	 * La implementacion del singleton.
	 */
	private static Dispatcher disp = null;

	/**
	 * La capacidad inicial del vector de mensajes pendientes de enviar.
	 */
	private static final int LONGITUD_VECTOR = 1000;

	/**
	 * un thread para leer de la cola
	 */
	Thread consumidor = null;
	/**
	 * un array donde guardamos los mensajes a enviar
	 */
	Vector datos = new Vector(LONGITUD_VECTOR);
	/**
	 * un flag de control. Cuando sea false se para el thread
	 */
	boolean continuar = true;

	/**
	 * constructor
	 */
	protected Dispatcher() {
		super();
	}
	/**
	 * crea el singleton.
	 */
	protected synchronized static void createDispatcher() {
		if (disp == null) {
			disp =  new Dispatcher();
		}
	}

	/**
	 * <p>Devuelve el Dispatcher Singleton para tenerlo a mano en cualquier parte</p>
	 *
	 * @return La referencia al Dispatcher
	 */
	public static Dispatcher getDispatcher() {
		if (disp == null) {
			createDispatcher();
		}
		return disp;
	}

	/**
	 * metodo para enviar un mensaje sin identificador
	 *
	 * @param mensaje XML A SER ENVIADO
	 * @param pool POOL DE MQ POR EL QUE SE ENVIA
	 *
	 * @throws DispatcherException
	 */
	public void enviar(String mensaje, MQPoolGuc pool) throws DispatcherException {
		enviar(mensaje, pool, null);
	}

	/**
	 * metodo para enviar un mensaje con identificador
	 *
	 * @param mensaje XML A SER ENVIADO
	 * @param pool POOL DE MQ POR EL QUE SE ENVIA
	 * @param identificador Identificador para la correlacion del mensaje
	 *
	 * @throws DispatcherException
	 */
	public void enviar(String mensaje, MQPoolGuc pool, byte[] identificador) throws DispatcherException {
		Map mapa = new HashMap();
		try {
			// guardamos en un map el mensaje y por donde hay que enviarlo
			mapa.put("mensaje", mensaje);
			mapa.put("pool", pool);
			mapa.put("identificador", identificador);
			// The message is queued before the consumer thread is checked, so a thread that is
			// already waiting finds it on wake-up and a new thread finds it on its first pass.
			datos.addElement(mapa);
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_DEBUG,
					new StringBuffer("Numero de mensajes a la espera de ser enviados: ")
					.append(datos.size())
					.toString(),
					"");
			// comprobamos si el hilo que envia el mensaje existe
			if ((consumidor != null) && (consumidor.isAlive())) {
				// si existe se vuelve a despertar
				synchronized(consumidor) {
					// notify needs the consumer's monitor; the consumer waits on that same object
					// while the vector is empty.
					consumidor.notify();
				}
			} else {
				// A dead or missing thread is replaced by a new one; queued messages stay in the
				// vector and are sent by the new thread.
				continuar = true;
				consumidor = getConsumidor();
				consumidor.start();
			}
		} catch (Throwable th) {
			// Any failure, including a failed thread start, is rethrown as DispatcherException
			// with the error text appended.
			throw new DispatcherException(new StringBuffer("|Codigo: GUC-01-01003| Dispatcher. Env\u00edo de XML Interrumpido. ")
								 .append(th.toString()).toString());
		}
	}

	public void pararHilo() {
		// Interrupting a thread blocked in wait throws inside the loop; the catch logs it and,
		// since continuar is now false, the thread ends.
		continuar = false;
		Thread hilo = consumidor;
		if (hilo != null) {
			hilo.interrupt();
		}
	}

	/**
	 * Devuelve el objeto que envia los mensajes
	 *
	 * @return El objeto consumidor
	 */
	protected Thread getConsumidor() {

		Thread hilo = new Thread() {
			public void run() {
				while (continuar) {
					try {
						// This refers to the consumidor field, not to this thread, so it must
						// already hold this thread when run starts; enviar assigns it before
						// calling start.
						synchronized(consumidor) {
							// esperamos a que haya mensajes en el array
							while (datos.isEmpty()) {
								consumidor.wait();
							}
						}
						// vamos leyendo y enviando mensajes del array
						while (!datos.isEmpty()) {
							// Messages are sent in FIFO order; enviarMensaje catches its own
							// errors, so one failed send does not drop the rest.
							Map mapa = (Map) datos.remove(0);
							enviarMensaje((String) mapa.get("mensaje"),
									 (MQPoolGuc) mapa.get("pool"),
										 (byte[]) mapa.get("identificador"));
						}
					} catch (Throwable th) {
						FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR,
								"|Codigo: GUC-01-01004| Fallo en el Thread del Dispatcher.",
								th.toString());
					}
				}
			}
		};
		hilo.setName(new StringBuffer("Hilo_Consumidor_Env\u00edo_de_Mensajes_Guc - ")
				.append(System.currentTimeMillis())
				.toString());
		hilo.setPriority(Thread.NORM_PRIORITY);
		// As a daemon thread it does not keep the JVM alive at shutdown, and messages still queued
		// are lost.
		hilo.setDaemon(true);
		return hilo;
	}

	/**
	 * metodo que env&iacute;a los mensajes
	 *
	 * @param mensaje XML A SER ENVIADO
	 * @param pool POOL DE MQ POR EL QUE SE ENVIA
	 * @param id Identificador para la correlacion del mensaje
	 *
	 * @throws DispatcherException
	 */
	protected void enviarMensaje(String mensaje, MQPoolGuc pool, byte[] id)
			throws DispatcherException {
		try {
			// hemos recibido un identificador
			if (id != null) {
				pool.enviarMsgResp(mensaje, id);
			} else {
				pool.enviarMsgResp(mensaje);
			}
			// traza
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_INFO,
					"Mensaje enviado por Dispatcher.",
					mensaje);
		} catch (Throwable e) {
			FuncionesGuc.escribirDiarioRendimiento(FuncionesGuc.NIVEL_ERROR,
					"|Codigo: GUC-01-01005| Fallo al enviar mensaje en Dispatcher.",
							     e.toString());
		}
	}
}
