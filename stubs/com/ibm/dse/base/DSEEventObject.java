// Stand-in for IBM WSBCC com.ibm.dse.base.DSEEventObject (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.util.EventObject;

/**
 * An event fired by a Service to its handlers: its name, the service (source) and its
 * parameters (e.g. "message" for the data-received event of MQConnection).
 */
public class DSEEventObject extends EventObject {
	private String name;
	private java.util.Hashtable parameters;

	public DSEEventObject(String aName, Object aSource, java.util.Hashtable aParameters) {
		super(aSource);
		name = aName;
		parameters = aParameters == null ? new java.util.Hashtable() : aParameters;
	}

	public String getName() {
		return name;
	}

	/** Name of the service that fired the event. */
	public String getSourceName() {
		return getSource() instanceof Service ? ((Service) getSource()).getName() : String.valueOf(getSource());
	}

	public java.util.Hashtable getParameters() {
		return parameters;
	}
}
