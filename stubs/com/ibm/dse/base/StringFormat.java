// Stand-in for IBM WSBCC com.ibm.dse.base.StringFormat (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

/**
 * Text field format: writes the value's text ("" for none) and reads the text back as a String.
 * Definition attributes: those of FormatElement.
 */
public class StringFormat extends FieldFormat {

	public StringFormat() {
	}

	public StringFormat(String aName) throws java.io.IOException {
		super(aName);
	}

	public Object initializeFrom(Tag aTag) throws java.io.IOException {
		readAttributes(aTag);
		return ((FormatExternalizer) getExternalizer()).linkToDecorators(this, aTag);
	}

	public String formatField(DataField aDataField) throws DSEInvalidClassException {
		return aDataField.getValue() == null ? "" : aDataField.getValue().toString();
	}

	public DataField unformatField(String aString, DataField aDataField) throws DSEInvalidArgumentException {
		aDataField.setValue(aString);
		return aDataField;
	}
}
