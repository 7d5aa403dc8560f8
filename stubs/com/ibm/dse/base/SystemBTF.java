// Stand-in for IBM WSBCC com.ibm.dse.base.SystemBTF (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Start-up variables: initializeVars reads a properties file (NAME=value lines) whose variables
 * the start file and the definition files (attribute values) can use as ${NAME}.
 */
public class SystemBTF {
	private static Properties vars = new Properties();

	public static synchronized void initializeVars(String aFile) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(aFile);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		vars = p;
	}

	/** Value of variable aName: a system property, else from the variables file, else the environment. */
	public static String getVar(String aName) {
		String v = System.getProperty(aName);
		if (v == null)
			v = vars.getProperty(aName);
		if (v == null)
			v = System.getenv(aName);
		return v;
	}

	/** aText with every ${NAME} of a known variable replaced by its value. */
	public static String substitute(String aText) {
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int start;
		while ((start = aText.indexOf("${", from)) >= 0) {
			int end = aText.indexOf('}', start + 2);
			if (end < 0)
				break;
			String v = getVar(aText.substring(start + 2, end));
			sb.append(aText, from, start).append(v != null ? v : aText.substring(start, end + 1));
			from = end + 1;
		}
		return sb.append(aText.substring(from)).toString();
	}
}
