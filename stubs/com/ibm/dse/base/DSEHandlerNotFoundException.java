// Stand-in for IBM WSBCC com.ibm.dse.base.DSEHandlerNotFoundException (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

public class DSEHandlerNotFoundException extends DSEException {
	public DSEHandlerNotFoundException(String severity, String code, String message) {
		super(severity, code, message);
	}
}
