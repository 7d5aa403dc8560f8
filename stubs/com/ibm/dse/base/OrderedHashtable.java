// Stand-in helper for IBM WSBCC com.ibm.dse.base (the real framework can't be had): insertion-ordered table used by KeyedCollection.
package com.ibm.dse.base;

import java.util.Collections;
import java.util.Enumeration;

/**
 * A dse Hashtable whose keys() and elements() follow insertion order.
 */
class OrderedHashtable extends Hashtable {
	private java.util.ArrayList order = new java.util.ArrayList();

	public synchronized Object put(Object key, Object value) {
		Object old = super.put(key, value);
		if (old == null)
			order.add(key);
		return old;
	}

	public synchronized Object remove(Object key) {
		Object old = super.remove(key);
		if (old != null)
			order.remove(key);
		return old;
	}

	public synchronized void clear() {
		super.clear();
		if (order != null)
			order.clear();
	}

	public synchronized Enumeration keys() {
		return Collections.enumeration(new java.util.ArrayList(order));
	}

	public synchronized Enumeration elements() {
		java.util.ArrayList values = new java.util.ArrayList(order.size());
		for (int i = 0; i < order.size(); i++)
			values.add(get(order.get(i)));
		return Collections.enumeration(values);
	}

	public synchronized Object clone() {
		OrderedHashtable copy = new OrderedHashtable();
		for (int i = 0; i < order.size(); i++)
			copy.put(order.get(i), get(order.get(i)));
		return copy;
	}
}
