/*
 * Formats and parses numbers in the same separator-free text as BbvaNumericStringFormat, where the
 * last digit and the sign are folded into one character from a lookup table, but this class also
 * accepts a field whose value is a String. formatField first turns such a String into a Double so
 * the inherited formatter can render it; if that fails, it formats the raw value instead. After
 * that, formatField pads the decimals, removes the separator and replaces the last digit.
 * unformatField splits the text at getDecimalPlaces, maps the final byte to a digit and a sign,
 * and parses the rebuilt number back into the field.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.NumericStringFormat;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.text.ParseException;

/**
 * Formato num&eacute;rico que admite tambi&eacute;n valores
 * <code>String</code>.
 * <p>
 * Si el valor del campo es un <code>String</code> se convierte a
 * num&eacute;rico antes de formatearlo.
 * </p>
 */
public class BbvaNumericStringFormatDummyData extends NumericStringFormat {
    /**
     * Positive endings indexed by the last digit: a final 0 is written as '{' and a final 9 as
     * 'I'.
     */
    private static final char[] ultimosBytesPositivos = {'{', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I'};
    /**
     * Negative endings kept as one-byte arrays and indexed by the last digit in the same way.
     */
    private static final byte[][] ultimosBytesNegativosByte = {{0x7d}, {0x4a}, {0x4b}, {0x4c}, {0x4d}, {0x4e}, {0x4f}, {0x50}, {0x51}, {0x52}};
    private static String[] ultimosBytesNegativos = new String[10];

    static {
        // Filled once at class load; new String decodes each byte with the platform default
        // charset, the same charset getBytes uses in unformatField.
        for (int i = 0; i < 10; i++) {
            ultimosBytesNegativos[i] = new String(ultimosBytesNegativosByte[i]);
        }
    }

    /**
     * Constructor para <code>BbvaNumericStringFormatDummyData</code>.
     */
    public BbvaNumericStringFormatDummyData () {
    }

    /**
     * Constructor
     *
     * @param aName <code>String</code>.
     * @throws IOException
     */
    public BbvaNumericStringFormatDummyData (String aName) throws IOException {
        super (aName);
    }

    /**
     * Formatea el <code>  field  </code> en un <code>String</code>,siguiendo
     * las caracter&iacute;sticas de formato definidas para el
     * <code>DataElement</code>.Si existe un <code>String</code> en el valor
     * del <code>  field  </code>, es trasformado a valor num&eacute;rico.
     * @param aDataField <code>field</code> que tiene el valor.
     * @return <code>String</code> luego del formateo.
     */
    public String formatField (DataField aDataField) {

        StringBuffer sB     = null;
        String       dato   = "";
        int          longitud   = 0;
        int          ultimoDigito  = 0;
        int          posDecimal = 0;
        int          numDecimales  = 0;
        int          faltanDecimales = 0;
        char         ultimoByte    = 0;

        // Numeric text such as "12.5" is converted first, so a String value and a numeric value
        // with the same amount produce the same output.
        if (aDataField.getValue() instanceof String) {
            try {
                Double d = new Double ((String)aDataField.getValue());

                dato    = getFormatter ().format (d).trim ();

            }
            catch (Exception e) {

                // Any exception from the conversion or the formatting is logged with the field's
                // name and value, and then the raw String is given to the formatter; an exception
                // from that second attempt is not caught here.
                Trace.trace(this.getClass().getName(), 32,"CCDD", "** (" + this.getClass().getName() + ")ERROR al formatear un String como numérico en el campo: " + aDataField.getName() + ", Valor: "+(String)aDataField.getValue());

                dato = getFormatter().format(aDataField.getValue()).trim();
            }
        }
        else {

          dato    = getFormatter ().format (aDataField.getValue()).trim ();
        }

        longitud    = dato.length ();
        posDecimal  = dato.indexOf (getDecimalSeparator ());

        // Example: "3.1" with 3 decimal places gives posDecimal 1, numDecimales 1 and
        // faltanDecimales 2, so dato becomes "31" and then "3100".
        if (posDecimal > 0) {
            numDecimales    = longitud - posDecimal - 1;
            faltanDecimales = getDecimalPlaces () - numDecimales;
            dato            = new StringBuffer (dato.substring (0, posDecimal)).append (dato.substring (posDecimal + 1, longitud)).toString ();
            // The loop is skipped when faltanDecimales is zero or negative, which leaves any extra
            // decimals in place.
            for (int i = 0; i < faltanDecimales; i++)
                dato = new StringBuffer (dato).append ('0').toString ();
        } else if (posDecimal < 0 && getShowDecimals ()) {
            // A value with no separator gets getDecimalPlaces zeros when decimals are shown, so
            // "42" with 2 places becomes "4200"; if getShowDecimals is false, it stays "42".
            for (int i = 0; i < getDecimalPlaces (); i++)
                dato = new StringBuffer (dato).append ('0').toString ();
        }
        longitud = dato.length ();
        // The last character minus 0x30 gives its value 0 to 9, which is the index into both
        // tables.
        ultimoDigito  = dato.charAt (longitud - 1) - 0x30;
        sB           = new StringBuffer ();
        if (dato.charAt (0) == '-') {
            // The '-' is removed and the sign is carried only by the negative table: "-3100"
            // becomes "310" followed by ultimosBytesNegativos[0].
            sB = new StringBuffer (dato.substring (1, longitud - 1));
            sB.append (ultimosBytesNegativos[ultimoDigito]);
        } else {
            sB = new StringBuffer (dato.substring (0, longitud - 1));
            // A positive "3100" becomes "310" followed by ultimosBytesPositivos[0], that is
            // "310{".
            sB.append (ultimosBytesPositivos[ultimoDigito]);
        }
        return sB.toString ();
      }

    /**
     * Interpreta un <code>String</code> basado en las caracter&iacute;sticas
     * de formato definidas y deja el valor num&eacute;rico resultante en el
     * <code>field</code>.
     * @param aString <code>String</code> a ser interpretado.
     * @param aDataField <code>field</code> que contendr&aacute; el valor del
     * elemento de informaci&oacute;n.
     * @throws DSEInvalidArgumentException
     * @return <code>DataField</code> luego de la interpretaci&oacute;n.
     */
    public DataField unformatField (String aString, DataField aDataField) throws DSEInvalidArgumentException {
        try {
            int         numDecimales      = 0;
            int         longString        = 0;
            char        signo             = '+';
            char        ultimoDigito      = ' ';
            StringBuffer aux              = new StringBuffer ();

            longString    = aString.length ();
            numDecimales  = getDecimalPlaces ();

            // The text is read from its end: the last getDecimalPlaces characters are the
            // decimals, including the substituted final character. A six-character input with 3
            // places gives the first three characters, the separator, then the fourth and fifth
            // characters, and the decoded digit is added afterwards.
            if (numDecimales > 0) {
                aux.append (aString.substring (0, longString - numDecimales));
                aux.append (getDecimalSeparator ());
                aux.append (aString.substring (longString - numDecimales, longString - 1));
            }
            else {
                // With no decimal places, everything except the substituted last character is
                // kept.
                aux.append (aString.substring (0, longString - 1));
            }


            // The digit and the sign both come from this single byte.
            int ultimoByte = aString.getBytes ()[longString - 1];

            //Para los bytes positivos
            switch (ultimoByte) {
                // Values 65 to 73 map to '1' to '9' and leave the sign as '+'.
                case 65 : ultimoDigito = '1'; break;
                case 66 : ultimoDigito = '2'; break;
                case 67 : ultimoDigito = '3'; break;
                case 68 : ultimoDigito = '4'; break;
                case 69 : ultimoDigito = '5'; break;
                case 70 : ultimoDigito = '6'; break;
                case 71 : ultimoDigito = '7'; break;
                case 72 : ultimoDigito = '8'; break;
                case 73 : ultimoDigito = '9'; break;
            }

            //Para los bytes negativos
            switch(ultimoByte) {
                // Values 74 to 82 map to '1' to '9' and set the sign to '-'.
                case 74 : ultimoDigito = '1'; signo = '-'; break;
                case 75 : ultimoDigito = '2'; signo = '-'; break;
                case 76 : ultimoDigito = '3'; signo = '-'; break;
                case 77 : ultimoDigito = '4'; signo = '-'; break;
                case 78 : ultimoDigito = '5'; signo = '-'; break;
                case 79 : ultimoDigito = '6'; signo = '-'; break;
                case 80 : ultimoDigito = '7'; signo = '-'; break;
                case 81 : ultimoDigito = '8'; signo = '-'; break;
                case 82 : ultimoDigito = '9'; signo = '-'; break;
            }

            //Para el caso del 0
            switch(ultimoByte) {
                // 123 is a positive zero and 125 a negative zero. The three switches test
                // different values, so at most one of them matches; any other byte leaves the
                // space from the declaration as the last digit.
                case 123: ultimoDigito = '0'; break;
                case 125: ultimoDigito = '0'; signo = '-'; break;
            }
            aux.append (ultimoDigito);
            // The '-' is inserted at index 0 after the whole number is built, so parse sees a
            // leading minus for any byte from 74 to 82 and for 125.
            if (signo == '-')
                aux.insert (0, signo);

            // Stores the parsed value in the field and returns that same field object.
            aDataField.setValue (getFormatter ().parse (aux.toString ()));
            return aDataField;
        }
        catch (ParseException e) {
            // Only a ParseException becomes a DSEInvalidArgumentException; its message repeats the
            // input and a copy cut to 15 characters ending in "...".
            Trace.trace (this.getClass ().getName (), 32, "", e.toString ());
            String tempString = aString;
            if (aString.length () > 15)
                tempString = new StringBuffer (aString.substring (0, 15)).append ("...").toString ();
            throw new DSEInvalidArgumentException (DSEException.harmless, aString, new StringBuffer ("Invalid Argument: ").append (aString).append ("can not be parsed to a Number").append (". Format: ").append (getName ()).append (", DataElement: ").append (getDataElementName ()).append (", Process: unformatField").append (", String: ").append (tempString).toString ());
        }
    }

}
