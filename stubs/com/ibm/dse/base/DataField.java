// Stand-in for IBM WSBCC com.ibm.dse.base.DataField (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A named value. Definition tag (default name "field"): attributes "id", "description" and
 * "value" (the initial String value).
 */
public class DataField extends DataElement {
	private Object value;
	private String printValue;

	public DataField() {
	}

	/** The field of the data definition aName. */
	public DataField(String aName) throws IOException {
		setName(aName);
		readExternal();
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object aValue) {
		value = aValue;
	}

	/** Printable form set with setPrintValue, else the value as text ("" for none). */
	public String getPrintValue() {
		if (printValue != null)
			return printValue;
		return value == null ? "" : value.toString();
	}

	public void setPrintValue(String aPrintValue) {
		printValue = aPrintValue;
	}

	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		super.initializeFrom(aTag);
		String v = aTag.getAttrValue("value");
		if (v != null)
			setValue(v);
		return this;
	}

	public Vector toStrings() {
		Vector v = new Vector();
		String s = tagStart();
		if (value != null)
			s += " value=\"" + JavaExtensions.escape(value.toString()) + "\"";
		v.addElement(s + "/>");
		return v;
	}

	/** name, description, printValue, value class (when the value is BTFSerializable) or null, value. */
	public void writeObjectSerializable(ObjectOutputStream s) throws IOException {
		super.writeObjectSerializable(s);
		s.writeObject(printValue);
		if (value instanceof BTFSerializable) {
			writeElement(s, (BTFSerializable) value);
		} else {
			s.writeObject((Class) null);
			s.writeObject(value);
		}
	}

	public void readObjectSerializable(ObjectInputStream s) throws IOException {
		super.readObjectSerializable(s);
		try {
			printValue = (String) s.readObject();
			Class c = (Class) s.readObject();
			if (c != null) {
				BTFSerializable o = (BTFSerializable) c.getDeclaredConstructor().newInstance();
				o.readObjectSerializable(s);
				value = o;
			} else {
				value = s.readObject();
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}
}
