// Stand-in for IBM WSBCC com.ibm.dse.services.comms.CommonCommunicationsService (the real framework can't be had): written from the project's callers.
package com.ibm.dse.services.comms;

/**
 * A communications service: the names of the events it fires to its handlers.
 */
public interface CommonCommunicationsService {
	String getCcDataReceivedEventName();

	String getCcErrorReceivedEventName();

	String getCcOpenedEventName();

	String getCcClosedEventName();
}
