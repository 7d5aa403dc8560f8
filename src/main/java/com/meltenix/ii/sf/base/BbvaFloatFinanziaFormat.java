package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.FloatFormat;
import com.ibm.dse.base.FormatExternalizer;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Enumeration;

/**
 * Formato para campos Float de finanzia.
 */
public class BbvaFloatFinanziaFormat extends FloatFormat {

    /**
     * Longitud.
     */
    private int longitud;
    
    /**
     * Longitud parte entera.
     */
    private int longEnt;
    
    
    /**
     * Constructor de clase.
     */
    public BbvaFloatFinanziaFormat() { }

    /**
     * Constructor de clase.
     * @param aName nombre del formato.
     * @throws IOException excepciones.
     */
    public BbvaFloatFinanziaFormat(String aName) throws IOException {
        super(aName);
    }

    /**
     * Devuelve la cadena completa como valor extraido.
     */
    public String[] extract(String aString) throws DSEInvalidArgumentException {
        // The whole input goes into the first slot and the second slot is always empty, so nothing
        // is split off.
        String[] extractedArray = new String[2];
        extractedArray[0] = aString;
        extractedArray[1] = "";
        return extractedArray;
    }

    /**
     * Formatea el valor rellenando con ceros la parte entera y la decimal.
     */
    public String format(Double value) throws DSEInvalidArgumentException {
        DecimalFormat df = new DecimalFormat();
        int numDecimales = 0;
        int posicionSeparador = 0;       
        // A grouping size of 0 keeps grouping separators out of the digits, and at least one
        // fraction digit makes sure a separator is always present for the indexOf below.
        // The decimals are rounded to the format's own count (to three, the default, when it has fewer).
        df.setGroupingSize(0);
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(Math.max(3, getLongitud() - getLongEnt()));
        
        String aString = new String(df.format(value));
        // A comma decimal separator from the default locale is turned into '.', so the searches
        // below work whatever the locale.
        aString = aString.replace(',','.');
        posicionSeparador = aString.indexOf(".");
          
        // The integer part may not be longer than longEnt. For example, 123.5 with longEnt 2 is
        // rejected.
        if( posicionSeparador > getLongEnt()){
            DSEInvalidArgumentException e;
            e = new DSEInvalidArgumentException(
                    "", "", "BBvaFloatFinanciaFormat: Error al formatear, el parámetro LongEnt del formato contiene un valor incorrecto");
            throw (e);    
        }
        // Left-pads the integer part with zeros up to longEnt digits. With longEnt 4, "12.5"
        // becomes "0012.5".
        for(int i = posicionSeparador + 1;i <= getLongEnt(); i++){
           aString = aString.startsWith("-") ? "-0" + aString.substring(1) : "0" + aString;  
        }
    
        // The count of digits after '.'; the pad above does not change it.
        numDecimales = aString.substring(aString.indexOf(".")).length() - 1;
        if( numDecimales > (getLongitud() - getLongEnt())){
           DSEInvalidArgumentException e;
           e = new DSEInvalidArgumentException(
                   "", "", "BBvaFloatFinanciaFormat: Error al formatear, alguno de los parámetros del formato tiene un valor incorrecto");
           throw (e); 
        }
        
        // Right-pads the decimals up to longitud - longEnt. With longitud 6 and longEnt 4,
        // "0012.5" becomes "0012.50".
        for(int i = numDecimales;i < getLongitud() - getLongEnt(); i++){
            aString = aString + "0";
        }
 
        return aString;
    }

    /**
     * Formatea el valor Double del campo.
     */
    public String formatField(DataField aDataField) throws DSEInvalidArgumentException, DSEInvalidClassException {
        if (aDataField.getValue() instanceof Double)
            return format(((Double) aDataField.getValue()));
        // A null value is reported as an invalid class too.
        String className = (aDataField.getValue() == null) ? "null" : aDataField.getValue().getClass().getName();
        throw new DSEInvalidClassException(
                         DSEException.harmless,
                         className,
                         "Invalid Class: class "
                             + className
                             + "is not valid "
                             + ". Format: "
                             + getName()
                             + ", DataElement: "
                             + getDataElementName()
                             + ", Process: formatField");
    }
    
  
    /**
     * @return int
     */
    private int getLongEnt(){
        return longEnt;
    }
    
    /**
     * @return int
     */
    private int getLongitud(){
        return longitud;
    }

    /**
     * @param aTag tag de definicion del formato.
     * @return Object.
     */
    public Object initializeFrom(Tag aTag) throws IOException {
        setDataElementName("");
        setDescription("");
        
        for (Enumeration attributes = aTag.getAttrList().elements();
             attributes.hasMoreElements();
             ) {
            TagAttribute attribute = (TagAttribute) (attributes.nextElement());
            if (attribute.getName().equals("dataName"))
                this.setDataElementName((String) attribute.getValue());
            if (attribute.getName().equals("description"))
                this.setDescription((String) attribute.getValue());
            
            if (attribute.getName().equals("longitud")) {
                // A non-numeric value throws NumberFormatException. If longitud or longEnt is
                // never given, it stays 0, and format() then rejects any value with an integer
                // part.
                this.setLongitud((new Integer((String) attribute.getValue())).intValue());
            }
            
            if (attribute.getName().equals("longEnt")) {
                this.setLongEnt((new Integer((String) attribute.getValue())).intValue());
            }
        }
        return ((FormatExternalizer) this.getExternalizer()).linkToDecorators(
                                                                             this,
                                                                             aTag);
    }
    
    
    

    /**
     * Setter method.
     * @param newLongEnt longitud de la parte entera.
     */
    private void setLongEnt(int newLongEnt) {

        longEnt =  newLongEnt;
    }

    
    /**
     * Setter method.
     * @param newLongitud longitud total.
     */
    private void setLongitud(int newLongitud) {
        longitud  = newLongitud;
    }

    /**
     * Convierte la cadena en Double y la asigna al campo.
     */
    public DataField unformatField(String aString, DataField aDataField) {
        // A value that Double.valueOf cannot parse throws NumberFormatException, which is not
        // caught here.
        aDataField.setValue(Double.valueOf(aString).doubleValue());
        return aDataField;
    }

}
