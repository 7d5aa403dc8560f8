// Stand-in for IBM WebSphere's com.ibm.ejs.util.Uuid (not served): a random UUID through java.util.UUID.
package com.ibm.ejs.util;

public class Uuid {

	private final java.util.UUID uuid = java.util.UUID.randomUUID();

	public String toString() {
		return uuid.toString();
	}
}
