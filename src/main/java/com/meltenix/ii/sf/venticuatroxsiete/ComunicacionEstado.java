package com.meltenix.ii.sf.venticuatroxsiete;

import com.meltenix.ii.sf.comunicaciones.TCPService;
import com.ibm.dse.base.Trace;

import java.io.IOException;

/**
 * Hilo que se encarga de notificar el cambio de estado a una aplicación
 * 
 */
public class ComunicacionEstado
	extends Thread {

	private Aplicacion24x7 aplicacion = null;
	/**
	 * The text sent to the application; a newline is added when it is sent.
	 */
	private String queryString = null;
	/**
	 * Stored for callers but not used by run in this class.
	 */
	private int timeoutNotificacion = 0;

	/**
	 * Constructor con parametros.
	 */
	public ComunicacionEstado(Aplicacion24x7 apl, String queryStr,
			int timeoutNotif) {

		setAplicacion(apl);
		setQueryString(queryStr);
		setTimeoutNotificacion(timeoutNotif);
	}

	/**
	 * @return Aplicacion24x7
	 */
	public Aplicacion24x7 getAplicacion() {
		return aplicacion;
	}

	/**
	 * @return java.lang.String
	 */
	public java.lang.String getQueryString() {
		return queryString;
	}

	/**
	 * @return int
	 */
	public int getTimeoutNotificacion() {
		return timeoutNotificacion;
	}

	/**
	 * Envía la cadena de consulta a la aplicación y cierra la conexión.
	 */
	public void run() {
		try {
			// Creamos el servicio de comunicaciones
			TCPService com = null;
			com = new TCPService();

			// Asignamos el host y el puerto de la aplicación
			com.setHostName(this.aplicacion.getHost());
			com.setPortNumber(this.aplicacion.getPuerto());

			try {
				// Llamamos a la aplicación
				com.send(new StringBuffer(String.valueOf(this.getQueryString())).append("\n").toString());
			} catch (IOException e) {
				Trace.trace(8,
					"",
					new StringBuffer(this.getClass().getName()).
						append("(run):: Error al notificar el cambio de estado: \"").
						append(this.getQueryString()).append("\" a la aplicación: ").
						append(this.getAplicacion()).append(", Excepción: ").
						append(e).toString());
			} finally {
				// Cerramos el servicio de comunicaciones
				try {					
					// Close runs even when send fails, so the connection is released in both
					// cases.
					com.close();
				} catch (IOException e) {
					Trace.trace(8,
						"",
						new StringBuffer(this.getClass().getName()).
							append("(run):: Error al cerrar el servicio de comunicaciones, Excepción: ").
							append(e).toString());
				}
			}
		} catch (Throwable t) {
			Trace.trace(8,
				"",
				new StringBuffer(this.getClass().getName()).
					append("(run):: Error al ejecutar la peticion: ").
					append(t).toString());
			t.printStackTrace(System.out);
		}
	}

	/**
	 * @param newAplicacion
	 *            Aplicacion24x7
	 */
	public void setAplicacion(Aplicacion24x7 newAplicacion) {
		this.aplicacion = newAplicacion;
	}

	/**
	 * @param newQueryString
	 *            java.lang.String
	 */
	public void setQueryString(java.lang.String newQueryString) {
		this.queryString = newQueryString;
	}

	/**
	 * @param newTimeoutNotificacion
	 *            int
	 */
	public void setTimeoutNotificacion(int newTimeoutNotificacion) {
		this.timeoutNotificacion = newTimeoutNotificacion;
	}
}
