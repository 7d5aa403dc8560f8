// Stand-in for IBM WSBCC com.ibm.dse.base.IndexedCollectionFormat (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Repeated group: formats every row of an IndexedCollection with one element format, one after
 * the other. Definition: attributes of FormatElement plus "times" (number of rows written and
 * read; "*" or absent: as many as there are, reading until the text ends); the first non-decorator
 * sub-tag is the row format (which works on the row itself: give it an empty dataName). With a
 * fixed number, missing rows are written from the collection's row template. Unformatting
 * replaces the rows with new ones copied from the row template.
 */
public class IndexedCollectionFormat extends FormatElement {
	public FormatElement element;
	private int timesRepeat = -1;

	public IndexedCollectionFormat() {
	}

	public IndexedCollectionFormat(String aName) throws IOException {
		super(aName);
	}

	public FormatElement getElement() {
		return element;
	}

	public void setElement(FormatElement aFormat) {
		element = aFormat;
	}

	/** Rows written/read; -1: all there are. */
	public int getTimesRepeat() {
		return timesRepeat;
	}

	public void setTimesRepeat(int aNumber) {
		timesRepeat = aNumber;
	}

	public Object initializeFrom(Tag aTag) throws IOException {
		readAttributes(aTag);
		String t = aTag.getAttrValue("times");
		setTimesRepeat(t == null || t.trim().equals("*") ? -1 : Integer.parseInt(t.trim()));
		FormatExternalizer ext = (FormatExternalizer) getExternalizer();
		for (Enumeration e = aTag.getSubTags().elements(); e.hasMoreElements() && element == null;) {
			Tag sub = (Tag) e.nextElement();
			if (!sub.isEndTag() && !ext.isDecoratorTag(sub))
				setElement((FormatElement) ext.convertTagToObject(sub));
		}
		return ext.linkToDecorators(this, aTag);
	}

	private IndexedCollection rows(DataElement aDataElement) throws DSEInvalidRequestException {
		DataElement d = aDataElement;
		if (d instanceof KeyedCollection && !JavaExtensions.isEmpty(getDataElementName())) {
			try {
				d = ((KeyedCollection) d).getElementAt(getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				d = null;
			}
		}
		if (!(d instanceof IndexedCollection))
			throw new DSEInvalidRequestException(DSEException.harmless, getDataElementName(), "Invalid Request: no IndexedCollection "
					+ getDataElementName() + ". Format: " + getName());
		if (element == null)
			throw new DSEInvalidRequestException(DSEException.harmless, getDataElementName(), "Invalid Request: no row format. Format: "
					+ getName());
		return (IndexedCollection) d;
	}

	public String format(DataElement aDataElement) throws DSEInvalidClassException, DSEInvalidRequestException, DSEInvalidArgumentException {
		IndexedCollection ic = rows(aDataElement);
		int n = timesRepeat < 0 ? ic.size() : timesRepeat;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++) {
			DataElement row = i < ic.size() ? (DataElement) ic.getElements().elementAt(i) : template(ic);
			String s = element.format(row);
			if (s != null)
				sb.append(s);
		}
		return sb.toString();
	}

	private DataElement template(IndexedCollection ic) throws DSEInvalidRequestException {
		if (ic.getDataElement() == null)
			throw new DSEInvalidRequestException(DSEException.harmless, getDataElementName(), "Invalid Request: "
					+ ic.getName() + " has no row template. Format: " + getName());
		return (DataElement) ic.getDataElement().clone();
	}

	public DataElement unformat(String aString, DataElement aDataElement) throws DSEInvalidRequestException, DSEInvalidArgumentException {
		IndexedCollection ic = rows(aDataElement);
		ic.removeAll();
		String rest = aString == null ? "" : aString;
		for (int i = 0; timesRepeat < 0 ? rest.length() > 0 : i < timesRepeat; i++) {
			String[] parts = element.extract(rest);
			if (timesRepeat < 0 && parts[0].length() == 0)
				throw new DSEInvalidArgumentException(DSEException.harmless, rest, "Invalid Argument: row " + i
						+ " reads nothing. Format: " + getName() + ", Process: unformat");
			DataElement row = template(ic);
			element.unformat(parts[0], row);
			ic.addElement(row);
			rest = parts[1] == null ? "" : parts[1];
		}
		return aDataElement;
	}

	/** All the text when the rows are not counted; else the rows' parts. */
	public String[] extract(String aString) throws DSEInvalidArgumentException {
		if (timesRepeat < 0 || element == null)
			return super.extract(aString);
		StringBuffer own = new StringBuffer();
		String rest = aString == null ? "" : aString;
		for (int i = 0; i < timesRepeat; i++) {
			String[] parts = element.extract(rest);
			own.append(parts[0]);
			rest = parts[1] == null ? "" : parts[1];
		}
		return new String[] { own.toString(), rest };
	}

	public Object clone() {
		if (isReutilizable())
			return this;
		IndexedCollectionFormat copy = (IndexedCollectionFormat) super.clone();
		if (element != null)
			copy.element = (FormatElement) element.clone();
		return copy;
	}

	public Vector toStrings() {
		Vector v = new Vector();
		v.addElement(tagStart() + (timesRepeat < 0 ? "" : "times=\"" + timesRepeat + "\" ") + ">");
		if (element != null)
			v.addElement(element.toStrings());
		v.addElement("</" + getTagName() + ">");
		v.tabulate();
		return v;
	}
}
