// Stand-in for IBM WSBCC com.ibm.dse.base.Hashtable (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.util.Iterator;
import java.util.Map;

/**
 * java.util.Hashtable with a reverse lookup and a clearing method.
 */
public class Hashtable extends java.util.Hashtable {

	public Hashtable() {
		super();
	}

	public Hashtable(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Returns the first key whose value equals aValue, or null.
	 */
	public synchronized Object keyAtValue(Object aValue) {
		for (Iterator it = entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() != null && entry.getValue().equals(aValue))
				return entry.getKey();
		}
		return null;
	}

	public synchronized void removeAll() {
		clear();
	}
}
