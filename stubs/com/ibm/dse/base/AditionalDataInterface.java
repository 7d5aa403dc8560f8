// Stand-in for the local WSBCC addition com.ibm.dse.base.AditionalDataInterface (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

/**
 * A format that needs extra data elements besides the one it formats (e.g. the user's language).
 * The names are declared in the definition (attribute "aditionalData"); AditionalDataManager
 * fetches the elements of those names from the data being formatted and stores them here.
 */
public interface AditionalDataInterface {
	/** True when aditional data names were declared (or a table was set). */
	boolean hasAditionalData();

	/** Name to DataElement table of the aditional data fetched so far. */
	java.util.Hashtable getAditionalData();

	/** With a null value: declares aName; else stores aValue under aName. */
	void setAditionalData(String aName, Object aValue);

	void setAditionalData(java.util.Hashtable aTable);

	/** The declared names. */
	java.util.Vector getAditionalDataNames();

	boolean containsAditionalDataElementName(String aName);
}
