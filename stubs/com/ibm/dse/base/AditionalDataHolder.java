// Helper of the stand-ins for IBM WSBCC com.ibm.dse.base.FormatElement and HashtableFormat (the real framework can't be had):
// the aditional data both keep (see AditionalDataInterface), written once.
package com.ibm.dse.base;

/**
 * The declared aditional data names and the table of the elements fetched for them; clone()
 * copies both.
 */
abstract class AditionalDataHolder implements AditionalDataInterface, Cloneable {
	private java.util.Hashtable aditionalData;
	private java.util.Vector aditionalDataNames;

	public boolean hasAditionalData() {
		return aditionalDataNames != null && aditionalDataNames.size() > 0 || aditionalData != null && aditionalData.size() > 0;
	}

	public java.util.Hashtable getAditionalData() {
		if (aditionalData == null)
			aditionalData = new java.util.Hashtable();
		return aditionalData;
	}

	public void setAditionalData(String aName, Object aValue) {
		if (aName == null)
			return;
		if (aValue == null) {
			if (!getAditionalDataNames().contains(aName))
				getAditionalDataNames().addElement(aName);
		} else {
			getAditionalData().put(aName, aValue);
		}
	}

	public void setAditionalData(java.util.Hashtable aTable) {
		aditionalData = aTable;
	}

	public java.util.Vector getAditionalDataNames() {
		if (aditionalDataNames == null)
			aditionalDataNames = new java.util.Vector();
		return aditionalDataNames;
	}

	public boolean containsAditionalDataElementName(String aName) {
		return getAditionalDataNames().contains(aName);
	}

	/** A shallow copy with copies of the aditional data table and names. */
	protected Object clone() throws CloneNotSupportedException {
		AditionalDataHolder copy = (AditionalDataHolder) super.clone();
		if (aditionalData != null)
			copy.aditionalData = (java.util.Hashtable) aditionalData.clone();
		if (aditionalDataNames != null)
			copy.aditionalDataNames = (java.util.Vector) aditionalDataNames.clone();
		return copy;
	}
}
