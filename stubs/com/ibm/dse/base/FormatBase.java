// Helper of the stand-ins for IBM WSBCC com.ibm.dse.base.FormatElement and HashtableFormat (the real framework can't be had):
// what both keep (name, data element name, description, reusability, aditional data, see AditionalDataInterface), written once.
package com.ibm.dse.base;

import java.util.Enumeration;

/**
 * The members common to FormatElement and HashtableFormat (which is not a FormatElement): name,
 * data element name, description, the reusable flag, getNombreCambiado, the reading of the
 * attributes "dataName", "description" and "aditionalData", the opening of the definition line,
 * and the declared aditional data names with the table of the elements fetched for them; clone()
 * copies both.
 */
abstract class FormatBase implements AditionalDataInterface, Cloneable {
	private String name;
	public String dataElementName = "";
	protected String description = "";
	protected boolean reutilizable;
	private java.util.Hashtable aditionalData;
	private java.util.Vector aditionalDataNames;

	void readAttributes(Tag aTag) {
		for (Enumeration e = aTag.getAttrList().elements(); e.hasMoreElements();) {
			TagAttribute a = (TagAttribute) e.nextElement();
			if (a.getName().equals("dataName"))
				setDataElementName((String) a.getValue());
			else if (a.getName().equals("description"))
				setDescription((String) a.getValue());
			else if (a.getName().equals("aditionalData"))
				setAditionalData((String) a.getValue(), null);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		name = aName;
	}

	public String getDataElementName() {
		return dataElementName;
	}

	public void setDataElementName(String aName) {
		dataElementName = aName == null ? "" : aName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String aDescription) {
		description = aDescription == null ? "" : aDescription;
	}

	public void setReutilizable(boolean aValue) {
		reutilizable = aValue;
	}

	public boolean isReutilizable() {
		return reutilizable;
	}

	/** True when getNombreCambiado adds getPostNombre() to the name. */
	public boolean cambiaNombre() {
		return false;
	}

	public String getPostNombre() {
		return "";
	}

	/** The description when there is one, else the data element name; plus getPostNombre() if cambiaNombre(). */
	public String getNombreCambiado() {
		String n = JavaExtensions.isEmpty(getDescription()) ? getDataElementName() : getDescription();
		return cambiaNombre() ? n + getPostNombre() : n;
	}

	/** The tag name of this class in the format tag-class table (the class name if absent). */
	public String getTagName() {
		Object tag = FormatElement.getExternalizer().getTagClassTable().keyAtValue(getClass().getName());
		return tag != null ? (String) tag : getClass().getName();
	}

	/** Opening of this format's definition line, without its closing bracket. */
	protected String tagStart() {
		String s = "<" + getTagName() + " ";
		s = JavaExtensions.addAttribute(s, "dataName", getDataElementName());
		return JavaExtensions.addAttribute(s, "description", getDescription());
	}

	public abstract Vector toStrings();

	public String toString() {
		return toStrings().toOneString();
	}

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
		FormatBase copy = (FormatBase) super.clone();
		if (aditionalData != null)
			copy.aditionalData = (java.util.Hashtable) aditionalData.clone();
		if (aditionalDataNames != null)
			copy.aditionalDataNames = (java.util.Vector) aditionalDataNames.clone();
		return copy;
	}
}
