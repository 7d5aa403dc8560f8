package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.DateFormat;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 *This class extends DateFormat to also format a Long containing a date
 *written as yyyyMMdd, and to check day and month when unformatting.
 */
public class BbvaNoCorrectDateFormat extends DateFormat {
	/** Constructor for BbvaNoCorrectDateFormat. */
	public BbvaNoCorrectDateFormat() {
		super();
	}
	/** Constructor for BbvaNoCorrectDateFormat.
	 * @param aName name of the format
	 * @exception IOException
	 */
	public BbvaNoCorrectDateFormat(String aName) throws IOException {
		super(aName);
	}
	/**
	 * If the value contains an object instance of Date,
	* format it by following the formatting pattern
	* specified in the configuration file.
	* If the value contains a Long written as yyyyMMdd,
	* convert it to a date and format it with the same pattern.
	* Any other value throws an exception.
	* @param aDataField the DataField to format
	* @return String String with the formatted value
	* @exception DSEInvalidClassException the value is neither a Date nor a Long
	*/
	public String formatField(DataField aDataField)
		throws DSEInvalidClassException {

		if (aDataField.getValue() instanceof Date) {
			/*The field contains a date*/
			return super.formatField(aDataField);
		} else if (aDataField.getValue() instanceof Long) {
			/*Si estamos formateando un Long, debemos pasarlo a String con el
			 * conversor de Fechas aplicable*/
			long dato = ((Long) aDataField.getValue()).longValue();
			// Splits the yyyyMMdd value arithmetically. Example: 20240315 gives year 2024, month 3
			// and day 15.
			long ano = dato / (long) 10000;
			long mes = (dato - (ano * (long) 10000)) / (long) 100;
			long dia = dato - (ano * (long) 10000) - (mes * (long) 100);
			SimpleDateFormat dateConverter =
				new SimpleDateFormat(getPattern());
			// GregorianCalendar months start at zero, hence mes - 1. Out-of-range parts are rolled
			// over leniently and not rejected.
			Calendar cal =
				new GregorianCalendar(
					(int) ano,
					(int) (mes - (long) 1),
					(int) dia);
			return dateConverter.format(cal.getTime());
		} else {
			/*The field is not a date*/
			String className = (aDataField.getValue() == null) ? "null" : aDataField.getValue().getClass().getName();
			throw new DSEInvalidClassException(
				DSEException.harmless,
				className,
				"Invalid Class: class "
					+ className
					+ "is not valid "
					+ ". Format: "
					+ this.getName()
					+ ", DataElement: "
					+ getDataElementName()
					+ ", Process: formatField");
		}
	}
	/**
	 * Verify that the string contains a date with the
	 * format specified in the configuration file.
	 * If the string contains a date in the correct format,
	 * convert it to a Date object. If the string contains
	 * a date but the format is incorrect,
	 * throw a DSEInvalidArgumentException.
	 * @param aString the String to unformat
	 * @param aDataField the DataField associated to the string
	 * @return DataField associated to the DataElement
	 * This datafield value is set to the date value
	 * contained in the string
	 * @exception DSEInvalidArgumentException
	 * The string is not a valid date
	 */
	public DataField unformatField(
		String aString,
		DataField aDataField)
		throws DSEInvalidArgumentException {

		// A new formatter is built on each call, because SimpleDateFormat is not thread-safe.
		SimpleDateFormat dateConverter =
			new SimpleDateFormat(getPattern());

		// Runs before parsing so that a day the month cannot hold is rejected and not rolled into
		// the next month, which SimpleDateFormat's default leniency would do.
		validaDate(aString);

		try {
			Date aDate = dateConverter.parse(aString);
			aDataField.setValue(aDate);
		} catch (ParseException e) {
			String tempString;

			tempString = aString;
			// Only the last part of the message is truncated to 15 characters plus "...". The full
			// string is still passed as the argument.
			if (aString.length() > 15) {
				tempString = aString.substring(0, 15) + "...";
			}

			throw new DSEInvalidArgumentException(
				DSEException.harmless,
				aString,
				"Invalid Argument: "
					+ aString
					+ "can not be parsed to a Date"
					+ ". Format: "
					+ this.getName()
					+ ", DataElement: "
					+ getDataElementName()
					+ ", Process: unformatField"
					+ ", String: "
					+ tempString);
		}

		return aDataField;
	}

	/** Método que valida el correcto formateo de la fecha
	  *@param sFecha	Fecha
	  *@exception DSEInvalidArgumentException
	  */
	private void validaDate(String sFecha)
		throws DSEInvalidArgumentException {
		int elDia = 0;
		int elMes = 0;

		String patron = getPattern();

		// The date and the pattern are both split on "/". Patterns without exactly three
		// "/"-separated parts, or dates with fewer or non-numeric parts, are rejected here with
		// the declared exception.
		StringTokenizer fechaTok =
			new StringTokenizer(sFecha, "/"); //NOSONAR
		StringTokenizer patronTok =
			new StringTokenizer(patron, "/"); //NOSONAR
		String primerTok = "";
		String segundoTok = "";
		String tercerTok = "";

		// Each pattern token that contains 'd' or 'M' consumes a date token. The year token is
		// left unread.
		try {
			primerTok = patronTok.nextToken();
			if (primerTok.indexOf("d") != -1) {
				elDia = Integer.parseInt(fechaTok.nextToken());
			} else if (primerTok.indexOf("M") != -1) {
				elMes = Integer.parseInt(fechaTok.nextToken());
			}
			segundoTok = patronTok.nextToken();
			if (segundoTok.indexOf("d") != -1) {
				elDia = Integer.parseInt(fechaTok.nextToken());
			} else if (segundoTok.indexOf("M") != -1) {
				elMes = Integer.parseInt(fechaTok.nextToken());
			}
			tercerTok = patronTok.nextToken();
			if (tercerTok.indexOf("d") != -1) {
				elDia = Integer.parseInt(fechaTok.nextToken());
			} else if (tercerTok.indexOf("M") != -1) {
				elMes = Integer.parseInt(fechaTok.nextToken());
			}
		} catch (NumberFormatException | NoSuchElementException e) {
			throw new DSEInvalidArgumentException(
				DSEException.harmless,
				this.getClass().getName(),
				"Error al desformatear fecha, formato incorrecto: "
					+ sFecha
					+ "-Patron: "
					+ getPattern());
		}

		int diasCorrectos = 0;
		// Month 0 or negative months pass this check. With them diasCorrectos stays 0, so any
		// positive day is rejected.
		if (elMes < 13) {
			if (elMes == 1
				| elMes == 3
				| elMes == 5
				| elMes == 7
				| elMes == 8
				| elMes == 10
				| elMes == 12) {
				diasCorrectos = 31;
			}
			if (elMes == 4
				| elMes == 6
				| elMes == 9
				| elMes == 11) {
				diasCorrectos = 30;
			}
			// February allows 28 days, and the 29th only when a strict parse accepts the date,
			// which happens in leap years.
			if (elMes == 2) {
				diasCorrectos = 28;
				if (elDia == 29) {
					SimpleDateFormat estricto = new SimpleDateFormat(patron);
					estricto.setLenient(false);
					try {
						estricto.parse(sFecha);
						diasCorrectos = 29;
					} catch (ParseException e) {
						// Not a leap year: the 29th stays rejected.
					}
				}
			}
			if (elDia > diasCorrectos) {
				throw new DSEInvalidArgumentException(
					DSEException.harmless,
					this.getClass().getName(),
					"Error al desformatear fecha, dia incorrecto: "
						+ sFecha
						+ "-Patron: "
						+ getPattern());
			}
		} else {
			throw new DSEInvalidArgumentException(
				DSEException.harmless,
				this.getClass().getName(),
				"Error al desformatear fecha, mes incorrecto: "
					+ sFecha
					+ "-Patron: "
					+ getPattern());
		}
	}
}
