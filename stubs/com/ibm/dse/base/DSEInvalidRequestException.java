// Stand-in for IBM WSBCC com.ibm.dse.base.DSEInvalidRequestException (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

public class DSEInvalidRequestException extends DSEException {
	public DSEInvalidRequestException(String severity, String code, String message) {
		super(severity, code, message);
	}
}
