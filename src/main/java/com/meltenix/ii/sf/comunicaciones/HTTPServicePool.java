package com.meltenix.ii.sf.comunicaciones;

import com.ibm.dse.base.Service;

/**
 * ObjectPool of HTTPBaseService instances, each read from the service definition named httpServiceName.
 */
public class HTTPServicePool extends ObjectPool {
private String httpServiceName = null;

public HTTPServicePool(String httpService, int minSize, int maxSize, int maxIdleTime, int maxUsageTime) {
	super(minSize, maxSize, maxIdleTime, maxUsageTime);
	setHttpServiceName(httpService);
}

public HTTPBaseService borrowConnection() throws Exception {
	// checkOut hands out objects made by create(), so the cast holds.
	return (HTTPBaseService) super.checkOut();
}

public HTTPBaseService borrowConnection(long timeout) throws Exception {
	return (HTTPBaseService) super.checkOut(timeout);
}

/**
 * Each call reads a new HTTPBaseService instance from the definition with that name.
 */
protected Object create() throws Exception {
	// If the named definition is not an HTTPBaseService, the cast throws ClassCastException.
	return (HTTPBaseService) Service.readObject(getHttpServiceName());
}

/**
 * Errors while closing an expired connection are ignored so expiry always completes.
 */
protected void expire(Object obj) {
	HTTPBaseService httpService = (HTTPBaseService) obj;
	try {
		// Ends the service itself, not only a connection; the instance is not reused after this.
		httpService.terminate();
	} catch (Exception e) {
	}
}

public String getHttpServiceName() {
	return httpServiceName;
}

public void returnConnection(HTTPBaseService httpService) throws Exception {
	super.checkIn(httpService);
}

protected void setHttpServiceName(String newHttpService) {
	httpServiceName = newHttpService;
}

/**
 * Every returned connection is reusable: each send opens its own HTTP connection.
 */
protected boolean validate(Object obj) {
	return true;
}
}
