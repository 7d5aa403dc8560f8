// Stand-in for IBM WSBCC com.ibm.dse.base.Externalizable (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;

/**
 * Objects built from a definition tag (see Externalizer) and able to print themselves back as
 * tag lines.
 */
public interface Externalizable {
	/** Initializes this object from its definition tag; returns the object to use (normally this). */
	Object initializeFrom(Tag aTag) throws IOException, DSEException;

	/** This object as definition-file lines; nested vectors are sub-element lines (see Vector.tabulate). */
	Vector toStrings();
}
