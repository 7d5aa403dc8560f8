// Stand-in for IBM WSBCC com.ibm.dse.base.DataExternalizer (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;

/**
 * Externalizer of data definitions (see Externalizer). After initializeCache every definition is
 * built once and readObject returns deep copies of it.
 */
public class DataExternalizer extends Externalizer {
	private Hashtable cache;

	public DataExternalizer(String kind, String table) {
		super(kind, table);
	}

	/** Builds every data definition once; readObject then hands out copies. */
	public synchronized void initializeCache() throws IOException {
		cache = convertAllTags();
	}

	public Object readObject(String anId) throws IOException {
		Hashtable c = cache;
		Object prototype = c == null || anId == null ? null : c.get(anId);
		if (prototype != null)
			return ((DataElement) prototype).clone();
		return super.readObject(anId);
	}

	public synchronized void reset() {
		super.reset();
		cache = null;
	}

	public synchronized void load() throws IOException {
		super.load();
		cache = null;
	}
}
