/*
 * Extends OmData with a predesformatearCabecera hook that leaves messages unchanged.
 */
package com.meltenix.ii.sf.listenermq.cics;

import com.meltenix.ii.sf.listenermq.OmData;

public class OmDataCics extends OmData {

	/**
	 * Returns the given message itself, null included, with no parsing.
	 */
	public String predesformatearCabecera(String mensaje) {
		
		return mensaje;
	}
}
