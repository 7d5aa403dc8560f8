// Stand-in for IBM WSBCC com.ibm.dse.base.Vector (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;
import java.util.Collection;

/**
 * java.util.Vector with the helpers the externalization code uses on vectors of tag lines
 * (see Externalizable.toStrings): nested vectors are flattened and indented by tabulate().
 */
public class Vector extends java.util.Vector {

	public Vector() {
		super();
	}

	public Vector(int initialCapacity) {
		super(initialCapacity);
	}

	public Vector(Collection c) {
		super(c);
	}

	/**
	 * Flattens, in place, every element that is itself a vector of lines into its lines, each
	 * indented one tab; returns this vector.
	 */
	public synchronized Vector tabulate() {
		java.util.Vector flat = new java.util.Vector();
		for (int i = 0; i < size(); i++) {
			Object o = elementAt(i);
			if (o instanceof java.util.Vector)
				addIndented(flat, (java.util.Vector) o, "\t");
			else
				flat.addElement(o);
		}
		removeAllElements();
		addAll(flat);
		return this;
	}

	private static void addIndented(java.util.Vector into, java.util.Vector lines, String indent) {
		for (int i = 0; i < lines.size(); i++) {
			Object o = lines.elementAt(i);
			if (o instanceof java.util.Vector)
				addIndented(into, (java.util.Vector) o, indent + "\t");
			else
				into.addElement(indent + o);
		}
	}

	/**
	 * The lines of this vector (flattened) joined by line separators.
	 */
	public synchronized String toOneString() {
		java.util.Vector lines = new java.util.Vector();
		addIndented(lines, this, "");
		StringBuffer sb = new StringBuffer();
		String sep = System.getProperty("line.separator");
		for (int i = 0; i < lines.size(); i++)
			sb.append(lines.elementAt(i)).append(sep);
		return sb.toString();
	}

	/**
	 * Parses the tag lines of this vector into Tags.
	 */
	public Vector toTags() throws IOException {
		return TagInputStream.parseTags(toOneString(), "toTags");
	}
}
