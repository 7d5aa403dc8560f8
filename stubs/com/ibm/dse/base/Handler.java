// Stand-in for IBM WSBCC com.ibm.dse.base.Handler (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

/**
 * Receiver of the events a Service fires (Service.addHandler). dispatchEvent answers the handler
 * that took the event, or null; the handleEvent / stopHandlingEvent methods let the handler
 * register itself for the events of a notifier (service) found in a context.
 */
public interface Handler {
	Handler dispatchEvent(DSEEventObject anEvent);

	void handleEvent(String anEventName, String aNotifierName, Context aContext) throws DSEInvalidArgumentException;

	void handleEvent(String anEventName, String aNotifierName, Context aContext, String aTID)
			throws DSEInvalidArgumentException;

	void stopHandlingEvent(String anEventName, String aNotifierName, Context aContext)
			throws DSEHandlerNotFoundException, DSEInvalidArgumentException;

	void stopHandlingEvent(String anEventName, String aNotifierName, Context aContext, String aTID)
			throws DSEHandlerNotFoundException, DSEInvalidArgumentException;
}
