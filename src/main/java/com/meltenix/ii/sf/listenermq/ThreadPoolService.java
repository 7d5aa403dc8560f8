/*
 * DSE service that builds a ThreadPool from its configuration tag and exposes borrowing and
 * returning of slots. initializeFrom must run first, because until then the pool is null and
 * borrowConnection, returnConnection and toString all dereference it. Statistics requests pass the
 * same pool to the inherited writers.
 */
package com.meltenix.ii.sf.listenermq;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;

import java.io.IOException;
import java.util.Enumeration;

public class ThreadPoolService extends Service {

	protected ThreadPool threadPool = null;

	public ThreadPoolService() {
		super();
	}

	public ThreadPoolService(String aName) throws java.io.IOException {

		super(aName);

	}


	public Object borrowConnection() throws Exception {

		return getThreadPool().borrowConnection();

	}

	public Object borrowConnection(long timeOut) throws Exception {

		return getThreadPool().borrowConnection(timeOut);
	}


	public String getGlobalStats(String anId)

	{

		return writeEstadisticasGlobales(anId, threadPool);

	}

	public String getStats(String anId)

	{

		return writeEstadisticas(anId, threadPool);

	}


	protected ThreadPool getThreadPool()

	{

		return threadPool;

	}

	/**
	 * Attributes are matched by exact name and unknown ones are ignored; a size or time attribute
	 * that is absent stays 0.
	 */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		String nombreServicioHTTP = null;
		int minSize = 0;
		int maxSize = 0;
		int maxIdleTime = 0;
		int maxUsageTime = 0;
		Enumeration attributes;
		TagAttribute attribute = null;
		try {
			for (attributes = aTag.getAttrList().elements(); attributes.hasMoreElements();) {
				attribute = (TagAttribute) attributes.nextElement();
				if (attribute.getName().equals("id")) {
					setName((String) attribute.getValue());
				} else if (attribute.getName().equals("minSize")) {
					minSize = Integer.parseInt((String) attribute.getValue());
				} else if (attribute.getName().equals("maxSize")) {
					maxSize = Integer.parseInt((String) attribute.getValue());
				} else if (attribute.getName().equals("maxIdleTime")) {
					maxIdleTime = Integer.parseInt((String) attribute.getValue());
				} else if (attribute.getName().equals("maxUsageTime")) {
					maxUsageTime = Integer.parseInt((String) attribute.getValue());
				} else if (attribute.getName().equals("estadisticas")) {
					// Sets the inherited statistics flag from the text value; anything other than
					// "true", ignoring case, gives false.
					bStats = Boolean.valueOf((String) attribute.getValue());
				}

			}

		} catch (NumberFormatException nFE) {

			throw new DSEException(DSEException.critical, "", getClass().getName() + "(initizlizeFrom):: Parametro numerico erroneo: " + attribute.getName() + "=" + attribute.getValue());

		}

		// The pool is built once, after all attributes are read, so attribute order does not
		// matter.
		setThreadPool(new ThreadPool(minSize, maxSize, maxIdleTime, maxUsageTime));

		return this;

	}

	public void returnConnection(Object conn) throws Exception

	{

		getThreadPool().returnConnection(conn);

	}

	protected void setThreadPool(ThreadPool newThreadPool) {
		threadPool = newThreadPool;
	}

	public void terminate() throws DSEException {
		super.terminate();
		// Statistics are stopped after the base service has terminated.
		terminateStats();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("<" + this.getTagName());
		sb.append(" id=" + getName());
		// Prints the service name again, the same value as id.
		sb.append(" threadService=" + this.getName());
		sb.append(" minSize=" + this.getThreadPool().getMinSize());
		sb.append(" maxSize=" + this.getThreadPool().getMaxSize());
		sb.append(" maxIdleTime=" + this.getThreadPool().getMaxIdleTime());
		sb.append(" maxUsageTime=" + this.getThreadPool().getMaxUsingTime());
		sb.append(" >");
		return sb.toString();
	}
}
