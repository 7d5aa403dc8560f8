/*
 * Formats date fields whose value is either a Date, handled by the base DateFormat, or a Long
 * holding the year, month and day digits as aaaammdd. A Long is split arithmetically and rendered
 * with the same pattern, and any other value, null included, raises DSEInvalidClassException
 * naming its class.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.DateFormat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <tt>BbvaDateFormat</tt> admite fechas como Date o como Long con formato aaaammdd.
 */
public class BbvaDateFormat extends DateFormat {
/**
 * BbvaDateFormat constructor comment.
 */
public BbvaDateFormat() {
    super();
}
/**
 * BbvaDateFormat constructor comment.
 * @param aName java.lang.String
 * @exception java.io.IOException
 */
public BbvaDateFormat(String aName) throws IOException {
	super(aName);
}
/**
 * formatField.
 * @return java.lang.String
 * @param aDataField com.ibm.dse.base.DataField
 * @exception com.ibm.dse.base.DSEInvalidClassException */
public String formatField(DataField aDataField) throws DSEInvalidClassException {
	if (aDataField.getValue() instanceof Date) {
	    return super.formatField(aDataField);
	 } else if (aDataField.getValue() instanceof Long) {
	     long dato = ((Long) aDataField.getValue()).longValue();
	     // Dividing by 10000 keeps the year digits, and the remainder splits into month (hundreds)
	     // and day (units), so trailing digits 1207 give month 12 and day 7.
	     long ano = dato / 10000;
	     long mes = (dato - (ano*10000)) / 100;
	     long dia = dato - ((ano*10000) + (mes*100));
	     
	     // A new SimpleDateFormat is built on each call from the configured pattern, using the
	     // default locale.
	     SimpleDateFormat dateConverter = new SimpleDateFormat(getPattern());
	     // Calendar months start at 0, hence mes-1; GregorianCalendar is lenient by default, so an
	     // out-of-range month or day rolls over instead of failing.
	     Calendar cal = new GregorianCalendar((int)ano, (int)(mes-1), (int)dia);
	     return dateConverter.format(cal.getTime());
	 } else 	
		throw new DSEInvalidClassException(DSEException.harmless,
			(aDataField.getValue() == null) ? "null" : aDataField.getValue().getClass().getName(),
			"Invalid Class: class "
				+ ((aDataField.getValue() == null) ? "null" : aDataField.getValue().getClass().getName())
				+ "is not valid "
				+ ". Format: "
				+ getName()
				+ ", DataElement: "
				+ getDataElementName()
				+ ", Process: formatField");
  }
}
