// Stand-in for IBM WSBCC com.ibm.dse.base.DSEObjectNotFoundException (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

public class DSEObjectNotFoundException extends DSEException {
	public DSEObjectNotFoundException(String severity, String code, String message) {
		super(severity, code, message);
	}
}
