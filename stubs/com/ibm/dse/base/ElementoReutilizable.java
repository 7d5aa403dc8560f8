// Stand-in for the local WSBCC addition com.ibm.dse.base.ElementoReutilizable (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

/**
 * A format that can be shared instead of copied: clone() returns the same instance when
 * isReutilizable() is true, a copy otherwise.
 */
public interface ElementoReutilizable {
	boolean isReutilizable();

	Object clone();
}
