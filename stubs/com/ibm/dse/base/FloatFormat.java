// Stand-in for IBM WSBCC com.ibm.dse.base.FloatFormat (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

/**
 * Floating point field format: writes a Number (or numeric text) with Double.toString and reads
 * the text back as a Double. Definition attributes: those of FormatElement.
 */
public class FloatFormat extends FieldFormat {

	public FloatFormat() {
	}

	public FloatFormat(String aName) throws java.io.IOException {
		super(aName);
	}

	public String formatField(DataField aDataField) throws DSEInvalidClassException, DSEInvalidArgumentException {
		Object v = aDataField.getValue();
		if (v == null)
			return "";
		try {
			return String.valueOf(v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim()));
		} catch (NumberFormatException e) {
			throw new DSEInvalidClassException(DSEException.harmless, v.getClass().getName(), "Invalid Class: " + v
					+ " is not a number. Format: " + getName() + ", DataElement: " + getDataElementName() + ", Process: formatField");
		}
	}

	public DataField unformatField(String aString, DataField aDataField) throws DSEInvalidArgumentException {
		if (aString == null || aString.trim().length() == 0) {
			aDataField.setValue(null);
			return aDataField;
		}
		try {
			aDataField.setValue(Double.valueOf(aString.trim()));
		} catch (NumberFormatException e) {
			throw new DSEInvalidArgumentException(DSEException.harmless, aString, "Invalid Argument: " + aString
					+ " can not be parsed to a Float. Format: " + getName() + ", DataElement: " + getDataElementName());
		}
		return aDataField;
	}
}
