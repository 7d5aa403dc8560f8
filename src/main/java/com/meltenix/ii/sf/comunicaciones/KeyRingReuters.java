package com.meltenix.ii.sf.comunicaciones;

import com.ibm.sslight.SSLightKeyRing;

public class KeyRingReuters implements SSLightKeyRing
{
	/**
	 * Returns the shared static field, so every instance reports identical key ring data.
	 */
	public String getKeyRingData()
	{
		return keyRingData;
	}

	public static String keyRingData = "";
}
