// Stand-in for IBM WSBCC com.ibm.dse.base.BTFSerializable (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Objects that write and read their own state to object streams.
 */
public interface BTFSerializable {
	void writeObjectSerializable(ObjectOutputStream s) throws IOException;

	void readObjectSerializable(ObjectInputStream s) throws IOException;
}
