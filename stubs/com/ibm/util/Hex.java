// Stand-in for IBM's com.ibm.util.Hex (WebSphere utility, not served): hex text through java.util.HexFormat.
package com.ibm.util;

import java.util.HexFormat;

public class Hex {

	public static String toString(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}

	// Reads upper or lower case digits.
	public static byte[] toByteArray(String hex) {
		return HexFormat.of().parseHex(hex);
	}
}
