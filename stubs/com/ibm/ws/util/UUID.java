// Stand-in for IBM WebSphere's com.ibm.ws.util.UUID (not served): a random UUID through java.util.UUID.
package com.ibm.ws.util;

public class UUID {

	private final java.util.UUID uuid = java.util.UUID.randomUUID();

	// Dashed text form; callers strip the dashes themselves.
	public String toString() {
		return uuid.toString();
	}
}
