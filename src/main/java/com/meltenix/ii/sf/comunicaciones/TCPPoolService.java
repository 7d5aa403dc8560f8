/*
 * Wraps a pool of TCPService connections as a configurable service, with settings read from a
 * tag's attributes. initializeFrom must run first, because the pool is only created there.
 * borrowConnection, returnConnection, terminate and toString dereference the pool and fail with a
 * null pointer before that. Borrowing and returning are passed straight to TCPServicePool. The
 * stats methods hand the credential and the pool to reporting helpers.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.TagAttribute;

import java.util.Enumeration;

public class TCPPoolService extends com.ibm.dse.base.Service {
protected TCPServicePool tcpPool = null;

public TCPPoolService() {
}

public TCPPoolService(String aName) throws java.io.IOException {
	super(aName);
}

public TCPService borrowConnection() throws Exception {
	return getTcpPool().borrowConnection();
}

public TCPService borrowConnection(long timeout) throws Exception {
	return getTcpPool().borrowConnection(timeout);
}
public java.lang.String getGlobalStats(java.lang.String credencial){
	return writeEstadisticasGlobales(credencial, tcpPool);
}
public java.lang.String getStats(java.lang.String credencial){
	return writeEstadisticas(credencial, tcpPool);
}

protected com.meltenix.ii.sf.comunicaciones.TCPServicePool getTcpPool() {
	return tcpPool;
}
/**
 * Reads each attribute once in list order and ignores unknown names. Sizes and times left out of
 * the tag stay 0, and tcpService stays null. The pool is built from these values only after the
 * whole list has been read.
 */
public java.lang.Object initializeFrom(com.ibm.dse.base.Tag aTag) throws java.io.IOException, com.ibm.dse.base.DSEException {
	
	String nombreServicioTCP = null;
	int minSize = 0;
	int maxSize = 0;
	int maxIdleTime = 0;
	int maxUsageTime = 0;
	TagAttribute attribute = null;
	
	// The catch can name the failing attribute because attribute is assigned before its value is
	// parsed. For example, minSize="abc" gives a critical DSEException whose message ends in
	// "minSize=abc".
	try{
				Enumeration attributes = aTag.getAttrList().elements();
				while (attributes.hasMoreElements()) {
					attribute = (TagAttribute)attributes.nextElement();
					if (attribute.getName().equals("id")) {
						setName((String)attribute.getValue());
					} else if (attribute.getName().equals("tcpService")) {
						nombreServicioTCP = (String)attribute.getValue();
					} else if (attribute.getName().equals("minSize")) {
						minSize = Integer.parseInt((String)attribute.getValue());
					} else if (attribute.getName().equals("maxSize")) {				
						maxSize = Integer.parseInt((String)attribute.getValue());
					} else if (attribute.getName().equals("maxIdleTime")) {
						maxIdleTime = Integer.parseInt((String)attribute.getValue());
					} else if (attribute.getName().equals("maxUsageTime")) {
						maxUsageTime = Integer.parseInt((String)attribute.getValue());
					} else if (attribute.getName().equals("estadisticas")) {
						// Boolean.valueOf yields true only for "true" in any letter case; any
						// other text gives false.
						bStats = Boolean.valueOf((String)attribute.getValue());
					}
				}
			
	}catch(NumberFormatException nFE){		
		throw new com.ibm.dse.base.DSEException(DSEException.critical,"",this.getClass().getName() + "(initizlizeFrom):: Parametro numerico erroneo: "+attribute.getName()+"="+attribute.getValue());
	}	
		
	setTcpPool(new TCPServicePool(nombreServicioTCP,minSize,maxSize,maxIdleTime,maxUsageTime));
	
	return this;
}

public void returnConnection(TCPService tcpBaseService) throws Exception {
	getTcpPool().returnConnection(tcpBaseService);
}

protected void setTcpPool(TCPServicePool newTcpPool) {
	tcpPool = newTcpPool;
}

public void terminate() throws DSEException {

	// The pool is terminated before the stats are shut down.
	getTcpPool().terminate();
	
	terminateStats();
}

public String toString(){
	StringBuffer sb = new StringBuffer();
	// Rebuilds the configuration as a tag-like string from the pool's current settings, so it
	// needs the pool set by initializeFrom.
	sb.append("<"+getTagName());
	sb.append(" id="+getName());
	sb.append(" tcpService="+getTcpPool().getTcpServiceName());
	sb.append(" minSize="+getTcpPool().getMinSize());
	sb.append(" maxSize="+getTcpPool().getMaxSize());
	sb.append(" maxIdleTime="+getTcpPool().getMaxIdleTime());
	sb.append(" maxUsageTime="+getTcpPool().getMaxUsingTime());
	sb.append(" >");
	return sb.toString();
}
}
