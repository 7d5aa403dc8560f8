// Stand-in for IBM WSBCC com.ibm.dse.base.DSEInvalidClassException (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

public class DSEInvalidClassException extends DSEException {
	public DSEInvalidClassException(String severity, String code, String message) {
		super(severity, code, message);
	}
}
