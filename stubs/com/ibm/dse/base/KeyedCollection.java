// Stand-in for IBM WSBCC com.ibm.dse.base.KeyedCollection (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Data elements by name, in insertion order. Definition tag (default name "kColl"): attributes
 * "id", "description", "dynamic" (true: setValueAt creates missing fields); sub-tags are the
 * children (fields, kColls, iColls).
 */
public class KeyedCollection extends DataCollection {
	private Hashtable elements = new OrderedHashtable();
	private boolean dynamic;

	public KeyedCollection() {
	}

	public Enumeration getEnumeration() {
		return elements.elements();
	}

	/** Name to element table (live, insertion ordered). */
	public Hashtable getElements() {
		return elements;
	}

	/** The value of a kColl is its name to element table (getElements). */
	public Object getValue() {
		return elements;
	}

	protected DataElement child(String aSegment) {
		return (DataElement) elements.get(aSegment);
	}

	public int size() {
		return elements.size();
	}

	public void addElement(DataElement aElement) {
		elements.put(aElement.getName(), aElement);
	}

	public DataElement getElementAt(int anIndex) throws DSEObjectNotFoundException {
		if (anIndex < 0 || anIndex >= elements.size())
			throw new DSEObjectNotFoundException(DSEException.harmless, String.valueOf(anIndex),
					"No element " + anIndex + " in " + getName() + " (size " + elements.size() + ")");
		Enumeration e = elements.elements();
		for (int i = 0; i < anIndex; i++)
			e.nextElement();
		return (DataElement) e.nextElement();
	}

	/** Sets the field at aPath; when dynamic, a missing field of this collection is created. */
	public void setValueAt(String aPath, Object aValue) throws DSEObjectNotFoundException, DSEInvalidArgumentException {
		if (dynamic && resolve(aPath) == null) {
			KeyedCollection owner = this;
			int dot = aPath.lastIndexOf('.');
			if (dot > 0) {
				DataElement d = resolve(aPath.substring(0, dot));
				if (!(d instanceof KeyedCollection))
					throw new DSEObjectNotFoundException(DSEException.harmless, aPath,
							"Element " + aPath.substring(0, dot) + " not found in " + getName());
				owner = (KeyedCollection) d;
			}
			DataField f = new DataField();
			f.setName(aPath.substring(dot + 1));
			owner.addElement(f);
		}
		super.setValueAt(aPath, aValue);
	}

	public DataElement removeElementAt(String aName) throws DSEObjectNotFoundException {
		DataElement d = (DataElement) elements.remove(aName);
		if (d == null)
			throw new DSEObjectNotFoundException(DSEException.harmless, aName,
					"Element " + aName + " not found in " + getName());
		return d;
	}

	public void removeAll() {
		elements.clear();
	}

	/** "true" makes setValueAt create missing fields. */
	public void setDynamic(String aValue) {
		dynamic = "true".equalsIgnoreCase(aValue) || "yes".equalsIgnoreCase(aValue);
	}

	public Object clone() {
		KeyedCollection copy = (KeyedCollection) super.clone();
		copy.elements = new OrderedHashtable();
		for (Enumeration e = elements.elements(); e.hasMoreElements();)
			copy.addElement((DataElement) ((DataElement) e.nextElement()).clone());
		return copy;
	}

	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		super.initializeFrom(aTag);
		String d = aTag.getAttrValue("dynamic");
		if (d != null)
			setDynamic(d);
		for (int i = 0; i < aTag.getSubTags().size(); i++) {
			Tag sub = (Tag) aTag.getSubTags().elementAt(i);
			if (sub.isEndTag())
				continue;
			addElement(childFrom(sub));
		}
		return this;
	}
}
