/*
 * A null-check decorator with a configurable replacement text. format returns that text for a null
 * value (or "" when it is unset) and otherwise delegates to the decorated format. unformat returns
 * the element unchanged when the incoming text equals the replacement, optionally after trimming,
 * and delegates otherwise. initializeFrom reads the "string" and "trim" tag attributes, and
 * toStrings writes them back out.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.NullCheckDecorator;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.util.Enumeration;

public class NullCheckStringDecorator extends NullCheckDecorator {

	public static final String STRING = "string";
	public static final String TRIM = "trim";
	public static final String TRIM_YES = "yes";
	private String str = null;
	protected boolean trim = false;




	public NullCheckStringDecorator(){
		super();
	}

	public NullCheckStringDecorator(String aName) throws IOException {
		super(aName);
	}

	/* (Sin Javadoc)
	 * @see com.ibm.dse.base.DSEFormatGeneric#format(com.ibm.dse.base.DataElement)
	 */
	public String format(DataElement aDataElement)
			throws DSEInvalidClassException, DSEInvalidRequestException,
			DSEInvalidArgumentException {

		// Example: with str "N/A", a null value formats as "N/A"; with str unset it formats as "".
		if (aDataElement.getValue() == null)
			return getStr() == null ? "" : getStr();
		else
			return getDecorated().format(aDataElement);
	}


	/**
	 * Gets the aStr attribute of the null-check decorator object
	 * 
	 * @return The aStr value
	 */
	public String getStr() {
		return str;
	}


	/* (Sin Javadoc)
	 * @see com.ibm.dse.base.NullCheckDecorator#initializeFrom(com.ibm.dse.base.Tag)
	 */
	public Object initializeFrom(Tag aTag) {
		// The attribute enumeration is taken before the superclass initializes. Only "string" and
		// "trim" are handled here.
		Enumeration attributes = aTag.getAttrList().elements();
		super.initializeFrom(aTag);
		while (attributes.hasMoreElements()) {
			TagAttribute attribute = (TagAttribute) attributes.nextElement();
			if (attribute.getName().equals(STRING)) {
				this.setStr((String) attribute.getValue());
			}else if (attribute.getName().equals(TRIM)) {
					// Trim is true only for "yes", in any case (for example "YES"); any other
					// value sets it false.
					this.setTrim(TRIM_YES.equalsIgnoreCase((String)attribute.getValue()));
			}
		}
		return this;
	}


	/**
	 * @return boolean
	 */
	public boolean isTrim() {
		return trim;
	}

	/**
	 * Sets the aStr attribute of the null-check decorator object
	 * 
	 * @param The
	 *            new aStr value
	 */
	public void setStr(String newStr) {
		this.str = newStr;
	}

	/**
	 * @param newTrim
	 */
	public void setTrim(boolean newTrim) {
		this.trim = newTrim;
	}

	/* (Sin Javadoc)
	 * @see com.ibm.dse.base.NullCheckDecorator#toStrings()
	 */
	public Vector toStrings() {
		Vector v = new Vector();
		StringBuffer s = new StringBuffer();

		// The decorated format's strings go in as one element ahead of this decorator's tag line.
		if (getDecorated() != null)
			v.add(getDecorated().toStrings());

		// Example: str "N/A" with trim gives <tagName string="N/A" trim="yes" >.
		s.append('<').append(getTagName()).append(' ');

		if (getStr() != null)
			s.append(STRING).append("=\"").append(getStr()).append("\" ");

		if (isTrim())
			s.append(TRIM).append("=\""+ TRIM_YES+ "\" ");

		s.append('>');
		v.addElement(s.toString());

		return v;

	}


	/* (Sin Javadoc)
	 * @see com.ibm.dse.base.NullCheckDecorator#unformat(java.lang.String, com.ibm.dse.base.DataElement)
	 */
	public DataElement unformat(String aString, DataElement aDataElement)
			throws DSEInvalidRequestException, DSEInvalidArgumentException {
		String value = null;

		// With no replacement text and no input, the element is returned untouched and the
		// decorated format is not called.
		if (getStr() == null && aString == null)
			return aDataElement;
		else{
			// Trimming affects only the comparison; the decorated unformat still receives the
			// original aString. Example: str "0", trim on, input " 0 " gives value "0", which
			// matches, so the element is returned unchanged.
			if (isTrim()){
				value = aString.trim();
			}else{
				value = aString;
			}
			if (getStr() != null && getStr().equals(value))
				return aDataElement;
			else
				return getDecorated().unformat(aString, aDataElement);
		}
	}

}
