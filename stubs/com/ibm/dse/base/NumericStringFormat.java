// Stand-in for IBM WSBCC com.ibm.dse.base.NumericStringFormat (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Number field format on a java.text.DecimalFormat (getFormatter()). Definition attributes
 * besides FormatElement's: decPlaces (decimals, default 0), decimalsSepChar (default '.'),
 * thousandsSepChar (default ','), showDecimalsSep (yes/no, default yes; with no the decimals are
 * implied: 12.34 with 2 places is written 1234), showThousandsSep (yes/no, default no),
 * signRule (prefix "-1" / suffix "1-" / parent "(1)", default prefix), usePositiveSign (no / yes
 * "+" / blank " ", default no). Values may be Numbers or numeric Strings; unformat stores the
 * number parsed (Long or Double).
 */
public class NumericStringFormat extends FieldFormat {
	public static final int PREFIX = 1, SUFFIX = 2, PARENT = 3;
	public static final int NO = 1, YES = 2, BLANK = 3;

	protected DecimalFormat formatter;
	private int decimalPlaces;
	private boolean showDecimals = true;
	private boolean useThousandsSeparator;
	private int signRule = PREFIX;
	private int usePositiveSign = NO;

	public NumericStringFormat() {
		formatter = new DecimalFormat("0", new DecimalFormatSymbols(Locale.ROOT));
		formatter.setGroupingSize(3);
		formatter.setGroupingUsed(false);
		setDecimalSeparator('.');
		setThousandsSeparator(',');
	}

	public NumericStringFormat(String aName) throws IOException {
		this();
		setName(aName);
		readExternal();
	}

	public DecimalFormat getFormatter() {
		return formatter;
	}

	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	public void setDecimalPlaces(int aNumber) {
		decimalPlaces = aNumber;
		formatter.setMinimumFractionDigits(showDecimals ? aNumber : 0);
		formatter.setMaximumFractionDigits(showDecimals ? aNumber : 0);
	}

	public char getDecimalSeparator() {
		return formatter.getDecimalFormatSymbols().getDecimalSeparator();
	}

	public void setDecimalSeparator(char aChar) {
		DecimalFormatSymbols s = formatter.getDecimalFormatSymbols();
		s.setDecimalSeparator(aChar);
		if (s.getGroupingSeparator() == aChar)
			s.setGroupingSeparator(aChar == ',' ? '.' : ',');
		formatter.setDecimalFormatSymbols(s);
	}

	public char getThousandsSeparator() {
		return formatter.getDecimalFormatSymbols().getGroupingSeparator();
	}

	public void setThousandsSeparator(char aChar) {
		DecimalFormatSymbols s = formatter.getDecimalFormatSymbols();
		s.setGroupingSeparator(aChar);
		formatter.setDecimalFormatSymbols(s);
	}

	public boolean getShowDecimals() {
		return showDecimals;
	}

	public void setShowDecimals(boolean aValue) {
		showDecimals = aValue;
		setDecimalPlaces(decimalPlaces);
	}

	public boolean getUseThousandsSeparator() {
		return useThousandsSeparator;
	}

	public void setUseThousandsSeparator(boolean aValue) {
		useThousandsSeparator = aValue;
		formatter.setGroupingUsed(aValue);
	}

	public int getSignRule() {
		return signRule;
	}

	public void setSignRule(int aRule) {
		signRule = aRule;
		setSigns();
	}

	public int getUsePositiveSign() {
		return usePositiveSign;
	}

	public void setUsePositiveSign(int aValue) {
		usePositiveSign = aValue;
		setSigns();
	}

	private void setSigns() {
		String plus = usePositiveSign == YES ? "+" : usePositiveSign == BLANK ? " " : "";
		formatter.setNegativePrefix(signRule == PREFIX ? "-" : signRule == PARENT ? "(" : "");
		formatter.setNegativeSuffix(signRule == SUFFIX ? "-" : signRule == PARENT ? ")" : "");
		formatter.setPositivePrefix(signRule == PREFIX ? plus : "");
		formatter.setPositiveSuffix(signRule == SUFFIX ? plus : "");
	}

	public Object initializeFrom(Tag aTag) throws IOException {
		readAttributes(aTag);
		for (Enumeration e = aTag.getAttrList().elements(); e.hasMoreElements();) {
			TagAttribute a = (TagAttribute) e.nextElement();
			String v = (String) a.getValue();
			if (a.getName().equals("decPlaces"))
				setDecimalPlaces(Integer.parseInt(v.trim()));
			else if (a.getName().equals("decimalsSepChar"))
				setDecimalSeparator(v.charAt(0));
			else if (a.getName().equals("thousandsSepChar"))
				setThousandsSeparator(v.charAt(0));
			else if (a.getName().equals("showDecimalsSep"))
				setShowDecimals(!v.equals("no"));
			else if (a.getName().equals("showThousandsSep"))
				setUseThousandsSeparator(v.equals("yes"));
			else if (a.getName().equals("signRule"))
				setSignRule(v.equals("suffix") ? SUFFIX : v.equals("parent") ? PARENT : PREFIX);
			else if (a.getName().equals("usePositiveSign"))
				setUsePositiveSign(v.equals("yes") ? YES : v.equals("blank") ? BLANK : NO);
		}
		formatter.setMultiplier(showDecimals ? 1 : (int) Math.pow(10, decimalPlaces));
		return ((FormatExternalizer) getExternalizer()).linkToDecorators(this, aTag);
	}

	/** The number (a Number or numeric text) with the formatter; "" for no value. */
	public String formatField(DataField aDataField) throws DSEInvalidClassException {
		Object v = aDataField.getValue();
		if (v == null)
			return "";
		if (v instanceof String) {
			try {
				v = new BigDecimal(((String) v).trim());
			} catch (NumberFormatException e) {
				v = null;
			}
		}
		if (!(v instanceof Number))
			throw new DSEInvalidClassException(DSEException.harmless, aDataField.getValue().getClass().getName(),
					"Invalid Class: " + aDataField.getValue() + " is not a number. Format: " + getName() + ", DataElement: "
							+ getDataElementName() + ", Process: formatField");
		return formatter.format(v);
	}

	/** Parses the whole text with the formatter; blank text gives no value. */
	public DataField unformatField(String aString, DataField aDataField) throws DSEInvalidArgumentException {
		if (aString == null || aString.trim().length() == 0) {
			aDataField.setValue(null);
			return aDataField;
		}
		String s = aString.trim();
		ParsePosition pos = new ParsePosition(0);
		Number n = formatter.parse(s, pos);
		if (n == null || pos.getIndex() != s.length())
			throw new DSEInvalidArgumentException(DSEException.harmless, aString, "Invalid Argument: " + aString
					+ " can not be parsed to a Number. Format: " + getName() + ", DataElement: " + getDataElementName()
					+ ", Process: unformatField");
		aDataField.setValue(n);
		return aDataField;
	}

	public Vector toStrings() {
		String s = tagStart();
		if (decimalPlaces != 0)
			s += "decPlaces=\"" + decimalPlaces + "\" ";
		if (getDecimalSeparator() != '.')
			s += "decimalsSepChar=" + JavaExtensions.doubleQuote(String.valueOf(getDecimalSeparator())) + " ";
		if (!showDecimals)
			s += "showDecimalsSep=\"no\" ";
		if (useThousandsSeparator)
			s += "showThousandsSep=\"yes\" thousandsSepChar=" + JavaExtensions.doubleQuote(String.valueOf(getThousandsSeparator())) + " ";
		Vector v = new Vector();
		v.addElement(s + "/>");
		return v;
	}
}
