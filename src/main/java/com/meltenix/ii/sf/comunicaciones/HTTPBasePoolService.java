/*
 * Builds an HTTPServicePool from the service tag, then lends and takes back HTTPBaseService
 * instances through it. initializeFrom must run before borrowConnection, returnConnection,
 * terminate or toString, because they all work on the pool it creates. The stats methods hand the
 * pool and the caller's credential to writeEstadisticas and writeEstadisticasGlobales.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.TagAttribute;

import java.util.Enumeration;

/**
 * Service that owns one HTTPServicePool, built from its tag attributes, and lends pooled
 * HTTPBaseService connections to callers (the HTTP counterpart of TCPPoolService).
 * Attributes: id, httpService (name of the HTTP service definition), minSize, maxSize,
 * maxIdleTime, maxUsageTime (seconds) and estadisticas.
 */
public class HTTPBasePoolService extends com.ibm.dse.base.Service {
protected HTTPServicePool httpPool = null;

public HTTPBasePoolService() {
}

public HTTPBasePoolService(String aName) throws java.io.IOException {
	super(aName);
}

public HTTPBaseService borrowConnection() throws Exception {
	return getHttpPool().borrowConnection();
}

public HTTPBaseService borrowConnection(long timeout) throws Exception {
	return getHttpPool().borrowConnection(timeout);
}

/**
 * Reads the httpPool field directly instead of calling getHttpPool, so a subclass that overrides
 * getHttpPool does not change what gets reported here; the same holds for getStats.
 */
public java.lang.String getGlobalStats(java.lang.String credencial){
	return writeEstadisticasGlobales(credencial, httpPool);
}

public java.lang.String getStats(java.lang.String credencial){
	return writeEstadisticas(credencial, httpPool);
}

protected HTTPServicePool getHttpPool() {
	return httpPool;
}

public java.lang.Object initializeFrom(com.ibm.dse.base.Tag aTag) throws java.io.IOException, com.ibm.dse.base.DSEException {

	// Any attribute missing from the tag keeps its default here (null or 0) and reaches the pool
	// unchanged.
	String nombreServicioHTTP = null;
	int minSize = 0;
	int maxSize = 0;
	int maxIdleTime = 0;
	int maxUsageTime = 0;
	// Declared outside the loop so the catch block can name the attribute that failed to parse.
	TagAttribute attribute = null;

	try{
		Enumeration attributes = aTag.getAttrList().elements();
		while (attributes.hasMoreElements()) {
			attribute = (TagAttribute)attributes.nextElement();
			// Names are matched case-sensitively, so an attribute written as "MinSize" is silently
			// ignored.
			if (attribute.getName().equals("id")) {
				setName((String)attribute.getValue());
			} else if (attribute.getName().equals("httpService")) {
				nombreServicioHTTP = (String)attribute.getValue();
			} else if (attribute.getName().equals("minSize")) {
				minSize = Integer.parseInt((String)attribute.getValue());
			} else if (attribute.getName().equals("maxSize")) {
				maxSize = Integer.parseInt((String)attribute.getValue());
			} else if (attribute.getName().equals("maxIdleTime")) {
				maxIdleTime = Integer.parseInt((String)attribute.getValue());
			} else if (attribute.getName().equals("maxUsageTime")) {
				maxUsageTime = Integer.parseInt((String)attribute.getValue());
			} else if (attribute.getName().equals("estadisticas")) {
				// Boolean.valueOf yields true only for "true" in any letter case; any other text,
				// such as "yes", turns statistics off.
				bStats = Boolean.valueOf((String)attribute.getValue());
			}
		}
	}catch(NumberFormatException nFE){
		// For minSize="diez" the message ends "minSize=diez". Attributes read before the failure,
		// such as id, stay set.
		throw new com.ibm.dse.base.DSEException(DSEException.critical,"",this.getClass().getName() + "(initializeFrom):: Parametro numerico erroneo: "+attribute.getName()+"="+attribute.getValue());
	}

	// The pool is built only after the whole loop, so the order of attributes in the tag does not
	// matter.
	setHttpPool(new HTTPServicePool(nombreServicioHTTP,minSize,maxSize,maxIdleTime,maxUsageTime));

	return this;
}

public void returnConnection(HTTPBaseService httpBaseService) throws Exception {
	getHttpPool().returnConnection(httpBaseService);
}

protected void setHttpPool(HTTPServicePool newHttpPool) {
	httpPool = newHttpPool;
}

public void terminate() throws DSEException {

	// The pool is terminated before the statistics are.
	getHttpPool().terminate();

	terminateStats();
}

public String toString(){
	StringBuffer sb = new StringBuffer();
	sb.append("<"+getTagName());
	sb.append(" id="+getName());
	sb.append(" httpService="+getHttpPool().getHttpServiceName());
	sb.append(" minSize="+getHttpPool().getMinSize());
	sb.append(" maxSize="+getHttpPool().getMaxSize());
	sb.append(" maxIdleTime="+getHttpPool().getMaxIdleTime());
	sb.append(" maxUsageTime="+getHttpPool().getMaxUsingTime());
	sb.append(" >");
	return sb.toString();
}
}
