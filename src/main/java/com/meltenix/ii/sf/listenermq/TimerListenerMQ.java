/*
 * Timer callback that reconnects MQ listener services. On each expiry it walks the shared list of
 * wrapped services and, for each one whose service class name contains "MQConnection", terminates
 * the connection and then re-establishes it. Each of the two steps has its own catch, so a failed
 * stop still leads to a reconnect attempt.
 */
package com.meltenix.ii.sf.listenermq;

import com.ibm.dse.base.Trace;
import com.ibm.dse.base.Vector;
import com.ibm.dse.services.mq.MQConnection;

import commonj.timers.Timer;
import commonj.timers.TimerListener;

import java.util.Enumeration;

public class TimerListenerMQ implements TimerListener {

	/**
	 * Replaced by the constructor argument, so the timer walks the caller's own vector and sees
	 * services the caller adds later.
	 */
	private java.util.Vector listaServicios = new Vector();

	int i = 0;

	public void timerExpired(Timer timer) {
		try {
			Trace.info(this.getClass().getName(), "(timerExpired):: Reconectando servicio listener MQ...");
			WrapperServicio servicio;
			Enumeration repos = listaServicios.elements();
			while (repos.hasMoreElements()) {
				servicio = (WrapperServicio) repos.nextElement();
				// Selection is by substring of the class name, so any class whose name contains
				// MQConnection is cast and restarted.
				if (servicio.getServicio().getClass().getName().indexOf("MQConnection") != -1) {
					try {
						((MQConnection) servicio.getServicio()).terminate();
					} catch (Exception error) {
						Trace.error(this.getClass().getName(), "(timerExpired):: Error al detener el servicio " + servicio.getNombre() + error);
						System.out.println("(MQ timerExpired)::Error al detener el servicio " + servicio.getNombre() + error);
					}

					try {
						((MQConnection) servicio.getServicio()).establishConnection();
						Trace.info(this.getClass().getName(), "(timerExpired):: Servicio arrancado..." + servicio.getNombre());
					} catch (Exception error) {
						Trace.error(this.getClass().getName(), "(timerExpired):: Error al arrancar el servicio " + servicio.getNombre() + error);
						System.out.println("(MQ timerExpired)::Error al arrancar el servicio " + servicio.getNombre() + error);
					}
				}
			}
			// Reached once every service has been tried; a failed reconnect is logged and the
			// remaining services are still reconnected.
			Trace.info(this.getClass().getName(), "(timerExpired):: Reconectando servicio listener MQ...ok");
		} catch (Exception error) {
			Trace.error(this.getClass().getName(), "Error:" + error);
			System.out.println("(MQ timerExpired)::Error en reconector:" + error);
		}
	}

	public TimerListenerMQ(java.util.Vector repos) {
		listaServicios = repos;
	}
}
