// Stand-in for IBM WSBCC com.ibm.dse.base.DSEInvalidArgumentException (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

public class DSEInvalidArgumentException extends DSEException {
	public DSEInvalidArgumentException(String severity, String code, String message) {
		super(severity, code, message);
	}
}
