// Stand-in for IBM WSBCC com.ibm.dse.base.NullCheckDecorator (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;

/**
 * Decorator for fields that may have no value: a field without value formats as "" (the
 * decorated format is not called) and an empty text unformats to no value.
 */
public class NullCheckDecorator extends FormatDecorator {

	public NullCheckDecorator() {
	}

	public NullCheckDecorator(String aName) throws IOException {
		super(aName);
	}

	public Object initializeFrom(Tag aTag) {
		return this;
	}

	public String format(DataElement aDataElement) throws DSEInvalidClassException, DSEInvalidRequestException, DSEInvalidArgumentException {
		if (aDataElement instanceof DataField && aDataElement.getValue() == null
				|| aDataElement instanceof DataCollection && !JavaExtensions.isEmpty(getDataElementName()) && valueIn(aDataElement) == null)
			return "";
		return super.format(aDataElement);
	}

	private Object valueIn(DataElement aCollection) {
		try {
			return ((DataCollection) aCollection).getElementAt(getDataElementName()).getValue();
		} catch (DSEObjectNotFoundException e) {
			return null;
		}
	}

	public DataElement unformat(String aString, DataElement aDataElement) throws DSEInvalidRequestException, DSEInvalidArgumentException {
		String s = aString == null ? "" : removeDecoration(aString);
		if (s.length() == 0 && aDataElement instanceof DataField) {
			aDataElement.setValue(null);
			return aDataElement;
		}
		return getDecorated().unformat(s, aDataElement);
	}
}
