// Stand-in for IBM WSBCC com.ibm.dse.base.Delimiter (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;

/**
 * Decorator ending the decorated format's text with a delimiter character (attribute
 * "delimChar", its first character; default ','): format appends it, extract takes the text up to
 * and including the first delimiter, unformat drops the trailing delimiter.
 */
public class Delimiter extends FormatDecorator {
	public char delimiterChar = ',';

	public Delimiter() {
	}

	public Delimiter(String aName) throws IOException {
		super(aName);
	}

	public char getDelimiterChar() {
		return delimiterChar;
	}

	public void setDelimiterChar(char aChar) {
		delimiterChar = aChar;
	}

	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		String d = aTag.getAttrValue("delimChar");
		if (d != null && d.length() > 0)
			setDelimiterChar(d.charAt(0));
		return this;
	}

	public String addDecoration(String aString) throws DSEInvalidArgumentException {
		return (aString == null ? "" : aString) + delimiterChar;
	}

	public String removeDecoration(String aString) throws DSEInvalidArgumentException {
		if (aString == null || aString.length() == 0 || aString.charAt(aString.length() - 1) != delimiterChar)
			throw new DSEInvalidArgumentException(DSEException.harmless, String.valueOf(aString), "Invalid Argument: "
					+ "delimiter " + delimiterChar + " missing. Format: " + getName() + ", DataElement: " + getDataElementName()
					+ ", Process: removeDecoration");
		return aString.substring(0, aString.length() - 1);
	}

	public String[] extract(String aString) throws DSEInvalidArgumentException {
		int i = aString == null ? -1 : aString.indexOf(delimiterChar);
		if (i < 0)
			throw new DSEInvalidArgumentException(DSEException.harmless, String.valueOf(aString), "Invalid Argument: "
					+ "delimiter " + delimiterChar + " not found. Format: " + getName() + ", DataElement: " + getDataElementName()
					+ ", Process: extract");
		return new String[] { aString.substring(0, i + 1), aString.substring(i + 1) };
	}

	public Vector toStrings() {
		Vector v = new Vector();
		if (getDecorated() != null)
			v.addAll(getDecorated().toStrings());
		v.addElement("<" + getTagName() + " delimChar=" + JavaExtensions.doubleQuote(JavaExtensions.escape(String.valueOf(delimiterChar))) + " />");
		return v;
	}
}
