/*
 * Exposes a pool of BbvaMQConnection objects as a DSE Service configured from a tag.
 * initializeFrom must run first, because it builds the MQServicePool from the tag attributes.
 * Every other method, toString included, delegates to that pool, so calling one earlier fails on a
 * null pool. Callers borrow a connection and then either return it or remove it. terminate shuts
 * the pool down, optionally traces its usage counters, and then calls the inherited
 * terminateStats.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;

public class MQPoolService extends Service {
	protected MQServicePool mqPool = null;

	public MQPoolService() {
		super();
	}

	public MQPoolService(String aName) throws IOException {
		super(aName);
	}

	public BbvaMQConnection borrowConnection() throws Exception {
		return getMqPool().borrowConnection();
	}

	public BbvaMQConnection borrowConnection(long timeout) throws Exception {
		return getMqPool().borrowConnection(timeout);
	}

	/**
	 * Formats pool-wide statistics through the inherited writeEstadisticasGlobales, labelled with
	 * the given service name.
	 */
	public String getGlobalStats(String nombreServicio) {
		return writeEstadisticasGlobales(nombreServicio, mqPool);
	}

	public MQServicePool getMqPool() {
		return mqPool;
	}

	public String getStats(String nombreServicio) {
		return writeEstadisticas(nombreServicio, mqPool);
	}

	/**
	 * Attributes absent from the tag leave the pool settings at null or 0, and a repeated
	 * attribute name keeps its last value. A non-integer size or time becomes a critical
	 * DSEException that names the attribute and its value. The estadisticas attribute sets the
	 * inherited bStats flag.
	 */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		String nombreServicioMQ = null;
		int minSize = 0;
		int maxSize = 0;
		int maxIdleTime = 0;
		int maxUsageTime = 0;
		TagAttribute attribute = null;
		try {
			Enumeration attributes = aTag.getAttrList().elements();
			while (attributes.hasMoreElements()) {
				attribute = (TagAttribute) attributes.nextElement();
				if (attribute.getName().equals("id"))
					setName((String) attribute.getValue());
				else if (attribute.getName().equals("mqService"))
					nombreServicioMQ = (String) attribute.getValue();
				else if (attribute.getName().equals("minSize"))
					minSize = Integer.parseInt((String) attribute.getValue());
				else if (attribute.getName().equals("maxSize"))
					maxSize = Integer.parseInt((String) attribute.getValue());
				else if (attribute.getName().equals("maxIdleTime"))
					maxIdleTime = Integer.parseInt((String) attribute.getValue());
				else if (attribute.getName().equals("maxUsageTime"))
					maxUsageTime = Integer.parseInt((String) attribute.getValue());
				else if (attribute.getName().equals("estadisticas"))
					bStats = Boolean.valueOf((String) attribute.getValue());
			}
		} catch (java.lang.NumberFormatException nFE) {
			throw new DSEException(DSEException.critical, "", "Parametro numerico erroneo: " + attribute.getName() + "=" + attribute.getValue());
		}
		// Runs after the loop, so the pool is built with the final value of every attribute.
		setMqPool(new MQServicePool(nombreServicioMQ, minSize, maxSize, maxIdleTime, maxUsageTime));
		return this;
	}

	public void remove(BbvaMQConnection conexion) {
		getMqPool().remove(conexion);
	}

	public void returnConnection(BbvaMQConnection mqService) throws Exception {
		getMqPool().returnConnection(mqService);
	}

	protected void setMqPool(MQServicePool newMqPool) {
		mqPool = newMqPool;
	}

	public void terminate() throws DSEException {
		getMqPool().terminate();
		// Any failure in this block, such as an absent AplicacionColombia setting, is swallowed so
		// that terminateStats still runs. The trace is written only when that setting equals "yes"
		// in any letter case.
		try {
			if (((String) Settings.getSettings().getValueAt("AplicacionColombia")).equalsIgnoreCase("yes")) {
				Trace.trace(2, "MQPoolService.terminate()" + toString());
				long mediaTiempoEspera = 0;
				long mediaTiempoEsperaReal = 0;
				long mediaTiempoUso = 0;
				long mediaTiempoInactivo = 0;
				Trace.trace(getClass().getName(), 2, "n\u00famero total de conexiones: " + getMqPool().getSize());
				Trace.trace(getClass().getName(), 2, "n\u00famero de recursos han esperado: " + getMqPool().numLockedEsperaReal);
				Trace.trace(getClass().getName(), 2, "n\u00famero de rellenos por inferior a minSize: " + getMqPool().numRellenoPool);
				Trace.trace(getClass().getName(), 2, "n\u00famero de recursos eliminados por fin de tiempo de uso: " + getMqPool().numEliminadosTiempoUso);
				Trace.trace(getClass().getName(), 2, "n\u00famero de recursos eliminados por fin de tiempo inactivos: " + getMqPool().numEliminadosTiempoInactivo);
				Trace.trace(getClass().getName(), 2, "n\u00famero de recursos sin crear: " + getMqPool().numRecursosSinCrear);
				// Each average divides a total by its count only when the count is positive and
				// otherwise stays 0. For example, a wait total of 1000 over 3 waits gives 333 by
				// integer division, while zero waits give 0 rather than a division by zero.
				if (getMqPool().numLockedEspera > 0)
					mediaTiempoEspera = getMqPool().totalTiempoEspera / (long) getMqPool().numLockedEspera;
				Trace.trace(getClass().getName(), 2, "tiempo medio de espera: " + mediaTiempoEspera);
				if (getMqPool().numLockedEsperaReal > 0)
					mediaTiempoEsperaReal = getMqPool().totalTiempoEsperaReal / (long) getMqPool().numLockedEsperaReal;
				Trace.trace(getClass().getName(), 2, "tiempo medio de espera real: " + mediaTiempoEsperaReal);
				if (getMqPool().numLockedUso > 0)
					mediaTiempoUso = getMqPool().totalTiempoUso / (long) getMqPool().numLockedUso;
				Trace.trace(getClass().getName(), 2, "tiempo medio de uso: " + mediaTiempoUso);
				if (getMqPool().numUnlockedInactivo > 0)
					mediaTiempoInactivo = getMqPool().totalTiempoInactivo / (long) getMqPool().numUnlockedInactivo;
				Trace.trace(getClass().getName(), 2, "tiempo medio de inactividad: " + mediaTiempoInactivo);
			}
		} catch (Throwable throwable) {
		}
		terminateStats();
	}

	/**
	 * Builds a tag-like description from the pool's current settings, so it needs initializeFrom
	 * to have created the pool.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<" + getTagName());
		sb.append(" id=" + getName());
		sb.append(" mqService=" + getMqPool().getMqServiceName());
		sb.append(" minSize=" + getMqPool().getMinSize());
		sb.append(" maxSize=" + getMqPool().getMaxSize());
		sb.append(" maxIdleTime=" + getMqPool().getMaxIdleTime());
		sb.append(" maxUsageTime=" + getMqPool().getMaxUsingTime());
		sb.append(" >");
		return sb.toString();
	}
}
