package com.meltenix.ii.sf.servicios.guc.beanmapper;

import java.util.Date;

/**
 * Date parsing for StringConverter, done by org.jdom.contrib.beans.DateUtils (jdom-contrib):
 * Date(String), the default DateFormat, milliseconds, or ISO 8601.
 */
public class DateUtils {

	/**
	 * Returns whatever the jdom-contrib parser returns for text, with no extra handling.
	 */
	public static Date parseDate(String text) {
		return org.jdom.contrib.beans.DateUtils.parseDate(text);
	}
}
