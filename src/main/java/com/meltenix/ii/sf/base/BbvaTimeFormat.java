package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.TimeFormat;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BbvaTimeFormat extends TimeFormat {

	/**
	 * 
	 * Constructor de la clase BbvaTimeFormat.
	 * <hr>
	 * 
	 */
	public BbvaTimeFormat()  
	{
		super();
	}
	
	/**
     * Constructor
     *
     * @param aName <code>String</code>.
     * @throws IOException
     */
	public BbvaTimeFormat(String aName) throws IOException 
	{
		super (aName);
	}
	
	/**
     * Formatea el <code>field</code> en un <code>String</code>, basado en las
     * caracter&iacute;sticas de formato definidas para el
     * <code>DataElement</code>.
	 * @param aDataElement <code>field</code> que tiene el valor.
     * @return <code>String</code> luego del formateo.
	 */
	public String formatField(DataField aDataElement) throws DSEInvalidClassException{
		
		// Date values use the inherited formatting unchanged.
		if (aDataElement.getValue() instanceof Date){
			return super.formatField(aDataElement);
		}
		else if(aDataElement.getValue() instanceof Long){
			// Valor con formato HHMMSScc
			long dato = ((Long) aDataElement.getValue()).longValue();
			// A Long is split as HHMMSScc. Example: 13452199 gives hour 13, minute 45, second 21,
			// and the hundredths 99 are ignored.
			long hora = dato / 1000000;
			long min  = (dato - (hora * 1000000)) / 10000;
			long seg  = (dato - (hora * 1000000) - (min * 10000)) / 100;
			
			DateFormatSymbols dateSymbols = new DateFormatSymbols();
			dateSymbols.setAmPmStrings (getAmPmStrings());

			SimpleDateFormat dateConverter = new SimpleDateFormat (getPattern (), dateSymbols);			
			// The calendar starts at the current date and time. Only hour, minute and second are
			// replaced, so the day and milliseconds come from now.
			Calendar cal =  new GregorianCalendar();
			cal.set(Calendar.HOUR_OF_DAY, (int)hora);
			cal.set(Calendar.MINUTE,(int)min);
			cal.set(Calendar.SECOND,(int)seg);
			
			return dateConverter.format(cal.getTime());
		}
		else{	
			// A null value also ends up here and is reported as an invalid class.
			String className = (aDataElement.getValue () == null) ? "null" : aDataElement.getValue ().getClass ().getName ();
			throw new DSEInvalidClassException (DSEException.harmless
                                             , className
                                             , "Invalid Class: class " + className + "is not valid " + ". Format: " + getName () + ", DataElement: " + getDataElementName () + ", Process: formatField");
		}
	}
}
