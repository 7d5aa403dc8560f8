/*
 * Pools TCPService instances on top of ObjectPool. create builds each one from the service
 * definition named at construction, through Service.readObject. borrowConnection and
 * returnConnection are typed wrappers over checkOut and checkIn. validate accepts every object.
 * expire terminates the service and drops any exception it throws.
 */
package com.meltenix.ii.sf.comunicaciones;

import com.ibm.dse.base.Service;

public class TCPServicePool extends ObjectPool {
private String tcpServiceName = null;

protected TCPServicePool() {
}

public TCPServicePool(String tcpService, int minSize, int maxSize, int maxIdleTime, int maxUsageTime) {
	super(minSize, maxSize, maxIdleTime, maxUsageTime);
	setTcpServiceName(tcpService);
}

public TCPService borrowConnection() throws Exception {
	return (TCPService) super.checkOut();
}

public TCPService borrowConnection(long timeout) throws Exception {
	return (TCPService) super.checkOut(timeout);
}

protected Object create() throws Exception {
	return (TCPService) Service.readObject(getTcpServiceName());
}

protected void expire(Object obj) {
	TCPService tcpService = (TCPService) obj;
	try {
		tcpService.terminate();
	} catch (Exception e) {
	}
}

public String getTcpServiceName() {
	return tcpServiceName;
}

public void returnConnection(TCPService tcpService) throws Exception {
	super.checkIn(tcpService);
}

protected void setTcpServiceName(String newTcpService) {
	tcpServiceName = newTcpService;
}

protected boolean validate(Object obj) {
	return true;
}
}
