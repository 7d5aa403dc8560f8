// Stand-in for IBM WSBCC com.ibm.dse.base.Operation (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

/**
 * An operation (see DSEOperation).
 */
public interface Operation {
	String getName();
}
