// Stand-in for IBM WSBCC com.ibm.dse.base.IndexedCollection (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Ordered rows of data elements. Definition tag (default name "iColl"): attributes "id",
 * "description", "size" (rows created at start, default 0); the first sub-tag defines the row
 * template (getDataElement), which new rows are copied from.
 */
public class IndexedCollection extends DataCollection {
	private Vector elements = new Vector();
	private DataElement dataElement;
	private Tag elementSubTag;

	public IndexedCollection() {
	}

	public Enumeration getEnumeration() {
		return elements.elements();
	}

	/** The rows (live). */
	public Vector getElements() {
		return elements;
	}

	/** The value of an iColl is its rows (getElements). */
	public Object getValue() {
		return elements;
	}

	public void setElements(java.util.Vector aVector) {
		elements = aVector instanceof Vector ? (Vector) aVector : new Vector(aVector);
	}

	protected DataElement child(String aSegment) {
		try {
			int i = Integer.parseInt(aSegment);
			return i >= 0 && i < elements.size() ? (DataElement) elements.elementAt(i) : null;
		} catch (NumberFormatException e) {
			for (int i = 0; i < elements.size(); i++) {
				DataElement d = (DataElement) elements.elementAt(i);
				if (d != null && aSegment.equals(d.getName()))
					return d;
			}
			return null;
		}
	}

	public int size() {
		return elements.size();
	}

	public void addElement(DataElement aElement) {
		elements.addElement(aElement);
	}

	public DataElement getElementAt(int anIndex) throws DSEObjectNotFoundException {
		if (anIndex < 0 || anIndex >= elements.size())
			throw new DSEObjectNotFoundException(DSEException.harmless, String.valueOf(anIndex),
					"No row " + anIndex + " in " + getName() + " (size " + elements.size() + ")");
		return (DataElement) elements.elementAt(anIndex);
	}

	public void removeAll() {
		elements.removeAllElements();
	}

	/** The row template. */
	public DataElement getDataElement() {
		return dataElement;
	}

	public void setDataElement(DataElement aDataElement) {
		dataElement = aDataElement;
	}

	/** The definition tag of the row template. */
	public Tag getElementSubTag() {
		return elementSubTag;
	}

	public void setElementSubTag(Tag aTag) {
		elementSubTag = aTag;
	}

	public Object clone() {
		IndexedCollection copy = (IndexedCollection) super.clone();
		copy.elements = new Vector();
		for (int i = 0; i < elements.size(); i++) {
			DataElement d = (DataElement) elements.elementAt(i);
			copy.elements.addElement(d == null ? null : d.clone());
		}
		copy.dataElement = dataElement == null ? null : (DataElement) dataElement.clone();
		return copy;
	}

	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		super.initializeFrom(aTag);
		String size = aTag.getAttrValue("size");
		Tag sub = (Tag) aTag.getSubTags().elementAt(0);
		if (!sub.isEndTag()) {
			setDataElement(childFrom(sub));
			setElementSubTag(sub);
			int n = size == null ? 0 : Integer.parseInt(size.trim());
			for (int i = 0; i < n; i++)
				addElement((DataElement) dataElement.clone());
		}
		return this;
	}

	public Vector toStrings() {
		Vector v = new Vector();
		v.addElement(tagStart() + " size=\"" + size() + "\">");
		for (int i = 0; i < elements.size(); i++)
			v.addElement(((DataElement) elements.elementAt(i)).toStrings());
		if (elements.isEmpty() && dataElement != null)
			v.addElement(dataElement.toStrings());
		v.addElement("</" + getTagName() + ">");
		v.tabulate();
		return v;
	}
}
