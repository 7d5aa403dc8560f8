// Stand-in for IBM WSBCC com.ibm.dse.base.DSEException (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

/**
 * Checked exception of the framework, carrying a severity (critical/harmless), a code and a message.
 */
public class DSEException extends Exception {
	public static final String critical = "critical";
	public static final String harmless = "harmless";

	private String severity;
	private String code;

	public DSEException(String severity, String code, String message) {
		super(message);
		this.severity = severity;
		this.code = code;
	}

	public String getSeverity() {
		return severity;
	}

	public String getCode() {
		return code;
	}

	public String toString() {
		return getClass().getName() + " [" + severity + "," + code + "]: " + getMessage();
	}
}
