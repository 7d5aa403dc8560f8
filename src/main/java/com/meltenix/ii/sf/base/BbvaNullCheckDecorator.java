package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.JavaExtensions;
import com.ibm.dse.base.NullCheckDecorator;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Decorator para verificar si un dato es <code>null</code>.
 * <p>
 * Las siguientes propiedades se pueden colocar en el descriptor de un
 * elemento de información.
 * </p>
 * <ul>
 * <li><code>delimChar</code> - carácter delimitador.</li>
 * <li><code>id</code> - identificador que, seguido del delimitador, indica
 * que el dato se considera <code>null</code>.</li>
 * </ul>
 */
public class BbvaNullCheckDecorator extends NullCheckDecorator {
    /**
     * Defaults to a space. initializeFrom replaces it only when the tag has a delimChar attribute.
     */
    public char delimiterChar = ' ';
    public String Identificador = "";

    /**
     * Constructor para <code>BbvaNullCheckDecorator</code>.
     */
    public BbvaNullCheckDecorator() {
    }

    /**
     * Constructor
     *
     * @param aName <code>String</code>.
     * @throws IOException
     */
    public BbvaNullCheckDecorator(String aName) throws IOException {
        super(aName);
    }

    /**
     * Obtiene el <code>char</code> que indica el delimitador.
     * @return <code>char</code> con el caracter delimitador.
     */
    public char getDelimiterChar() {
        return delimiterChar;
    }

    /**
     * Obtiene el identificador.
     * @return <code>String</code>.
     */
    public String getIdentificador() {
        return Identificador;
    }

    /**
     * m&eacute;todo initializeFrom, lee los atributos <code>delimChar</code>
     * e <code>id</code> del <code>Tag</code>.
     * @param aTag <code>Tag</code> con los atributos.
     * @return Object
     */
    public Object initializeFrom(Tag aTag) {

        // Attributes are read in tag order, so if a name repeats, the last value wins.
        Enumeration attributes = aTag.getAttrList().elements();
        while (attributes.hasMoreElements()) {
            TagAttribute attribute = (TagAttribute) attributes.nextElement();
            if (attribute.getName().equals("delimChar")) {
                // Only the first character of delimChar is kept. An empty value throws
                // StringIndexOutOfBoundsException here.
                setDelimiterChar(((String) attribute.getValue()).charAt(0));
            }
            if (attribute.getName().equals("id")) {
                setIdentificador((String) attribute.getValue());
            }
        }
        return this;
    }

    /**
     * Establece el delimitador.
     * @param newDelimiterChar caracter delimitador.
     * @see #getDelimiterChar
     */
    public void setDelimiterChar(char newDelimiterChar) {
        delimiterChar = newDelimiterChar;
    }

    /**
     * Establece el identificador.
     * @param newIdentificador <code>String</code>.
     */
    public void setIdentificador(String newIdentificador) {
        Identificador = newIdentificador;
    }

    /**
     * Obtiene información acerca de las propiedades del decorator en un
     * formato específico. La información obtenida puede ser usada para
     * re-utilizar o copiar las propiedades del decorator a otro decorator
     * @return <code>Vector</code> de <code>String</code>.
     */
    public Vector toStrings() {
        // The decorated format's strings go first, so the inner format is listed before this
        // decorator's own tag.
        Vector v = new Vector();
        if (getDecorated() != null)
            v.add(getDecorated().toStrings());

        String delimiter = "";
        // Control characters are written as a zero-padded, three-digit numeric character
        // reference; a tab (9) becomes "&#009;".
        if (Character.isISOControl(getDelimiterChar())) {
            String numero = (int) getDelimiterChar() + "";
            delimiter += "&#";
            for (int i = 0; i < 3 - numero.length(); i++)
                delimiter += "0";
            delimiter += numero+";";
        } else
            delimiter += getDelimiterChar();

        String s = "<" + getTagName() + " ";
        // delimChar is left out of the output when it is '+'.
        if (getDelimiterChar() != '+') s += "delimChar=" + JavaExtensions.doubleQuote(""+delimiter) + " ";
        s += "id=" + JavaExtensions.doubleQuote(""+getIdentificador()) + " ";
        s += ">";
        v.addElement(s);
        return v;
    }

    /**
     * Interpreta un <code>String</code> basado en las caracteristicas de formato
     * definidas para el <code>DataElement</code>. Si el valor es el
     * identificador seguido del delimitador, el <code>DataElement</code> se
     * devuelve sin cambios; si no, se delega en el formato decorado.
     *
     * @param  aString <code>String</code> a ser interpretado.
     * @param  aDataElement <code>DataElement</code> que recibe el valor.
     * @throws  <code>DSEInvalidRequestException</code>
     * @throws  <code>DSEInvalidArgumentException</code>
     * @return  <code>DataElement</code> luego de la interpretaci&oacute;n hecha.
     */
    public DataElement unformat(String aString, DataElement aDataElement) throws DSEInvalidRequestException, DSEInvalidArgumentException {
        // The decoration is removed first, so the comparison sees the inner value.
        String value = removeDecoration(aString);
        // Only an exact match of identifier plus delimiter counts. With id "N" and a space
        // delimiter, only "N " matches, not "N" or "N x".
        if (value.compareTo(getIdentificador() + getDelimiterChar()) == 0) {
            // On a match the data element comes back untouched and the decorated format is never
            // called.
            return aDataElement;
        }
        // Every other value, including one that only starts with the marker, is passed on to the
        // decorated format.
        return getDecorated().unformat(value, aDataElement);
    }
}
