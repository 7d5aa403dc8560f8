package com.meltenix.ii.sf.sucesos.dispatcher;

import com.meltenix.ii.sf.servicios.Diario;
import com.meltenix.ii.sf.sucesos.Suceso;
import com.meltenix.ii.sf.sucesos.SucesoException;
import com.meltenix.ii.sf.sucesos.xml.SucesoXmlJDOM;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.util.Vector;

/**
 * Dispatcher de Sucesos con implementación JDOM
 */
public class DispatcherJDOM {

	/**
	 * Created lazily by the first enviarXml call and reused as the monitor that producer and
	 * consumer synchronize on.
	 */
	Thread consumidor = null;
	/**
	 * Buffer shared between callers of enviarXml and the consumer thread; the message limit in
	 * enviarXml is checked against its size.
	 */
	Vector datos = new Vector(100);
	boolean continuar = true;

	/**
	 * Escribe en la caja una cadena correspondiente al tiempo de respuesta
	 * Diario de tipo "Rendimiento".
	 *
	 * @param nombreSuceso Nombre del suceso al que se asocia el mensaje
	 * @param msj Mensaje a loguear
	 */
	private static void escribirDiarioRendimientoSuceso(String nombreSuceso, String msj ) {
		try {
			KeyedCollection datos = (KeyedCollection)DataElement.getExternalizer( ).readObject("DiarioDataRendimiento" );
			datos.setValueAt("info_capa", "R");
			datos.setValueAt("timestamp", FechaHora.fechahoraactual());
			datos.setValueAt("aplicacion", ((KeyedCollection)DataElement.getExternalizer( ).readObject( "GlobalBbvaNetData" )).getElementAt("Aplicacion").getValue());
			datos.setValueAt("om", "<<Suceso>>");
			datos.setValueAt("suceso", nombreSuceso);
			datos.setValueAt("tiempo", new StringBuffer("JDOM#").append(msj).toString());
			Diario.write(datos);
		} catch( Exception d ) {
			// The class is looked up only to put its name in the trace line; a missing class
			// becomes NoClassDefFoundError instead of a trace.
			if (operacionPresentacionClass == null) {
				try {
					operacionPresentacionClass = Class.forName("com.meltenix.ii.sf.operacion.OperacionPresentacion");
				} catch (ClassNotFoundException cnfe) {
					throw new NoClassDefFoundError(cnfe.getMessage());
				}
			}
			Trace.trace( "Suceso", 32, "", "Error al escribir en el Diario de 'Rendimiento'. Clase: '" + operacionPresentacionClass.getName() + ".escribirDiarioRendimiento(String)'. Error: " + d.toString() );
		}
	}

	/**
	 * Método de envío del fichero XML
	 * @param mensaje: XML que se envía al receptor
	 * @throws SucesoException
	 */
	public void enviarXml( String mensaje ) throws SucesoException {
		final int LIMITE_MENSAJES = 50;
		int n = 0;
		try {
			n = Suceso.estaActivadoLimiteMensajes();
			// Un límite negativo se sustituye por el valor por defecto; 0 significa sin límite.
			if (n < 0) {
				n = LIMITE_MENSAJES;
			}
			// Uses == rather than >=, so the limit only rejects when the buffer holds exactly n
			// messages.
			if (n > 0 && datos.size() == n) {
				throw new SucesoException(new StringBuffer("Dispatcher: Alcanzado Limite de Mensajes ").append(n).toString());
			}
			datos.addElement(mensaje);
			// The first call, or the first after parar(), starts the thread; later calls wake it if
			// it is waiting on an empty buffer.
			if (consumidor == null || !consumidor.isAlive()) {
				continuar = true;
				consumidor = getConsumidor();
				consumidor.start();
			} else {
				synchronized (consumidor) {
					consumidor.notify();
				}
			}
			// Para cerrar la conexión, el cliente debe llamar al método parar()
		} catch (Throwable t) {
			// Error al enviar el XML, lancemos una excepción.
			throw new SucesoException(new StringBuffer("Dispatcher: Envío de XML Interrumpido#").append(t.toString()).toString());
		}
	}

	public void parar() {
		// Clears continuar and interrupts a wait, so the consumer ends; does nothing if enviarXml
		// was never called.
		continuar = false;
		Thread hilo = this.consumidor;
		if (hilo != null) {
			hilo.interrupt();
		}
	}

	/**
	 * Consumidor con espera: si no hay datos se puede suspender hasta que lleguen.
	 */
	private Thread getConsumidor() {
		Thread hilo = new Thread() {
			public void run() {
				while (continuar) {
					try {
						// Espera a que haya datos en el bufer
						synchronized (consumidor) {
							// The loop re-checks emptiness after each wake-up, so a notify with no
							// data does not reach remove.
							while (datos.isEmpty()) {
								consumidor.wait();
							}
						}
						// Accede al bufer y lo seca de datos
						while (!datos.isEmpty()) {
							// Drains outside the monitor, so new messages may be added
							// concurrently; a failure sending one message drops it and is
							// swallowed by the catch below.
							SucesoXmlJDOM.enviaSucesoXmlMQPool((String)datos.remove(0));
						}
					} catch (Throwable e) {
						// Los errores de envío se ignoran y el hilo sigue consumiendo
					} // Fin del catch.
				} // Fin del while.
			}
		};
		hilo.setName(new StringBuffer("Hilo_Consumidor_Envío_de_Sucesos_XML - ").append(System.currentTimeMillis()).toString());
		hilo.setPriority(Thread.NORM_PRIORITY);
		// Daemon so a pending consumer does not keep the JVM alive.
		hilo.setDaemon(true);
		return hilo;
	}

	static Class operacionPresentacionClass;
}
