/*
 * Converts numbers to and from a fixed text form that has no decimal separator and in which the
 * last digit and the sign share one substitute character taken from a table. formatField renders
 * the value with the inherited formatter, pads it to the configured decimal places, drops the
 * separator and swaps the final digit for its table entry. unformatField reverses this: it puts
 * the separator back getDecimalPlaces characters from the end and maps the final byte to a digit
 * and a sign through three switch statements. Both directions depend on getDecimalPlaces and
 * getDecimalSeparator matching the text being written or read, and they share only the static
 * tables.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.NumericStringFormat;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.text.ParseException;

public class BbvaNumericStringFormat extends NumericStringFormat {
    /**
     * Indexed by the value of the last digit, 0 to 9; a positive number ending in 3 is written
     * with 'C' in place of that digit.
     */
    private static final char[] ultimosBytesPositivos = {'{', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I'};
    /**
     * One-byte codes used as the ending of negative numbers, indexed the same way by the last
     * digit.
     */
    private static final byte[][] ultimosBytesNegativosByte = {{0x7d}, {0x4a}, {0x4b}, {0x4c}, {0x4d}, {0x4e}, {0x4f}, {0x50}, {0x51}, {0x52}};
    private static String[] ultimosBytesNegativos = new String[10];

    static {
        // Runs once when the class loads; each one-byte array becomes a String through the
        // platform default charset.
        for (int i = 0; i < 10; i++) {
            ultimosBytesNegativos[i] = new String(ultimosBytesNegativosByte[i]);
        }
    }


    /**
     * Constructor para <code>BbvaNumericStringFormat</code>.
     */
    public BbvaNumericStringFormat() {

    }

    /**
     * Constructor
     *
     * @param aName <code>String</code>.
     * @throws IOException
     */
    public BbvaNumericStringFormat(String aName) throws IOException {
        super(aName);
    }



    /**
     * Formatea el <code>field</code> en un <code>String</code> basado en las
     * caracter&iacute;sticas de formato definidas para el
     * <code>DataElement</code>
     * @param aDataField <code>field</code> que tiene el valor.
     * @return <code>String</code> luego del formateo.
     */
    public String formatField(DataField aDataField) {
        StringBuffer sB = null;
        String dato = "";
        int longitud = 0;
        int ultimoDigito = 0;
        int posDecimal = 0;
        int numDecimales = 0;
        int faltanDecimales = 0;
        char ultimoByte = 0;
        // Trimming removes surrounding blanks, so charAt(0) and the final character read below
        // belong to the formatted number itself.
        dato = getFormatter().format(aDataField.getValue()).trim();
        longitud = dato.length();
        posDecimal = dato.indexOf(getDecimalSeparator());
        // Only a separator after the first character is handled; one at index 0 matches neither
        // branch, and the text is left as it is.
        if (posDecimal > 0) {
            numDecimales = longitud - posDecimal - 1;
            // This is negative when the formatter printed more decimals than configured; the
            // padding loop then does not run and the extra digits stay.
            faltanDecimales = getDecimalPlaces() - numDecimales;
            // Example: "12.5" with 2 decimal places gives posDecimal 2, numDecimales 1 and
            // faltanDecimales 1, so dato becomes "125" and then "1250".
            dato = new StringBuffer(dato.substring(0, posDecimal)).append(dato.substring(posDecimal + 1, longitud)).toString();

            for (int i = 0; i < faltanDecimales; i++) {
                dato = new StringBuffer(dato).append('0').toString();
            }
        } else if (posDecimal < 0 && getShowDecimals()) {
            for (int i = 0; i < getDecimalPlaces(); i++) {
                dato = new StringBuffer(dato).append('0').toString();
            }
        }
        longitud = dato.length();
        // Subtracting 0x30 turns the final digit character into its value, which is the index into
        // either table.
        ultimoDigito = dato.charAt(longitud - 1) - 0x30;
        sB = new StringBuffer();
        // The leading '-' is dropped because the sign is carried by the substituted last
        // character: "-325" becomes "32" followed by ultimosBytesNegativos[5].
        if (dato.charAt(0) == '-') {
            sB = new StringBuffer(dato.substring(1, longitud - 1));
            sB.append(ultimosBytesNegativos[ultimoDigito]);
        } else {
            // "1250" becomes "125" followed by ultimosBytesPositivos[0], that is "125{".
            sB = new StringBuffer(dato.substring(0, longitud - 1));
            sB.append(ultimosBytesPositivos[ultimoDigito]);
        }
        return sB.toString();
    }

    /**
     * Interpreta un <code>String</code> basado en las caracteristicas de formato
     * definidas para el <code>DataElement</code> y deja el valor num&eacute;rico
     * resultante en el <code>field</code>.
     * @param aString <code>String</code> a ser interpretado.
     * @param aDataField <code>field</code> que contiene el valor
     * @throws DSEInvalidArgumentException
     * @return <code>DataField</code> luego de la interpretaci&oacute;n
     * hecha.
     */
    public DataField unformatField(String aString, DataField aDataField) throws DSEInvalidArgumentException {
        try {
            int numDecimales = 0;
            int longString = 0;
            char signo = '+';

            char ultimoDigito = ' ';
            StringBuffer aux = new StringBuffer();

            // The input is expected in the form formatField writes: no separator, with the last
            // character standing for the final digit and the sign.
            longString = aString.length();
            numDecimales = getDecimalPlaces();


            if (numDecimales > 0) {
                // For example, a five-character input with 2 places and a '.' separator gives the
                // first three characters, then ".", then the fourth character; if the last byte is
                // 69, '5' is added later, giving a result like "123.45".
                aux.append(aString.substring(0, longString - numDecimales));
                aux.append(getDecimalSeparator());
                aux.append(aString.substring(longString - numDecimales, longString - 1));
            } else {
                aux.append(aString.substring(0, longString - 1));
            }

            // This one byte of the default-charset encoding decides both the final digit and the
            // sign.
            int ultimoByte = aString.getBytes()[longString - 1];

            //Para los bytes positivos
            switch (ultimoByte) {
                // Values 65 to 73 give digits '1' to '9' and leave the sign as '+'.
                case 65:
                    ultimoDigito = '1';
                    break;
                case 66:
                    ultimoDigito = '2';
                    break;
                case 67:
                    ultimoDigito = '3';
                    break;
                case 68:
                    ultimoDigito = '4';
                    break;
                case 69:
                    ultimoDigito = '5';
                    break;
                case 70:
                    ultimoDigito = '6';
                    break;
                case 71:
                    ultimoDigito = '7';
                    break;
                case 72:
                    ultimoDigito = '8';
                    break;
                case 73:
                    ultimoDigito = '9';
                    break;
            }

            //Para los bytes negativos
            switch (ultimoByte) {
                // Values 74 to 82 give digits '1' to '9' and set the sign to '-'.
                case 74:
                    ultimoDigito = '1';
                    signo = '-';
                    break;
                case 75:
                    ultimoDigito = '2';
                    signo = '-';
                    break;
                case 76:
                    ultimoDigito = '3';
                    signo = '-';
                    break;
                case 77:
                    ultimoDigito = '4';
                    signo = '-';
                    break;
                case 78:
                    ultimoDigito = '5';
                    signo = '-';
                    break;
                case 79:
                    ultimoDigito = '6';
                    signo = '-';
                    break;
                case 80:
                    ultimoDigito = '7';
                    signo = '-';
                    break;
                case 81:
                    ultimoDigito = '8';
                    signo = '-';
                    break;
                case 82:
                    ultimoDigito = '9';
                    signo = '-';
                    break;
            }

            //Para el caso del 0
            switch (ultimoByte) {
                // Zero is handled separately: 123 is a positive 0 and 125 a negative 0. The three
                // switches test different values, so at most one of them matches; any other byte
                // leaves ultimoDigito as the space it was declared with, and that space is
                // appended.
                case 123:
                    ultimoDigito = '0';
                    break;
                case 125:
                    ultimoDigito = '0';
                    signo = '-';
                    break;
            }

            aux.append(ultimoDigito);
            if (signo == '-') {
                // The sign is placed in front only after the digit has been appended, so parse
                // receives the whole signed number.
                aux.insert(0, signo);
            }

            // The parsed value replaces the field's value; only a ParseException from parse is
            // caught below.
            aDataField.setValue(getFormatter().parse(aux.toString()));
            return aDataField;
        } catch (ParseException e) {
            Trace.trace(this.getClass().getName(), 32, "", e.toString());
            String tempString = aString;
            // The message quotes the full input and also a copy cut to 15 characters with "..."
            // added.
            if (aString.length() > 15) {
                tempString = new StringBuffer(aString.substring(0, 15)).append("...").toString();
            }
            throw new DSEInvalidArgumentException(DSEException.harmless, aString, new StringBuffer("Invalid Argument: ").append(aString).append("can not be parsed to a Number").append(". Format: ").append(getName()).append(", DataElement: ").append(getDataElementName()).append(", Process: unformatField").append(", String: ").append(tempString).toString());
        }
    }
}
