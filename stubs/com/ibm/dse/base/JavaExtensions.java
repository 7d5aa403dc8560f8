// Stand-in for IBM WSBCC com.ibm.dse.base.JavaExtensions (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.UnsupportedEncodingException;

/**
 * String helpers used when printing definitions.
 */
public class JavaExtensions {

	/** True for null or blank text. */
	public static boolean isEmpty(String aString) {
		return aString == null || aString.trim().length() == 0;
	}

	public static String doubleQuote(String aString) {
		return "\"" + aString + "\"";
	}

	/** aTagText followed by name="value" and a blank, or aTagText alone when value is empty. */
	public static String addAttribute(String aTagText, String aName, String aValue) {
		if (isEmpty(aValue))
			return aTagText;
		return aTagText + aName + "=" + doubleQuote(aValue) + " ";
	}

	/** Text whose chars are EBCDIC bytes (Spain, code page 1145) decoded to Java text. */
	public static String convertFromEBCDIC(String aString) throws UnsupportedEncodingException {
		if (aString == null)
			return null;
		return new String(aString.getBytes("ISO-8859-1"), "Cp1145");
	}

	/** Text made safe for an XML attribute value. */
	public static String escape(String aString) {
		if (aString == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < aString.length(); i++) {
			char c = aString.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
