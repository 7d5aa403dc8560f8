// Stand-in for IBM WSBCC com.ibm.dse.base.KeyedCollectionFormat (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;
import java.util.Enumeration;

/**
 * A record: the concatenation of its element formats, each one working on its element
 * (getDataElementName()) of the record's KeyedCollection, or of the Context given. Unformatting
 * hands each element the part of the text its extract() gives (fixed-length or delimited
 * elements), in order. Definition: attributes of FormatElement (dataName names the record's
 * KeyedCollection in a context or an enclosing record; empty: the collection itself), sub-tags
 * are the elements in order, except decorator sub-tags, which decorate the record itself.
 * An element whose format gives null adds nothing to the text.
 */
public class KeyedCollectionFormat extends FormatElement {
	private Vector elements = new Vector();

	public KeyedCollectionFormat() {
	}

	public KeyedCollectionFormat(String aName) throws IOException {
		super(aName);
	}

	public Vector getElements() {
		return elements;
	}

	public Enumeration getEnumeration() {
		return elements.elements();
	}

	/** Adds an element; a bare decorator (one decorating nothing) is the record's own and is not an element. */
	public void add(FormatElement aFormat) {
		if (aFormat == null || aFormat instanceof FormatDecorator && ((FormatDecorator) aFormat).getDecorated() == null)
			return;
		elements.addElement(aFormat);
	}

	public void removeAll() {
		elements.removeAllElements();
	}

	public Object initializeFrom(Tag aTag) throws IOException {
		readAttributes(aTag);
		removeAll();
		FormatExternalizer ext = (FormatExternalizer) getExternalizer();
		for (Enumeration e = aTag.getSubTags().elements(); e.hasMoreElements();) {
			Tag sub = (Tag) e.nextElement();
			if (!sub.isEndTag() && !ext.isDecoratorTag(sub))
				add((FormatElement) ext.convertTagToObject(sub));
		}
		return ext.linkToDecorators(this, aTag);
	}

	public String format(DataElement aDataElement) throws DSEInvalidClassException, DSEInvalidRequestException, DSEInvalidArgumentException {
		if (aDataElement instanceof KeyedCollection)
			return formatKeyedCollection((KeyedCollection) aDataElement);
		throw new DSEInvalidClassException(DSEException.harmless, aDataElement == null ? "null" : aDataElement.getClass().getName(),
				"Invalid Class: a record formats a KeyedCollection. Format: " + getName() + ", DataElement: " + getDataElementName()
						+ ", Process: format");
	}

	public String format(Context aContext) throws DSEInvalidClassException, DSEInvalidRequestException, DSEInvalidArgumentException {
		return formatContext(aContext);
	}

	public String formatKeyedCollection(KeyedCollection aKeyedCollection) throws DSEInvalidClassException, DSEInvalidRequestException,
			DSEInvalidArgumentException {
		return formatElements(aKeyedCollection);
	}

	public String formatContext(Context aContext) throws DSEInvalidClassException, DSEInvalidRequestException, DSEInvalidArgumentException {
		return formatElements(aContext);
	}

	private String formatElements(Object aData) throws DSEInvalidClassException, DSEInvalidRequestException, DSEInvalidArgumentException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < elements.size(); i++) {
			FormatElement f = (FormatElement) elements.elementAt(i);
			String s = f.isConstant() ? f.format((DataElement) null) : f.format(obtainDataElement(f, aData));
			if (s != null)
				sb.append(s);
		}
		return sb.toString();
	}

	public DataElement unformat(String aString, DataElement aDataElement) throws DSEInvalidRequestException, DSEInvalidArgumentException {
		if (aDataElement instanceof KeyedCollection)
			return unformatKeyedCollection(aString, (KeyedCollection) aDataElement);
		throw new DSEInvalidRequestException(DSEException.harmless, getDataElementName(), "Invalid Request: a record unformats into a "
				+ "KeyedCollection. Format: " + getName() + ", DataElement: " + getDataElementName() + ", Process: unformat");
	}

	public DataElement unformat(String aString, Context aContext) throws DSEInvalidRequestException, DSEInvalidArgumentException {
		return unformatContext(aString, aContext);
	}

	public DataElement unformatKeyedCollection(String aString, KeyedCollection aKeyedCollection) throws DSEInvalidRequestException,
			DSEInvalidArgumentException {
		unformatElements(aString, aKeyedCollection);
		return aKeyedCollection;
	}

	public DataElement unformatContext(String aString, Context aContext) throws DSEInvalidRequestException, DSEInvalidArgumentException {
		unformatElements(aString, aContext);
		return aContext.getKeyedCollection();
	}

	private void unformatElements(String aString, Object aData) throws DSEInvalidRequestException, DSEInvalidArgumentException {
		String rest = aString == null ? "" : aString;
		for (int i = 0; i < elements.size(); i++) {
			FormatElement f = (FormatElement) elements.elementAt(i);
			String[] parts = f.extract(rest);
			if (!f.isConstant())
				f.unformat(parts[0], obtainDataElement(f, aData));
			rest = parts[1] == null ? "" : parts[1];
		}
	}

	/** The parts of aString the elements read in turn, joined, and what remains. */
	public String[] extract(String aString) throws DSEInvalidArgumentException {
		StringBuffer own = new StringBuffer();
		String rest = aString == null ? "" : aString;
		for (int i = 0; i < elements.size(); i++) {
			String[] parts = ((FormatElement) elements.elementAt(i)).extract(rest);
			own.append(parts[0]);
			rest = parts[1] == null ? "" : parts[1];
		}
		return new String[] { own.toString(), rest };
	}

	/**
	 * The data element of anElement: in a collection, the element of that name (the collection
	 * itself for an empty name or "*"); in a context, the same, searched from the record's own
	 * collection (dataName) when it has one, else in the context and its parents.
	 */
	protected DataElement obtainDataElement(FormatElement anElement, Object aData) throws DSEInvalidRequestException {
		String y = anElement.getDataElementName();
		boolean whole = JavaExtensions.isEmpty(y) || y.equals("*");
		try {
			if (aData instanceof Context) {
				Context ctx = (Context) aData;
				String x = getDataElementName();
				boolean mine = JavaExtensions.isEmpty(x) || x.equals("*") || ctx.getKeyedCollection() != null
						&& x.equals(ctx.getKeyedCollection().getName());
				if (whole)
					return mine ? ctx.getKeyedCollection() : ctx.getElementAt(x);
				return ctx.getElementAt(mine ? y : x + "." + y);
			}
			if (aData instanceof DataElement && whole)
				return (DataElement) aData;
			if (aData instanceof DataCollection)
				return ((DataCollection) aData).getElementAt(y);
		} catch (DSEObjectNotFoundException e) {
			// reported below
		}
		throw new DSEInvalidRequestException(DSEException.harmless, y, "Invalid Request: element " + y + " not found. Format: "
				+ getName() + ", DataElement: " + getDataElementName() + ", Process: obtainDataElement");
	}

	/** The record as a table: element name (getNombreCambiado) to its formatted text (a table for nested records). */
	public Hashtable formatHashtable(DataElement aDataElement) throws DSEInvalidClassException, DSEInvalidRequestException,
			DSEInvalidArgumentException {
		if (aDataElement instanceof IndexedCollection)
			return formatHashtableICollCollection((IndexedCollection) aDataElement);
		if (aDataElement instanceof KeyedCollection)
			return formatHashtableKeyedCollection((KeyedCollection) aDataElement);
		throw new DSEInvalidClassException(DSEException.harmless, aDataElement == null ? "null" : aDataElement.getClass().getName(),
				"Invalid Class: a record formats a collection. Format: " + getName() + ", Process: formatHashtable");
	}

	public Hashtable formatHashtableKeyedCollection(KeyedCollection aKeyedCollection) throws DSEInvalidClassException,
			DSEInvalidRequestException, DSEInvalidArgumentException {
		Hashtable h = new Hashtable();
		for (int i = 0; i < elements.size(); i++) {
			FormatElement f = (FormatElement) elements.elementAt(i);
			if (f.isConstant())
				continue;
			DataElement d = obtainDataElement(f, aKeyedCollection);
			Object v = f instanceof KeyedCollectionFormat && d instanceof DataCollection ? (Object) ((KeyedCollectionFormat) f).formatHashtable(d) : f.format(d);
			if (v != null)
				h.put(f.getNombreCambiado(), v);
		}
		return h;
	}

	/** Row index (as text) to the table of that row. */
	public Hashtable formatHashtableICollCollection(IndexedCollection anIndexedCollection) throws DSEInvalidClassException,
			DSEInvalidRequestException, DSEInvalidArgumentException {
		Hashtable h = new Hashtable();
		for (int i = 0; i < anIndexedCollection.size(); i++)
			h.put(String.valueOf(i), formatHashtable((DataElement) anIndexedCollection.getElements().elementAt(i)));
		return h;
	}

	public Object clone() {
		if (isReutilizable())
			return this;
		KeyedCollectionFormat copy = (KeyedCollectionFormat) super.clone();
		copy.elements = new Vector();
		for (int i = 0; i < elements.size(); i++)
			copy.elements.addElement(((FormatElement) elements.elementAt(i)).clone());
		return copy;
	}

	public Vector toStrings() {
		Vector v = new Vector();
		v.addElement(tagStart() + ">");
		for (int i = 0; i < elements.size(); i++)
			v.addElement(((FormatElement) elements.elementAt(i)).toStrings());
		v.addElement("</" + getTagName() + ">");
		v.tabulate();
		return v;
	}
}
