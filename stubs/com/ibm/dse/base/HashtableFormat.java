// Stand-in for IBM WSBCC com.ibm.dse.base.HashtableFormat (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Format producing a table instead of a String (used for pages and requests): format gives a
 * Hashtable of element name (getNombreCambiado) to the element's formatted value; unformat reads
 * the values back from a text of delimited elements. Not a FormatElement.
 * Definition: attributes "dataName", "description", "aditionalData"; sub-tags are the elements
 * (formats, or other HashtableFormats).
 */
public class HashtableFormat extends FormatBase implements Externalizable, ElementoReutilizable {
	private Vector elements = new Vector();

	public HashtableFormat() {
	}

	public Externalizer externalizer() {
		return FormatElement.getExternalizer();
	}

	public Object initializeFrom(Tag aTag) throws IOException {
		removeAll();
		readAttributes(aTag);
		for (Enumeration e = aTag.getSubTags().elements(); e.hasMoreElements();) {
			Tag sub = (Tag) e.nextElement();
			if (!sub.isEndTag())
				elements.addElement(externalizer().convertTagToObject(sub));
		}
		return this;
	}

	public Vector getElements() {
		return elements;
	}

	public void removeAll() {
		elements.removeAllElements();
	}

	/** Key of anElement's value in the table. */
	protected String obtainKeyForTable(FormatElement anElement) {
		return anElement.getNombreCambiado();
	}

	/** The table of the data of aContext (see the class comment). */
	public Hashtable format(Context aContext) throws DSEInvalidRequestException, DSEInvalidClassException, DSEInvalidArgumentException {
		if (hasAditionalData())
			AditionalDataManager.addAditionalData(this, aContext);
		Hashtable h = new Hashtable();
		for (int i = 0; i < elements.size(); i++) {
			Object o = elements.elementAt(i);
			if (o instanceof AditionalDataInterface)
				AditionalDataManager.copyAdtionaldata(this, (AditionalDataInterface) o);
			if (o instanceof FormatElement) {
				FormatElement f = (FormatElement) o;
				Object d = f.isConstant() ? null : obtainDataElement(f, aContext);
				put(h, obtainKeyForTable(f), d instanceof Context ? f.format((Context) d) : f.format((DataElement) d));
			} else if (o instanceof HashtableFormat) {
				HashtableFormat f = (HashtableFormat) o;
				put(h, f.getNombreCambiado(), f.format(f.elementIn(aContext, this)));
			}
		}
		return h;
	}

	public Hashtable format(KeyedCollection aKeyedCollection) throws DSEInvalidRequestException, DSEInvalidClassException,
			DSEInvalidArgumentException {
		if (hasAditionalData())
			AditionalDataManager.addAditionalData(this, aKeyedCollection);
		Hashtable h = new Hashtable();
		for (int i = 0; i < elements.size(); i++) {
			Object o = elements.elementAt(i);
			if (o instanceof AditionalDataInterface)
				AditionalDataManager.copyAdtionaldata(this, (AditionalDataInterface) o);
			if (o instanceof FormatElement) {
				FormatElement f = (FormatElement) o;
				put(h, obtainKeyForTable(f), f.format(f.isConstant() ? null : obtainDataElement(f, aKeyedCollection)));
			} else if (o instanceof HashtableFormat) {
				HashtableFormat f = (HashtableFormat) o;
				put(h, f.getNombreCambiado(), f.format(obtainDataElement(f.getDataElementName(), aKeyedCollection)));
			}
		}
		return h;
	}

	/** The table of a KeyedCollection; other elements give an empty table. */
	public Hashtable format(DataElement aDataElement) throws DSEInvalidRequestException, DSEInvalidClassException, DSEInvalidArgumentException {
		if (aDataElement instanceof KeyedCollection)
			return format((KeyedCollection) aDataElement);
		throw new DSEInvalidClassException(DSEException.harmless, aDataElement == null ? "null" : aDataElement.getClass().getName(),
				"Invalid Class: a hashtable format formats a KeyedCollection. Format: " + getName());
	}

	private static void put(Hashtable h, String aKey, Object aValue) {
		if (aKey != null && aValue != null)
			h.put(aKey, aValue);
	}

	private DataElement elementIn(Context aContext, HashtableFormat aParent) throws DSEInvalidRequestException {
		Object d = aParent.obtainDataElement(getDataElementName(), aContext);
		return d instanceof Context ? ((Context) d).getKeyedCollection() : (DataElement) d;
	}

	/** Reads a text of the elements one after the other (each reading what its extract gives). */
	public DataElement unformat(String aString, Context aContext) throws DSEInvalidRequestException, DSEInvalidArgumentException {
		String rest = aString == null ? "" : aString;
		for (int i = 0; i < elements.size(); i++) {
			Object o = elements.elementAt(i);
			if (!(o instanceof FormatElement))
				continue;
			FormatElement f = (FormatElement) o;
			String[] parts = f.extract(rest);
			if (!f.isConstant()) {
				Object d = obtainDataElement(f, aContext);
				if (d instanceof Context)
					f.unformat(parts[0], (Context) d);
				else
					f.unformat(parts[0], (DataElement) d);
			}
			rest = parts[1] == null ? "" : parts[1];
		}
		return aContext.getKeyedCollection();
	}

	/**
	 * The data of anElement in aContext: the context itself when neither this format nor the
	 * element names an element (or "*"); else the element of that name, the element's name taken
	 * inside this format's element when both have one.
	 */
	protected Object obtainDataElement(FormatElement anElement, Context aContext) throws DSEInvalidRequestException {
		return obtainDataElement(anElement.getDataElementName(), aContext);
	}

	private Object obtainDataElement(String y, Context aContext) throws DSEInvalidRequestException {
		String x = getDataElementName();
		boolean noX = JavaExtensions.isEmpty(x) || x.equals("*") || aContext.getKeyedCollection() != null
				&& x.equals(aContext.getKeyedCollection().getName());
		boolean noY = JavaExtensions.isEmpty(y) || y.equals("*");
		if (noX && noY)
			return aContext;
		String path = noX ? y : noY ? x : x + "." + y;
		try {
			return aContext.getElementAt(path);
		} catch (DSEObjectNotFoundException e) {
			throw new DSEInvalidRequestException(DSEException.harmless, y, "Invalid Request: (formatContext: " + path
					+ "). Format: " + getName() + ", Process: obtainDataElement");
		}
	}

	protected DataElement obtainDataElement(FormatElement anElement, KeyedCollection aKeyedCollection) throws DSEInvalidRequestException {
		return obtainDataElement(anElement.getDataElementName(), aKeyedCollection);
	}

	private DataElement obtainDataElement(String y, DataCollection aCollection) throws DSEInvalidRequestException {
		if (JavaExtensions.isEmpty(y) || y.equals("*"))
			return aCollection;
		try {
			return aCollection.getElementAt(y);
		} catch (DSEObjectNotFoundException e) {
			throw new DSEInvalidRequestException(DSEException.harmless, y, "Invalid Request: (formatKeyedCollection: " + y
					+ "). Format: " + getName() + ", Process: obtainDataElement");
		}
	}

	/** This instance when reusable, else a copy with copied elements. */
	public Object clone() {
		if (isReutilizable())
			return this;
		try {
			HashtableFormat copy = (HashtableFormat) super.clone();
			copy.elements = new Vector();
			for (int i = 0; i < elements.size(); i++) {
				Object o = elements.elementAt(i);
				copy.elements.addElement(o instanceof ElementoReutilizable ? ((ElementoReutilizable) o).clone() : o);
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public Vector toStrings() {
		Vector v = new Vector();
		v.addElement(tagStart() + ">");
		for (int i = 0; i < elements.size(); i++)
			if (elements.elementAt(i) instanceof Externalizable)
				v.addElement(((Externalizable) elements.elementAt(i)).toStrings());
		v.addElement("</" + getTagName() + ">");
		v.tabulate();
		return v;
	}
}
