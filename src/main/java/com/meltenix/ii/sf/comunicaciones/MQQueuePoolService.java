/*
 * Exposes a pool of BbvaMQQueue objects as a DSE Service configured from a tag. initializeFrom
 * builds the MQQueueServicePool. It must run before borrowing, returning, removing, terminate or
 * toString, because each of these delegates to that pool and would otherwise hit a null reference.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;

import java.io.IOException;
import java.util.Enumeration;

public class MQQueuePoolService extends Service {
	protected MQQueueServicePool mqPool = null;

	public MQQueuePoolService() {
		super();
	}

	public MQQueuePoolService(String aName) throws IOException {
		super(aName);
	}

	public BbvaMQQueue borrowConnection() throws Exception {
		return getMqPool().borrowConnection();
	}

	public BbvaMQQueue borrowConnection(long timeout) throws Exception {
		return getMqPool().borrowConnection(timeout);
	}

	public MQQueueServicePool getMqPool() {
		return mqPool;
	}

	/**
	 * Reads id, mqService, minSize, maxSize, maxIdleTime and maxUsageTime and ignores any other
	 * attribute. Absent attributes leave null or 0, and the last of repeated names wins. A
	 * non-integer value becomes a critical DSEException carrying the attribute name and value. The
	 * pool is built only once the loop has finished.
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
			}
		} catch (java.lang.NumberFormatException nFE) {
			throw new DSEException(DSEException.critical, "", "Parametro numerico erroneo: " + attribute.getName() + "=" + attribute.getValue());
		}
		setMqPool(new MQQueueServicePool(nombreServicioMQ, minSize, maxSize, maxIdleTime, maxUsageTime));
		return this;
	}

	public void remove(BbvaMQQueue conexion) {
		getMqPool().remove(conexion);
	}

	public void returnConnection(BbvaMQQueue mqService) throws Exception {
		getMqPool().returnConnection(mqService);
	}

	protected void setMqPool(MQQueueServicePool newMqPool) {
		mqPool = newMqPool;
	}

	/**
	 * Only shuts the pool down; unlike the connection pool service, no usage counters are traced
	 * and no statistics are ended.
	 */
	public void terminate() throws DSEException {
		getMqPool().terminate();
	}

	/**
	 * Describes the configuration from the pool's current settings and fails if initializeFrom has
	 * not yet built the pool.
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
