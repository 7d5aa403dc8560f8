// Stand-in for IBM WSBCC com.ibm.dse.base.FieldFormat (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

/**
 * Format of one DataField: format/unformat find the field (the element given, or the element
 * getDataElementName() inside a collection given) and call formatField/unformatField, which the
 * concrete field formats define. This base writes the value as text and reads the text back.
 */
public class FieldFormat extends FormatElement {

	public FieldFormat() {
	}

	public FieldFormat(String aName) throws java.io.IOException {
		super(aName);
	}

	public String format(DataElement aDataElement) throws DSEInvalidClassException, DSEInvalidRequestException, DSEInvalidArgumentException {
		DataElement d = field(aDataElement);
		if (!(d instanceof DataField))
			throw new DSEInvalidClassException(DSEException.harmless, d.getClass().getName(), "Invalid Class: "
					+ d.getClass().getName() + " is not a field. Format: " + getName() + ", DataElement: " + getDataElementName()
					+ ", Process: format");
		return formatField((DataField) d);
	}

	public DataElement unformat(String aString, DataElement aDataElement) throws DSEInvalidRequestException, DSEInvalidArgumentException {
		DataElement d = field(aDataElement);
		if (!(d instanceof DataField))
			throw new DSEInvalidRequestException(DSEException.harmless, getDataElementName(), "Invalid Request: "
					+ d.getClass().getName() + " is not a field. Format: " + getName() + ", DataElement: " + getDataElementName()
					+ ", Process: unformat");
		unformatField(aString, (DataField) d);
		return aDataElement;
	}

	/** The field this format works on: aDataElement itself, or its element getDataElementName() when it is a collection. */
	protected DataElement field(DataElement aDataElement) throws DSEInvalidRequestException {
		if (aDataElement == null)
			throw new DSEInvalidRequestException(DSEException.harmless, getDataElementName(), "Invalid Request: no data element. Format: "
					+ getName() + ", DataElement: " + getDataElementName());
		if (aDataElement instanceof DataCollection && !JavaExtensions.isEmpty(getDataElementName())) {
			try {
				return ((DataCollection) aDataElement).getElementAt(getDataElementName());
			} catch (DSEObjectNotFoundException e) {
				throw new DSEInvalidRequestException(DSEException.harmless, getDataElementName(), "Invalid Request: "
						+ getDataElementName() + " not in " + aDataElement.getName() + ". Format: " + getName());
			}
		}
		return aDataElement;
	}

	/** The value as text ("" for none). */
	public String formatField(DataField aDataField) throws DSEInvalidClassException, DSEInvalidArgumentException {
		return aDataField.getValue() == null ? "" : aDataField.getValue().toString();
	}

	/** Stores aString as the value. */
	public DataField unformatField(String aString, DataField aDataField) throws DSEInvalidArgumentException {
		aDataField.setValue(aString);
		return aDataField;
	}
}
