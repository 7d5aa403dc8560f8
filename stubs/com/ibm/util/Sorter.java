// Stand-in for IBM's com.ibm.util.Sorter (WebSphere utility, not served): ascending sort through java.util.Collections.
package com.ibm.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class Sorter {

	// Elements are Comparable (the callers pass Integer keys); sorted in ascending order.
	public Enumeration sort(Enumeration elementos) {
		ArrayList lista = Collections.list(elementos);
		Collections.sort(lista);
		return Collections.enumeration(lista);
	}
}
