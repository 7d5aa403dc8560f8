// Stand-in for IBM WSBCC com.ibm.dse.base.KeyedCollectionFormat (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;

/**
 * Record format of a KeyedCollection (see RecordFormat, whose behaviour it has).
 */
public class KeyedCollectionFormat extends RecordFormat {

	public KeyedCollectionFormat() {
	}

	public KeyedCollectionFormat(String aName) throws IOException {
		super(aName);
	}
}
