package com.meltenix.ii.sf.guc.mensajeria.suscripcion.suscriptor;

import com.meltenix.ii.sf.guc.FuncionesGuc;
import com.meltenix.ii.sf.guc.GucException;
import com.meltenix.ii.sf.guc.mensajeria.suscripcion.consumidor.IConsumidorMensajes;
import com.meltenix.ii.sf.guc.mq.MQPoolGuc;

/**
 * En esta clase se encuentra implementado el hilo de suscripcion encargado de procesar los mensajes.
 *
 * Espera mensajes de la cola, se los pasa al consumidor y termina al recibir el mensaje de salida
 * o al producirse un error.
 */
public class SuscriptorGuc extends Thread
{

	/** Base del nombre del kcoll de datos */
	protected final static String NOMBRE_KCOLL_DATOS = "gucDatosMensajeSuscripcion";

	/** Base del nombre del la idenficacion de la maquina */
	protected final static String NOMBRE_ID_MAQUINA = "gucIdMaquina";

	/** El consumidor que se va a encargar de procesar el mensaje a medida que se recibe */
	protected IConsumidorMensajes consumidor = null;

	/** Para poder acceder a la cola MQ */
	protected MQPoolGuc pool = null;

	/** Para tener el id de la ejecucion */
	protected String idMaquina = null;

	/** El texto para forzar a salir */
	protected String salida = "salir";

	/** Variable que indica si se ha producido un error y se para el hilo de procesamiento */
	protected boolean error = false;

	/* *************************************************************** */
	/* CONSTRUCTORES */
	/* *************************************************************** */

	/**
	 * Constructor que crea el hilo para el procesamiento de los mensajes de suscripcion
	 *
	 * @param consumidor
	 *            El consumidor que procesará los mensajes.
	 * @param pool
	 *            El pool para la recepcion de mensajes.
	 * @param nombreThread
	 *            El nombre del thread en el que se va a ejecutar
	 * 
	 * @throws GucException
	 */
	public SuscriptorGuc(IConsumidorMensajes consumidor, MQPoolGuc pool, String nombreThread) throws GucException
	{
		// de esta forma queda identificado el recurso de donde se saca el mensaje
		super(nombreThread);

		// Nos quedamos con el consumidor que va a procesar los menajes
		this.consumidor = consumidor;

		// El pool de MQ que se va a utilizar para recibir los mensajes
		this.pool = pool;

		// La identificacion de la maquina donde se ejecuta
		idMaquina = FuncionesGuc.getIdMaquina();
	}

	/* *************************************************************** */
	/* Metodos de la interfaz Runnable */
	/* *************************************************************** */

	/**
	 * 
	 * Ejecuta el thread
	 */
	public void run()
	{
		// Para poder salir del bucle
		boolean salir = false;

		// Recibimos el mensaje
		String msj = null;

		// Procesamos mensajes mientras no se haya definido que hay que salir
		salir = error;
		
		// Any Throwable, including a null message from a receive that found nothing, ends the loop
		// and the thread; only a log entry at severity 5 records it.
		try
		{
			// The exit message is passed to the consumer before the loop stops, so the consumer
			// also sees the exit text; the match ignores case.
			while (!salir)
			{
				
				// Esperamos por un mensaje
				msj = pool.recibirMensaje(idMaquina.getBytes(), -1);
  
				// pasamos el mensaje al consumidor para que lo procese
				consumidor.procesarMensaje(msj);

				// Comprobamos si es el mensaje que define que hay que salir del bucle de procesamiento
				if (msj.equalsIgnoreCase(salida)) salir = true;
			}
		}
		catch (Throwable th)
		{
			// Nos ha saltado algun error, lo escribimos en el diario
			log("|Codigo: GUC-01-01011| El hilo sera parado. Error en ejecucion: " + th.toString(), FuncionesGuc.NIVEL_ERROR);
		}
	}

	/* *************************************************************** */
	/* LOG */
	/* *************************************************************** */

	/**
	 * El metodo que escribe en el log la informacion del hilo
	 *
	 * @param mensaje
	 *            El mensaje que se ha generado
	 * @param gravedad
	 *            La gravedad del mensaje
	 */
	public void log(String mensaje, int gravedad)
	{
		// Everything this thread logs goes to the performance journal under one fixed title, so
		// entries are told apart only by the message text.
		FuncionesGuc.escribirDiarioRendimiento(gravedad, "Mensaje de log del hilo SuscriptorGuc", mensaje);
	}

}
