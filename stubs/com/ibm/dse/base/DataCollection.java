// Stand-in for IBM WSBCC com.ibm.dse.base.DataCollection (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

/**
 * A data element holding other data elements. Paths: segments separated by '.', a name selects
 * a KeyedCollection child, a number an IndexedCollection row; a "*" segment finds the next
 * segment's name anywhere below (breadth first), e.g. "*.IdTx".
 */
public abstract class DataCollection extends DataElement {

	/** The children, in order. */
	public abstract Enumeration getEnumeration();

	/** The direct child for one path segment, or null. */
	protected abstract DataElement child(String aSegment);

	public abstract int size();

	/** The element at aPath, or null when the path does not resolve. */
	DataElement resolve(String aPath) {
		if (aPath == null)
			return null;
		DataElement current = this;
		String[] segs = aPath.split("\\.", -1);
		for (int i = 0; i < segs.length; i++) {
			if (!(current instanceof DataCollection))
				return null;
			if (segs[i].equals("*")) {
				if (++i >= segs.length)
					return null;
				current = ((DataCollection) current).findBelow(segs[i]);
			} else {
				current = ((DataCollection) current).child(segs[i]);
			}
			if (current == null)
				return null;
		}
		return current;
	}

	/** First element named aName below this collection, breadth first. */
	DataElement findBelow(String aName) {
		java.util.LinkedList queue = new java.util.LinkedList();
		queue.add(this);
		while (!queue.isEmpty()) {
			DataCollection c = (DataCollection) queue.removeFirst();
			for (Enumeration e = c.getEnumeration(); e.hasMoreElements();) {
				DataElement d = (DataElement) e.nextElement();
				if (d == null)
					continue;
				if (aName.equals(d.getName()))
					return d;
				if (d instanceof DataCollection)
					queue.add(d);
			}
		}
		return null;
	}

	public DataElement getElementAt(String aPath) throws DSEObjectNotFoundException {
		DataElement d = resolve(aPath);
		if (d == null)
			throw new DSEObjectNotFoundException(DSEException.harmless, aPath,
					"Element " + aPath + " not found in " + getName());
		return d;
	}

	/** Value of the field at aPath. */
	public Object getValueAt(String aPath) throws DSEObjectNotFoundException {
		return getElementAt(aPath).getValue();
	}

	/** Sets the value of the field at aPath; a collection there can't take a value. */
	public void setValueAt(String aPath, Object aValue) throws DSEObjectNotFoundException, DSEInvalidArgumentException {
		DataElement d = getElementAt(aPath);
		if (d instanceof DataCollection)
			throw new DSEInvalidArgumentException(DSEException.harmless, aPath,
					"Element " + aPath + " of " + getName() + " is a collection, it has no value");
		d.setValue(aValue);
	}

	public Vector nestedElements(java.util.Hashtable aTable) {
		Vector v = new Vector();
		addNested(v, aTable, "");
		return v;
	}

	private void addNested(Vector v, java.util.Hashtable aTable, String prefix) {
		int i = 0;
		for (Enumeration e = getEnumeration(); e.hasMoreElements(); i++) {
			DataElement d = (DataElement) e.nextElement();
			if (d == null)
				continue;
			String key = prefix + (this instanceof IndexedCollection ? String.valueOf(i) : d.getName());
			v.addElement(d);
			if (aTable != null && key != null)
				aTable.put(key, d);
			if (d instanceof DataCollection)
				((DataCollection) d).addNested(v, aTable, key + ".");
		}
	}

	public Vector toStrings() {
		Vector v = new Vector();
		v.addElement(tagStart() + ">");
		for (Enumeration e = getEnumeration(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof Externalizable)
				v.addElement(((Externalizable) o).toStrings());
		}
		v.addElement("</" + getTagName() + ">");
		v.tabulate();
		return v;
	}

	/** Builds a child element from a sub-tag of this collection's definition. */
	protected DataElement childFrom(Tag aSubTag) throws IOException {
		return (DataElement) externalizer().convertTagToObject(aSubTag);
	}

	/** name, description, child count, then each child with its class. */
	public void writeObjectSerializable(ObjectOutputStream s) throws IOException {
		super.writeObjectSerializable(s);
		s.writeInt(size());
		for (Enumeration e = getEnumeration(); e.hasMoreElements();)
			writeElement(s, (BTFSerializable) e.nextElement());
	}

	public void readObjectSerializable(ObjectInputStream s) throws IOException {
		super.readObjectSerializable(s);
		int n = s.readInt();
		for (int i = 0; i < n; i++)
			addElement((DataElement) readElement(s));
	}

	public abstract void addElement(DataElement aElement);
}
