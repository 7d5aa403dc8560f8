// Stand-in for IBM WSBCC com.ibm.dse.base.DataElement (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Base of the data elements: a named element (DataField) or a collection of them (KeyedCollection,
 * IndexedCollection). Definitions are read by DataElement.getExternalizer() from the data
 * definition files (Settings "files.data"; see Externalizer for the format); the attributes every
 * data tag may carry are "id" (the name) and "description".
 */
public abstract class DataElement implements Externalizable, Cloneable, java.io.Serializable, BTFSerializable {
	private static DataExternalizer externalizer;
	private static DataExternalizer txExternalizer;

	private String name;
	protected String description;

	public DataElement() {
	}

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		name = aName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String aDescription) {
		description = aDescription;
	}

	/** Value of the element; collections have none. */
	public Object getValue() {
		return null;
	}

	/** Sets the value of the element; collections have none and ignore it. (Declares DSEInvalidArgumentException: TraductorDB, RecordFormatDB catch it; DataField narrows.) */
	public void setValue(Object aValue) throws DSEInvalidArgumentException {
	}

	/** The element at a dotted path below this one (see DataCollection). */
	public DataElement getElementAt(String aPath) throws DSEObjectNotFoundException {
		throw new DSEObjectNotFoundException(DSEException.harmless, aPath,
				"Element " + aPath + " not found in " + getName() + " (not a collection)");
	}

	/** Deep copy. */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/** Externalizer of the data definition files (Settings "files.data"). */
	public static synchronized Externalizer getExternalizer() {
		if (externalizer == null)
			externalizer = new DataExternalizer("data", "data");
		return externalizer;
	}

	/** Externalizer of the transaction data definition files (Settings "files.txdata"). */
	public static synchronized Externalizer getTxDataExternalizer() {
		if (txExternalizer == null)
			txExternalizer = new DataExternalizer("txdata", "data");
		return txExternalizer;
	}

	/** A fresh element from the data definition whose id is anId. */
	public static Object readObject(String anId) throws IOException {
		return getExternalizer().readObject(anId);
	}

	public Externalizer externalizer() {
		return getExternalizer();
	}

	/** Initializes this element from the data definition named like it. */
	public void readExternal() throws IOException {
		if (getName() == null || getName().length() == 0)
			throw new IOException("Can not read an element with no name");
		Tag aTag = externalizer().tagWithId(getName());
		try {
			initializeFrom(aTag);
		} catch (DSEException e) {
			throw new IOException(e.toString());
		}
	}

	/** Reads "id" and "description". */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		for (int i = 0; i < aTag.getAttrList().size(); i++) {
			TagAttribute a = (TagAttribute) aTag.getAttrList().elementAt(i);
			if (a.getName().equals("id"))
				setName((String) a.getValue());
			else if (a.getName().equals("description"))
				setDescription((String) a.getValue());
		}
		return this;
	}

	/** The tag name this element's class has in the data tag-class table. */
	public String getTagName() {
		Object tag = Settings.getTagClassTableForData().keyAtValue(getClass().getName());
		return tag != null ? (String) tag : getClass().getName();
	}

	/** Opening of this element's definition line: <tag id="name" description="...". */
	protected String tagStart() {
		String s = "<" + getTagName() + " id=\"" + JavaExtensions.escape(getName()) + "\"";
		if (description != null && description.length() > 0)
			s += " description=\"" + JavaExtensions.escape(description) + "\"";
		return s;
	}

	public Vector toStrings() {
		Vector v = new Vector();
		v.addElement(tagStart() + "/>");
		return v;
	}

	/** Every element below this one (collections included), also put into aTable by dotted path. */
	public Vector nestedElements(java.util.Hashtable aTable) {
		return new Vector();
	}

	public Vector nestedElements() {
		return nestedElements(new java.util.Hashtable());
	}

	/** Every DataField below this one. */
	public Vector nestedFields() {
		Vector fields = new Vector();
		for (java.util.Enumeration e = nestedElements().elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof DataField)
				fields.addElement(o);
		}
		return fields;
	}

	/** Writes name and description; subclasses add their content. */
	public void writeObjectSerializable(ObjectOutputStream s) throws IOException {
		s.writeObject(getName());
		s.writeObject(getDescription());
	}

	public void readObjectSerializable(ObjectInputStream s) throws IOException {
		try {
			setName((String) s.readObject());
			setDescription((String) s.readObject());
		} catch (ClassNotFoundException e) {
			throw new IOException(e.toString());
		}
	}

	/** Writes aElement preceded by its class, so that readElement can rebuild it. */
	static void writeElement(ObjectOutputStream s, BTFSerializable aElement) throws IOException {
		s.writeObject(aElement == null ? null : aElement.getClass());
		if (aElement != null)
			aElement.writeObjectSerializable(s);
	}

	static Object readElement(ObjectInputStream s) throws IOException {
		try {
			Class c = (Class) s.readObject();
			if (c == null)
				return null;
			BTFSerializable o = (BTFSerializable) c.getDeclaredConstructor().newInstance();
			o.readObjectSerializable(s);
			return o;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	public String toString() {
		return toStrings().toOneString();
	}
}
