// Stand-in for IBM WSBCC com.ibm.dse.services.comms.DSECCException (the real framework can't be had): written from the project's callers.
package com.ibm.dse.services.comms;

import com.ibm.dse.base.DSEException;

/**
 * Exception of the client/server communication services.
 */
public class DSECCException extends DSEException {
	public DSECCException(String severity, String code, String message) {
		super(severity, code, message);
	}
}
