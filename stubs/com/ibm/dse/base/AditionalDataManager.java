// Stand-in for the local WSBCC addition com.ibm.dse.base.AditionalDataManager (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.util.Enumeration;

/**
 * Fills the aditional data of a format (see AditionalDataInterface) from the data it formats, and
 * passes a container format's aditional data on to its elements.
 */
public class AditionalDataManager {

	/** Stores in aFormat every declared aditional data element found in aContext (or its parents). */
	public static void addAditionalData(AditionalDataInterface aFormat, Context aContext) {
		for (Enumeration e = aFormat.getAditionalDataNames().elements(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			try {
				aFormat.setAditionalData(name, aContext.getElementAt(name));
			} catch (DSEObjectNotFoundException ex) {
				Trace.trace(AditionalDataManager.class.getName(), 32, "", "Aditional data " + name + " not found in context "
						+ aContext.getName());
			}
		}
	}

	public static void addAditionalData(AditionalDataInterface aFormat, KeyedCollection aCollection) {
		addFrom(aFormat, aCollection);
	}

	public static void addAditionalData(AditionalDataInterface aFormat, IndexedCollection aCollection) {
		addFrom(aFormat, aCollection);
	}

	private static void addFrom(AditionalDataInterface aFormat, DataCollection aCollection) {
		for (Enumeration e = aFormat.getAditionalDataNames().elements(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			try {
				aFormat.setAditionalData(name, aCollection.getElementAt(name));
			} catch (DSEObjectNotFoundException ex) {
				Trace.trace(AditionalDataManager.class.getName(), 32, "", "Aditional data " + name + " not found in "
						+ aCollection.getName());
			}
		}
	}

	/** Copies the aditional data held by aSource (when it has any) into aTarget. */
	public static void copyAdtionaldata(Object aSource, AditionalDataInterface aTarget) {
		if (!(aSource instanceof AditionalDataInterface) || aSource == aTarget)
			return;
		java.util.Hashtable data = ((AditionalDataInterface) aSource).getAditionalData();
		if (data == null)
			return;
		for (Enumeration e = data.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object value = data.get(key);
			if (value != null)
				aTarget.getAditionalData().put(key, value);
		}
	}
}
