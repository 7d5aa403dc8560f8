// Stand-in for IBM WSBCC com.ibm.dse.base.RecordFormat (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;

/**
 * The format of the "record" definitions: a KeyedCollectionFormat (see it), as the project's callers take it
 * (ResGestionErrores casts a record definition to KeyedCollectionFormat; BbvaXMLFormat, a RecordFormat, to its
 * KeyedCollectionFormat).
 */
public class RecordFormat extends KeyedCollectionFormat {

	public RecordFormat() {
	}

	public RecordFormat(String aName) throws IOException {
		super(aName);
	}
}
