// Stand-in for IBM WSBCC com.ibm.dse.base.DateFormat (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date field format. Definition attribute besides FormatElement's: pattern (a
 * java.text.SimpleDateFormat pattern, default "dd/MM/yyyy"). The value must be a java.util.Date;
 * unformat parses strictly (no rolling of out-of-range days) and stores a Date, or no value for
 * blank text.
 */
public class DateFormat extends FieldFormat {
	private String pattern = "dd/MM/yyyy";

	public DateFormat() {
	}

	public DateFormat(String aName) throws IOException {
		super(aName);
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String aPattern) {
		pattern = aPattern;
	}

	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		String p = aTag.getAttrValue("pattern");
		if (p != null)
			setPattern(p);
		return super.initializeFrom(aTag);
	}

	protected SimpleDateFormat converter() {
		SimpleDateFormat f = new SimpleDateFormat(getPattern());
		f.setLenient(false);
		return f;
	}

	public String formatField(DataField aDataField) throws DSEInvalidClassException {
		Object v = aDataField.getValue();
		if (v == null)
			return "";
		if (!(v instanceof Date))
			throw new DSEInvalidClassException(DSEException.harmless, v.getClass().getName(), "Invalid Class: class "
					+ v.getClass().getName() + " is not a Date. Format: " + getName() + ", DataElement: " + getDataElementName()
					+ ", Process: formatField");
		return converter().format((Date) v);
	}

	public DataField unformatField(String aString, DataField aDataField) throws DSEInvalidArgumentException {
		if (aString == null || aString.trim().length() == 0) {
			aDataField.setValue(null);
			return aDataField;
		}
		ParsePosition pos = new ParsePosition(0);
		Date d = converter().parse(aString, pos);
		if (d == null || pos.getIndex() != aString.length())
			throw new DSEInvalidArgumentException(DSEException.harmless, aString, "Invalid Argument: " + aString
					+ " can not be parsed to a Date (" + getPattern() + "). Format: " + getName() + ", DataElement: "
					+ getDataElementName() + ", Process: unformatField");
		aDataField.setValue(d);
		return aDataField;
	}

	public Vector toStrings() {
		Vector v = new Vector();
		v.addElement(tagStart() + "pattern=" + JavaExtensions.doubleQuote(getPattern()) + " />");
		return v;
	}
}
