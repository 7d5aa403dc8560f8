/*
 * Pools BbvaMQQueue objects on top of ObjectPool. Borrowing and returning map to checkOut and
 * checkIn. create builds a new queue object from the configured service name, and expire closes an
 * object the pool discards.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.ibm.dse.base.Service;
import com.ibm.dse.base.Trace;

public class MQQueueServicePool extends ObjectPool {
	private String mqServiceName = null;

	MQQueueServicePool() {
		super();
	}

	public MQQueueServicePool(String mqService, int minSize, int maxSize, int maxIdleTime, int maxUsageTime) {
		super(minSize, maxSize, maxIdleTime, maxUsageTime);
		Trace.trace(getClass().getName(), 32, "MQD", "Nombre Pool: " + mqService);
		setMqServiceName(mqService);
	}

	public BbvaMQQueue borrowConnection() throws Exception {
		return (BbvaMQQueue) super.checkOut();
	}

	public BbvaMQQueue borrowConnection(long timeout) throws Exception {
		return (BbvaMQQueue) super.checkOut(timeout);
	}

	protected Object create() throws Exception {
		BbvaMQQueue mqQueue = null;
		// The constructor sets the name only after the superclass constructor has run. So create
		// waits up to 10 × 100 ms, about one second, for the name and then goes on even if it is
		// still null.
		int max_esperas = 0;
		// Espera a que el nombre del servicio MQ esté asignado
		while (getMqServiceName() == null && max_esperas < 10) {
			Thread.currentThread();
			Thread.sleep(100L);
			Trace.trace(getClass().getName(), 32, "MQD", "Sync MQ (Wait): OK ");
			++max_esperas;
		}
		try {
			// Any failure while reading the named service object is traced together with the name
			// and rethrown unchanged to the pool.
			mqQueue = (BbvaMQQueue) Service.readObject(getMqServiceName());
		} catch (Exception e) {
			Trace.trace(getClass().getName(), 8, "MQD", "Error al crear conexi\u00f3n para el Pool de MQ: " + getMqServiceName());
			throw e;
		}
		return mqQueue;
	}

	/**
	 * Tracing the queue details is guarded on its own, so close still runs even if reading those
	 * fields throws; a null object is skipped entirely.
	 */
	protected void expire(Object object) {
		BbvaMQQueue mqService = (BbvaMQQueue) object;
		StringBuffer sb = new StringBuffer();
		if (mqService != null) {
			try {
				sb.append("Cerrando conexi\u00f3n en: ");
				sb.append("MqServiceName:" + getMqServiceName());
				sb.append(" ManagerName: " + mqService.fieldQMgrName);
				sb.append(" SendToQName: " + mqService.fieldSendToQName);
				sb.append(" ReplyToQName: " + mqService.fieldReplyToQName);
				Trace.trace(getClass().getName(), 32, "MQD", sb.toString());
			} catch (Throwable t) {
				Trace.trace(getClass().getName(), 32, "MQD", "Error al obtener informaci\u00f3n de la conexi\u00f3n de MQ al cerrar. Error: " + t.toString());
			}
			mqService.close();
		}
	}

	public String getMqServiceName() {
		return mqServiceName;
	}

	public void returnConnection(BbvaMQQueue mqService) throws Exception {
		super.checkIn(mqService);
	}

	protected void setMqServiceName(String newMqService) {
		mqServiceName = newMqService;
	}

	/**
	 * Answers false for every object handed to it.
	 */
	protected boolean validate(Object object) {
		return false;
	}
}
