/*
 * Listens on a TCP port for one-line status-change events, validates them and forwards them as
 * batches of state objects to a 24x7 service. inicializar must run first: it binds a ServerSocket
 * on the first free port in a configured range and reports that port back to the service. run then
 * accepts connections in a loop and reads one line from each. A line equal to "ping" is answered
 * with the received and processed counters; any other line is counted and parsed by
 * procesarMensaje as a URL query string. finalizar sets the stop flag and closes the socket, so
 * the blocked accept fails and the loop ends.
 */
package com.meltenix.ii.sf.venticuatroxsiete;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.UtilPersistencia;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpUtils;

public class ListenerCliente extends Thread  {

	/**
	 * Supplies the base port and port range read by inicializar, and receives the chosen port
	 * through setPuertoAplicacion. The constructors leave it null, so setServicioCliente must be
	 * called before inicializar.
	 */
	protected ServicioCliente24x7 servicioCliente;
	/**
	 * Listening socket: set by inicializar, used by run for accept, and cleared and closed by
	 * finalizar.
	 */
	protected ServerSocket socket;

	/**
	 * Compared case-insensitively against the whole received line, so "PING" also triggers the
	 * counter reply.
	 */
	public static final String PING_COMANDO = "ping";

	/**
	 * Query-string parameter names read by procesarMensaje. The value of tipo must be one of the
	 * three TIPO_ constants, and it decides which other parameters are required.
	 */
	public static final String TIPO_MODIFICACION = "tipo";
	public static final String TIPO_MEDIO_CANAL = "MedioCanal";
	public static final String TIPO_PROCESO = "Proceso";
	public static final String TIPO_IMS = "IMS";
	public static final String CANAL = "canal";
	public static final String MEDIO = "medio";
	public static final String PROCESO = "proceso";
	public static final String ESTADO = "estado";
	public static final String IMS = "ims";
	public static final String HOST = "host";
	public static final String FECHA_MODIFICACION = "fechaModificacion";

	/**
	 * Stop flag checked at the top of each run iteration and in its error handler, so that a
	 * shutdown close is not reported as a failure.
	 */
	protected boolean finalizar;
	/**
	 * Counts non-ping lines, including ones that later fail validation; eventosProcesados counts
	 * only lines whose service call returned normally.
	 */
	protected int eventosRecibidos;
	protected int eventosProcesados;

	public ListenerCliente() {
		servicioCliente = null;
		socket = null;
		finalizar = false;
		eventosRecibidos = 0;
		eventosProcesados = 0;
	}


	public ListenerCliente(ServicioCliente24x7 servicioCliente) throws BbvaException {
	}


	public ListenerCliente(Runnable target) {
		super(target);
		servicioCliente = null;
		socket = null;
		finalizar = false;
		eventosRecibidos = 0;
		eventosProcesados = 0;
	}


	public ListenerCliente(Runnable target, String name) {
		super(target, name);
		servicioCliente = null;
		socket = null;
		finalizar = false;
		eventosRecibidos = 0;
		eventosProcesados = 0;
	}


	public ListenerCliente(String name) {
		super(name);
		servicioCliente = null;
		socket = null;
		finalizar = false;
		eventosRecibidos = 0;
		eventosProcesados = 0;
	}


	public ListenerCliente(ThreadGroup group, Runnable target) {
		super(group, target);
		servicioCliente = null;
		socket = null;
		finalizar = false;
		eventosRecibidos = 0;
		eventosProcesados = 0;
	}


	public ListenerCliente(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
		servicioCliente = null;
		socket = null;
		finalizar = false;
		eventosRecibidos = 0;
		eventosProcesados = 0;
	}


	public ListenerCliente(ThreadGroup group, String name) {
		super(group, name);
		servicioCliente = null;
		socket = null;
		finalizar = false;
		eventosRecibidos = 0;
		eventosProcesados = 0;
	}


	/**
	 * Sets the flag before closing the socket, so that run recognises the SocketException this
	 * close raises in the blocked accept as expected and does not log it. The field is nulled
	 * first, so run's final cleanup finds no socket to close again. Errors are only traced, and
	 * the counters are always logged.
	 */
	public void finalizar() {
		ServerSocket socket = null;

		try {
			setFinalizar(true);

			socket = getSocket();
			if (socket != null) {
				setSocket(null);
				socket.close();
			}
		}
		catch (Throwable t) {
			Trace.trace(8, "", getClass().getName()
					+ "(finalizar)::"
					+ " Error al cerrar el socket de recepcion de eventos 24x7, error: "
					+ t);
		}
		finally {
			Trace.trace(2, "", getClass().getName() + " (finalizar)::"
					+ " se han recibido " + getEventosRecibidos() + " eventos del 24x7. Se han procesado " + getEventosProcesados());
		}
	}


	public static DateFormat getDateFormater() {

		return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG,
				Locale.ENGLISH);
	}


	protected int getEventosProcesados() {
		return eventosProcesados;
	}


	protected int getEventosRecibidos() {
		return eventosRecibidos;
	}


	/**
	 * Returns the first value of a parameter from a parseQueryString table, or "" when it is
	 * absent, so single-valued parameters never come back as null; for example "canal=2&canal=5"
	 * yields "2".
	 */
	protected static String getParameter(String nombre, Hashtable parametros) {

		String[] valores = null;

		valores = (String[]) parametros.get(nombre);

		if (valores != null) {
			return valores[0];
		}
		else {
			return "";
		}
	}


	/**
	 * Returns every value of a multi-valued parameter, or null when it is absent; procesarMensaje
	 * uses the null to detect a missing medio, proceso or ims.
	 */
	protected static String[] getParameterValues(String nombre, Hashtable parametros) {

		return (String[]) parametros.get(nombre);
	}


	protected ServicioCliente24x7 getServicioCliente() {
		return servicioCliente;
	}


	public ServerSocket getSocket() {
		return socket;
	}


	/**
	 * Tries ports upward from the base until one binds or the range is used up. For example, base
	 * 9000 and range 3 try 9000, 9001 and 9002, and if all three are busy the method returns
	 * false. A range of 0 or less tries nothing. Only a BindException moves on to the next port;
	 * any other IOException stops at once with false. On success the chosen port is reported to
	 * the service and added to the thread name.
	 */
	protected boolean inicializar() {
		int puerto = 0;
		int rangoPendiente = 0;
		boolean inicializado = false;

		puerto = servicioCliente.getPuertoBase();

		rangoPendiente = servicioCliente.getRangoPuertos();

		// Prueba puertos consecutivos a partir del base hasta encontrar uno libre
		while (!inicializado && rangoPendiente > 0) {
			try {
				setSocket(new ServerSocket(puerto));

				inicializado = true;

				servicioCliente.setPuertoAplicacion(puerto);

				Trace.trace(2, "", getClass().getName() + "(inicializar):: "
						+ " Listener cliente del clon \"" + UtilPersistencia.getClon() +
						"\" escuchando en el puerto \"" + puerto + "\"");

				setName("Listener 24x7 - " + UtilPersistencia.getClon() + " / puerto: " + puerto);

				return true;
			}
			catch (BindException bE) {
				Trace.trace(32, "", getClass().getName() + "(inicializar):: "
						+ " Listener cliente del clon \"" + UtilPersistencia.getClon() +
						"\", el puerto \"" + puerto + "\" está ocupado");

				puerto++;
				rangoPendiente--;
			}
			catch (IOException ioE) {
				Trace.trace(8, "", getClass().getName() + "(inicializar):: "
						+ " Error al crear el socket para la recepción de eventos del 24x7, Error: " + ioE);

					return false;

			}
		}

		Trace.trace(8, "", getClass().getName() + "(inicializar):: "
				+ " Error al crear el socket para la recepción de eventos del 24x7, todos los puertos están ocupados");

		return false;
	}


	public boolean isFinalizar() {
		return finalizar;
	}


	/**
	 * Builds a batch of state objects from one query-string line and hands it to the service named
	 * under the context key "Info24x7.ServicioCliente24x7", not to the servicioCliente field. Each
	 * validation failure stores a text in mensajeError and throws IllegalArgumentException, which
	 * the catch below traces with that text. Nothing is rethrown, and only the success paths
	 * increment eventosProcesados. A null line is rejected before the try, so its exception
	 * reaches run's handler instead.
	 */
	protected void procesarMensaje(String mensaje) {

		Hashtable parametros = null;
		String tipoModificacion = null;
		String canalS = null;
		String[] imsesS = null;
		String imsS = null;
		String hostDestinoS = null;
		String fechaModificacionS = null;
		String[] mediosS = null;
		String medioS = null;
		String[] procesosS = null;
		String procesos = null;
		String estadoS = null;
		int hostDestino = 0;
		Date fechaModificacion = null;
		int canal = 0;
		int medio = 0;
		int proceso = 0;
		int estado = 0;

		String mensajeError = null;
		int i = 0;

		ServicioCliente24x7 servicio24x7 = null;

		String dato = null;

		Vector vector = null;

		if (mensaje == null) {
			throw new IllegalArgumentException("Mensaje nulo");
		}

		// Each parameter maps to a String[] holding all its values, in order of appearance.
		parametros = HttpUtils.parseQueryString(mensaje);

		tipoModificacion = getParameter(TIPO_MODIFICACION, parametros);
		imsesS = getParameterValues(IMS, parametros);
		hostDestinoS = getParameter(HOST, parametros);
		fechaModificacionS = getParameter(FECHA_MODIFICACION, parametros);
		estadoS = getParameter(ESTADO, parametros);
		canalS = getParameter(CANAL, parametros);
		mediosS = getParameterValues(MEDIO, parametros);
		procesosS = getParameterValues(PROCESO, parametros);

		try {
			dato = "Info24x7.ServicioCliente24x7";
			dato = (String)Context.getRoot().getValueAt(dato);

			servicio24x7 = (ServicioCliente24x7)Context.getRoot().getService(dato);

			// A missing tipo arrives here as "" from getParameter and is rejected by the
			// allowed-values check below.
			if (tipoModificacion == null) {
				mensajeError = "El parámetros: " + TIPO_MODIFICACION + " es obligatorio";
				throw new IllegalArgumentException();
			}

			if (!tipoModificacion.equals(TIPO_MEDIO_CANAL) &&
					!tipoModificacion.equals(TIPO_PROCESO) &&
					!tipoModificacion.equals(TIPO_IMS)) {
						mensajeError = "El parámetro: " + TIPO_MODIFICACION + " (" + tipoModificacion +
						") debe ser " + TIPO_MEDIO_CANAL + " o " + TIPO_PROCESO + " o " + TIPO_IMS;
						throw new IllegalArgumentException();
			}

			// canal is parsed for MedioCanal and IMS, and estado for MedioCanal and Proceso. A
			// missing canal or estado comes through as "" and fails parseInt, so it is reported as
			// not numeric.
			if (tipoModificacion.equals(TIPO_MEDIO_CANAL) ||
					tipoModificacion.equals(TIPO_IMS)) {
				if (canalS == null) {
					mensajeError = "El parámetro: " + CANAL + " es obligatorio para el tipo de petición: " + tipoModificacion;
					throw new IllegalArgumentException();
				}
				try {
					canal = Integer.parseInt(canalS);
				}
				catch (NumberFormatException nFE) {
					mensajeError = "El parámetro: " + CANAL + "(" + canalS + ") no es numérico";
					throw new IllegalArgumentException();
				}
			}

			if (tipoModificacion.equals(TIPO_MEDIO_CANAL) ||
					tipoModificacion.equals(TIPO_PROCESO)) {
				if (estadoS == null) {
					mensajeError = "El parámetro: " + ESTADO + " es obligatorio para el tipo de petición: " + tipoModificacion;
					throw new IllegalArgumentException();
				}
				try {
					estado = Integer.parseInt(estadoS);
				}
				catch (NumberFormatException nFE) {
					mensajeError = "El parámetro: " + ESTADO + "(" + estadoS + ") no es numérico";
					throw new IllegalArgumentException();
				}
			}


			// Requires ims values, host and fechaModificacion, and the date must match the English
			// long date-time format of getDateFormater. Each ims value contributes only its first
			// character, so an empty value throws StringIndexOutOfBoundsException, which the final
			// catch traces. Each EstadoIMS gets its own calendar set to the same instant.
			if (tipoModificacion.equals(TIPO_IMS)) {
				if ((imsesS == null) ||
						(hostDestinoS == null) ||
						(fechaModificacionS == null)) {
							mensajeError = "Los parámetros: " + IMS + ", " + HOST + " y " + FECHA_MODIFICACION +  " son obligatorios para el tipo de petición: " + TIPO_IMS;
							throw new IllegalArgumentException();
				}
				try {
					hostDestino = Integer.parseInt(hostDestinoS);
				}
				catch (NumberFormatException nFE) {
					mensajeError = "El parámetro: " + HOST + "(" + hostDestinoS + ") no es numérico";
					throw new IllegalArgumentException();
				}

				try {
					fechaModificacion = getDateFormater().parse(fechaModificacionS);
				}
				catch (ParseException pE) {
					mensajeError = "El parámetro: " + FECHA_MODIFICACION + "(" + fechaModificacionS + ") no es válido";
					throw new IllegalArgumentException();
				}

				vector = new Vector();

				for (i = 0; i < imsesS.length; i++) {
					imsS = imsesS[i];

					GregorianCalendar gc = new GregorianCalendar();
					gc.setTime(fechaModificacion);
					vector.addElement(new EstadoIMS(canal, imsS.charAt(0), "", hostDestino, gc));
				}

				servicio24x7.cambioEstadoIMS(vector);

				setEventosProcesados(getEventosProcesados() + 1);

				Trace.trace(2, "", getClass().getName() +  " (procesarMensaje):: "
						+ "Actualización estado IMS realizada correctamente");

				return;
			}

			// A non-numeric medio is traced and skipped without failing the others. For example,
			// "tipo=MedioCanal&canal=2&estado=3&medio=1&medio=x" sends one MedioCanal(2, 1, 3,
			// now). If every medio is skipped, the service still receives an empty vector, and the
			// event is counted as processed if that call returns normally.
			if (tipoModificacion.equals(TIPO_MEDIO_CANAL)) {
				if (mediosS == null) {
					mensajeError = "El parámetro: " + MEDIO + " es obligatorio para el tipo de petición: " + TIPO_MEDIO_CANAL;
					throw new IllegalArgumentException();
				}

				vector = new Vector();

				for (i = 0; i < mediosS.length; i++) {

					try {
						medio = Integer.parseInt(mediosS[i]);
					}
					catch (NumberFormatException nFE) {
						Trace.trace(8, "", getClass().getName() + " (service):: " +
								"Error en el medio: " + mediosS[i] + " del canal: " + canalS + ", el medio no es numérico");
						continue;
					}

					vector.addElement(new MedioCanal(canal, medio, estado, new Date()));
				}

				servicio24x7.cambioEstadoMedioCanal(vector);

				setEventosProcesados(getEventosProcesados() + 1);

				Trace.trace(2, "", getClass().getName() +  " (procesarMensaje):: "
						+ "Actualización estado Medio/Canal realizada correctamente");

				return;
			}

			// Only Proceso can reach this point. Non-numeric values are skipped as for medios, and
			// each Proceso is stamped with the current time.
			if (procesosS == null) {
				mensajeError = "El parámetro: " + PROCESO + " es obligatorios para el tipo de petición: " + TIPO_PROCESO;
				throw new IllegalArgumentException();
			}

			vector = new Vector();

			for (i = 0; i < procesosS.length; i++) {

				try {
					proceso = Integer.parseInt(procesosS[i]);
				}
				catch (NumberFormatException nFE) {
					Trace.trace(8, "", getClass().getName() + " (service):: " +
							"Error en el proceso: " + procesosS[i] + ", el proceso no es numérico");
					continue;
				}

				vector.addElement(new Proceso(proceso, estado, new Date()));
			}

			servicio24x7.cambioEstadoProceso(vector);

			setEventosProcesados(getEventosProcesados() + 1);

			Trace.trace(2, "", getClass().getName() +  " (procesarMensaje):: "
					+ "Actualización estado Proceso realizada correctamente");

			return;
		}
		catch (IllegalArgumentException iAE) {
			Trace.trace(8, "", getClass().getName() + " (service):: "
					+ "Error al procesar la petición, Error: " + mensajeError +
					", mensaje: " + mensaje);

		}
		catch (DSEObjectNotFoundException dseONFE) {
			// Raised when the configured service name cannot be found in the context; it is traced
			// at its own level.
			Trace.trace(64, "", getClass().getName() + " (service):: "
					+ "Error al cargar el dato de configuración: " + dato + ", Error: " + dseONFE);
		}
		catch (Throwable t) {
			Trace.trace(8, "", getClass().getName() + " (service):: "
					+ "Error al procesar la petición, Error: " + t +
					", mensaje: " + mensaje);
		}
	}


	/**
	 * Requires inicializar to have set the socket before start. Each accepted connection is read
	 * for a single line and then closed in the inner finally, so a client sends one event per
	 * connection. Any error inside an iteration is traced and the loop continues with the next
	 * connection. The outer finally closes the socket if finalizar has not already done so.
	 */
	public void run() {
		Socket s = null;
		BufferedReader br = null;
		String mensaje = null;
		PrintWriter salida = null;

		try {
			while (!isFinalizar()) {
				try {
					s = getSocket().accept();

					br = new BufferedReader(new InputStreamReader(s.getInputStream()));
					mensaje = br.readLine();

					Trace.trace(2, "", getClass().getName() +
							"(run):: " + "Mensaje recibido de " + s.getInetAddress().getHostAddress() + ": " + "\"" + mensaje + "\"");

					if (PING_COMANDO.equalsIgnoreCase(mensaje)) {
						salida = new PrintWriter(s.getOutputStream());
						salida.println("Eventos recibidos: " + getEventosRecibidos() + ", procesados: " + getEventosProcesados());
					}
					else {
						// Counted before processing, so lines that later fail validation still
						// appear in the received total. A connection closed without sending a line
						// gives null, which procesarMensaje rejects.
						setEventosRecibidos(getEventosRecibidos() + 1);

						procesarMensaje(mensaje);
					}
				}
				catch(Throwable t) {
					// Al finalizar, el cierre del socket provoca una SocketException esperada
					if (isFinalizar() && t instanceof SocketException) {
					}
					else {
						Trace.trace(8, "", getClass().getName() + "(run):: "
								+ "Error al procesar evento 24x7 (" + mensaje +
								"), error: " + t);
					}
				}
				finally {
					if (salida != null) {
						try {
							salida.close();
						}
						catch (Throwable t) {
							Trace.trace(8, "", getClass().getName() + "(run):: "
									+ "Error al cerrar el flojo de salida para respuesta a PING, error: " + t);
						}
					}

					if (s != null) {
						try {
							s.close();
						}
						catch (Throwable t) {
							Trace.trace(8, "", getClass().getName() + "(run):: "
									+ "Error al cerrar el socket de recepcion de eventos 24x7, error: " + t);
						}
					}
				}
			}
		}
		catch (Throwable e) {
			Trace.trace(8, "", getClass().getName() + "(run):: "
					+ "Error en la tarea de proceso de eventos 24x7, error: " + e);
		}
		finally {
			try {
				if (getSocket() != null) {
					getSocket().close();
				}
			}
			catch (Throwable t) {
				Trace.trace(8, "", getClass().getName() + "(run):: "
						+ "Error al cerrar el socket de recepcion de eventos 24x7, error: " + t);
			}
		}
	}


	protected void setEventosProcesados(int newEventosProcesados) {
		eventosProcesados = newEventosProcesados;
	}


	protected void setEventosRecibidos(int newEventosRecibidos) {
		eventosRecibidos = newEventosRecibidos;
	}


	public void setFinalizar(boolean newFinalizar) {
		finalizar = newFinalizar;
	}


	protected void setServicioCliente(ServicioCliente24x7 newServicioCliente) {
		servicioCliente = newServicioCliente;
	}


	public void setSocket(ServerSocket newSocket) {
		socket = newSocket;
	}


	public String toString() {
		return super.toString();
	}
}
