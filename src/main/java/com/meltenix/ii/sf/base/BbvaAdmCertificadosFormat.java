package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.StringFormat;

public class BbvaAdmCertificadosFormat extends StringFormat {
    
    /** Constructor por defecto.
     *
     */
    public BbvaAdmCertificadosFormat() {
        super();
    }
    
    /**
     *
     * @param formattedString la cadena de entrada de la que se quieren extraer los
     *        datos.
     * @return array de dos posiciones, ambas con la cadena de entrada.
     * @throws DSEInvalidArgumentException
     */
    public String[] extract(String formattedString)
    throws DSEInvalidArgumentException {
        // Both positions hold the whole input unchanged; nothing is split.
        String[] result = new String[2];
        result[0] = formattedString;
        result[1] = formattedString;
        return result;
    }
    
    /**
     * Metodo encargado de crear el Dataelement DataField cargado con la informacion del array de caracteres
     * pasado como entrada con el formato desormateado.
     *
     * @throws DSEInvalidArgumentException DataField no es del tipo esperado, en este caso
     * es el tipo DataField.
     **/
    public DataElement unformat(String aString, DataElement aDataElement)
    throws DSEInvalidArgumentException {
        if (aDataElement instanceof DataField)
            return unformatField(aString, (DataField) aDataElement);
        
        // else throws an exception
        String tempString = aString;
        // Only the first 15 characters go into the error message, followed by "...".
        if (aString.length() > 15) // shortens tempString for the exception message
            tempString = aString.substring(0, 15) + "...";
        
        throw new DSEInvalidArgumentException(
                DSEException.harmless,
                aDataElement.getName(),
                "InvalidArgument: (formatField: " + aDataElement.getName() + " is not a DataField)" +
                ". Format: " + getName() +
                ", DataElement: " + getDataElementName() +
                ", Process: " + "unformat" +
                ", String: " + tempString);
    }
    
    /**
     * Metodo para cargar el DataField con el atributo value del input cuyo name coincide
     * con el nombre del DataField, buscado en el codigo pasado como entrada.
     * Si aString no tiene el formato esperado se devuelve el DataField sin modificar.
     **/
    public DataField unformatField(String aString, DataField aDataField) {
        
        // The input is scanned as HTML-like text for an input tag whose name attribute matches the
        // field name, ignoring case.
        String codigo = aString;
        String codigoaux = null;
        String codigovalue = null;
        String name = "";
        String value = "";
        boolean encontrado = false;
        try {
            // The loop ends on the first matching name, or when no "input" or "name" text is left;
            // each pass moves codigo forward past the "=" it consumed.
            while (codigo.toLowerCase().indexOf("input") != -1 && !encontrado
                    && codigo.toLowerCase().indexOf("name") != -1) {
                
                name = "";
                value = "";
                // substring
                codigoaux = codigo.substring(codigo.toLowerCase().indexOf("name"));
                codigoaux =  codigoaux.substring(codigoaux.indexOf("="));
                codigo = codigoaux.substring(codigoaux.indexOf("=") + 1);
                // The end index uses codigo, which starts one character after "=", so "+1" turns
                // it into an index in codigoaux; the name runs up to the first space or ">" after "=".
                int finName = codigo.indexOf(" ");
                if (codigo.indexOf(">") != -1 && (finName == -1 || codigo.indexOf(">") < finName)) {
                    finName = codigo.indexOf(">");
                }
                name = codigoaux.substring(codigoaux.indexOf("=") + 1, finName + 1);
                name = name.replace('"', ' ').trim();
                
                if (name.equalsIgnoreCase(aDataField.getName())) {
                    encontrado = true;
                    // The value is searched for only within this tag, up to its first ">", so a
                    // value from a later tag is not used.
                    codigovalue =  codigoaux.substring(0, codigo.indexOf(">"));
                    
                    if (codigovalue.toLowerCase().indexOf("value") != -1) {
                        codigoaux = codigo.substring(codigo.toLowerCase().indexOf("value"));
                        codigoaux =  codigoaux.substring(codigoaux.indexOf("="));
                        codigo = codigoaux.substring(codigoaux.indexOf("=") + 1);
                        value = codigoaux.substring(codigoaux.indexOf("=") + 1, codigo.indexOf(">") + 1).trim();
                        if (value.startsWith("\"") && value.indexOf("\"", 1) != -1) {
                            value = value.substring(0, value.indexOf("\"", 1) + 1);
                        } else if (value.indexOf(" ") != -1) {
                            value = value.substring(0, value.indexOf(" "));
                        }
                        value = value.replace('"', ' ').trim();
                                                    
                        // A value with no space is wrapped in double quotes; a value that contains
                        // a space is stored without them.
                        if (value.indexOf(" ") != -1) {
                            aDataField.setValue(value);
                        }
                        else{
                            aDataField.setValue("\"" + value + "\"");
                        }
                    }
                }
            }
        } catch (StringIndexOutOfBoundsException sioobe) {
        }
        return aDataField;
    }
    
}
