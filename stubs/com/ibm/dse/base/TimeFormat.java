// Stand-in for IBM WSBCC com.ibm.dse.base.TimeFormat (the real framework can't be had): written from the project's callers.
package com.ibm.dse.base;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;

/**
 * Time field format: a DateFormat whose pattern defaults to "HH:mm:ss" and whose am/pm marks
 * (getAmPmStrings) come from the attributes "amString" and "pmString" (default AM, PM).
 */
public class TimeFormat extends DateFormat {
	private String[] amPmStrings = { "AM", "PM" };

	public TimeFormat() {
		setPattern("HH:mm:ss");
	}

	public TimeFormat(String aName) throws IOException {
		setPattern("HH:mm:ss");
		setName(aName);
		readExternal();
	}

	public String[] getAmPmStrings() {
		return (String[]) amPmStrings.clone();
	}

	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		if (aTag.getAttrValue("amString") != null)
			amPmStrings[0] = aTag.getAttrValue("amString");
		if (aTag.getAttrValue("pmString") != null)
			amPmStrings[1] = aTag.getAttrValue("pmString");
		return super.initializeFrom(aTag);
	}

	protected SimpleDateFormat converter() {
		DateFormatSymbols symbols = new DateFormatSymbols();
		symbols.setAmPmStrings(getAmPmStrings());
		SimpleDateFormat f = new SimpleDateFormat(getPattern(), symbols);
		f.setLenient(false);
		return f;
	}
}
