// Stand-in for IBM WSBCC com.ibm.dse.base.ObjectFormat (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

/**
 * Format that passes values through as objects: unformat(Object, DataElement) stores the object
 * itself in the field; format gives the value's text.
 */
public class ObjectFormat extends FieldFormat {

	public ObjectFormat() {
	}

	/** Stores anObject unchanged as the value of the field. */
	public DataElement unformat(Object anObject, DataElement aDataElement) throws DSEInvalidRequestException, DSEInvalidArgumentException {
		DataElement d = field(aDataElement);
		d.setValue(anObject);
		return aDataElement;
	}
}
