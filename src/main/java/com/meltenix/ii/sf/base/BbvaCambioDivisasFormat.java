/*
 * Formats and parses numbers after multiplying them by a currency conversion factor. The factor
 * comes from getCambio. It reads a class name from the settings under the key in CLASE, creates an
 * instance of that class by reflection, and calls its getFactorConversion method with the country,
 * source currency and target currency. initializeFrom must run first to load those three codes and
 * the numeric layout from the format's tag, and toString writes them back out. formatField and
 * unformatField both read the text as a double with commas taken as decimal points, multiply it by
 * the factor and pass the product through the inherited formatter.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.FormatExternalizer;
import com.ibm.dse.base.JavaExtensions;
import com.ibm.dse.base.NumericStringFormat;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;

/**
 * <tt>BbvaCambioDivisasFormat</tt> Convertirdor de Moneda de origen: MonedaOrigen
 * a la moneda destino: MonedaDestino.
 */
public class BbvaCambioDivisasFormat extends NumericStringFormat {

	/**
	 * Settings key whose value is the fully qualified name of the class that supplies the factor;
	 * it is also the class name given in the exceptions this format throws.
	 */
	public static final String CLASE = "CambioDivisas";
	/**
	 * Name of the method looked up on that class; PARAMETROS gives its signature of three String
	 * arguments, filled in the order country, source currency, target currency.
	 */
	public static final String METODO = "getFactorConversion";
	public static final Class PARAMETROS[] = {String.class, String.class, String.class};
	/**
	 * MonedaOrigen variable.
	 */
	private String MonedaOrigen = "";
	/**
	 * MonedaDestino variable.
	 */
	private String MonedaDestino = "";
	/**
	 * Pais variable.
	 */
	private String Pais = "";

/**
 * BbvaCambioDivisasFormat constructor comment..
 */
public BbvaCambioDivisasFormat() {
	super();
}
/**
 * BbvaCambioDivisasFormat constructor comment..
 * @param aName java.lang.String
 * @exception java.io.IOException
 */
public BbvaCambioDivisasFormat(String aName) throws IOException {
	super(aName);
}
/**
 * formatField.
 * @return java.lang.String
 * @param aDataField com.ibm.dse.base.DataField
 *
 * @see com.ibm.dse.base.DataFormat#formatField(com.ibm.dse.base.DataField)
 */
public String formatField(DataField aDataField) throws DSEInvalidClassException {
    // A NullPointerException or NumberFormatException raised while parsing or converting leaves
    // numero at 0, so the field is then formatted as zero instead of failing.
    String dato = "";
    String valor = aDataField.getValue().toString();
    double numero = 0;
    try {
        // A comma is read as the decimal point, so "12,5" parses as 12.5, and with a factor of 2
        // the product is 25.0.
        valor = valor.replace(',','.');
        numero = (Double.valueOf(valor)).doubleValue()*getCambio();
    } catch(NullPointerException nPE) {
        Trace.trace(getClass().getName(), 8, "", getClass().getName() +
            " (formatField):: El campo viene a nulo: " +valor+ ", Error: " + nPE);
    } catch (NumberFormatException nFE) {
        Trace.trace(getClass().getName(), 8, "", getClass().getName() +
            " (formatField):: Error al convertir a número el campo: "
            +valor+ ", Error: " + nFE);
    } catch (DSEInvalidArgumentException iaE) {
        // A missing factor is rethrown as DSEInvalidClassException, the only checked type this
        // method declares, keeping the message built in getCambio.
        throw new DSEInvalidClassException(DSEException.harmless, CLASE, iaE.getMessage());
    }

    // The product goes through the inherited formatter, whose decimal places, separators and
    // multiplier are set by initializeFrom.
    dato = getFormatter().format(numero);
    return dato;
}
/**
 * Obtiene el factor de conversion de la moneda de origen a la moneda destino..
 * @return double
 */
public double getCambio() throws DSEInvalidArgumentException {
    // A failure in the reflective lookup below is thrown after its trace, so no amount is
    // converted with a factor of 0.
    String cambio = "0";
    // leido becomes true only once the reflective call has returned, and it alone decides below
    // whether to throw.
    boolean leido = false;
    double cambioD = 0;
    String nClaseCambioDivisas = null;
    Class clase = null;
    Method metodo = null;
    try{
        // A missing settings entry raises DSEObjectNotFoundException, which is traced below like
        // the other lookup failures.
        nClaseCambioDivisas = (String) Settings.getSettings().getValueAt(CLASE);
        clase = Class.forName(nClaseCambioDivisas);
        // getDeclaredMethod finds only a method declared by the class itself, not an inherited
        // one, and it must take exactly three String parameters.
        metodo = clase.getDeclaredMethod(METODO,PARAMETROS);
        Object []parametros = (Object[])null;
        parametros = new Object[3];
        parametros[0]= getPais();
        parametros[1]= getMonedaOrigen();
        parametros[2]= getMonedaDestino();
        // A fresh instance is made with the no-argument constructor on every call; a result that
        // is not a String fails the cast and is caught by the last handler.
        cambio = (String) metodo.invoke(clase.newInstance(), parametros);
        leido = true;
     
    } catch(DSEObjectNotFoundException dseONFE) { 
    	Trace.trace(getClass().getName(), 64, "",
            "com.meltenix.ii.sf.base.BbvaCambioDivisasFormat.getCambio():: No se ha encontrado el dato '"+ CLASE + "' en el contexto. " +
            "Error: " + dseONFE.toString());
    } catch (ClassNotFoundException cnfE) {
        Trace.trace(getClass().getName(), 64, "",
            "com.meltenix.ii.sf.base.BbvaCambioDivisasFormat.getCambio():: Error al cargar la clase '" +
            nClaseCambioDivisas+ "'. Error: " + cnfE.toString());
    } catch (NoSuchMethodException nsmE) {
      Trace.trace(getClass().getName(), 64, "",
          "com.meltenix.ii.sf.base.BbvaCambioDivisasFormat.getCambio():: La clase '" + nClaseCambioDivisas +
          "' no tiene un método: " +metodo+ ". Error: " + nsmE.toString());
    } catch (IllegalAccessException iaE) {
        Trace.trace(getClass().getName(), 64, "",
            "com.meltenix.ii.sf.base.BbvaCambioDivisasFormat.getCambio():: Error al ejecutar el método "
            +metodo+ " de la clase '" +nClaseCambioDivisas+"'. Error: " + iaE.toString());
    } catch (InvocationTargetException itE) {
        Trace.trace(getClass().getName(), 64, "",
            "com.meltenix.ii.sf.base.BbvaCambioDivisasFormat.getCambio():: Error al ejecutar el método "
            +metodo+ " de la clase '" +nClaseCambioDivisas+"'. Error: " + itE.toString());
    } catch (InstantiationException iE) {
        Trace.trace(getClass().getName(), 64, "",
            "com.meltenix.ii.sf.base.BbvaCambioDivisasFormat.getCambio():: Error al crear un objeto de la clase: \"" +
            nClaseCambioDivisas + "\", Error: " + iE);
    } catch (Exception e) {
      Trace.trace(getClass().getName(), 64, "",
          "com.meltenix.ii.sf.base.BbvaCambioDivisasFormat.getCambio():: Error al ejecutar el método "
          +metodo+ " de la clase '" +nClaseCambioDivisas+"'. Error: " + e.toString());
    }
    if (!leido)
        throw new DSEInvalidArgumentException(DSEException.harmless, CLASE, "Invalid Argument: no conversion factor from "
            + getMonedaOrigen() + " to " + getMonedaDestino() + " by '" + nClaseCambioDivisas + "'. Format: " + getName()
            + ", DataElement: " + getDataElementName() + ", Process: getCambio");
  
    // A null result from the factor method fails at replace, and an unparsable one fails at
    // valueOf; both are only traced, so getCambio then returns 0 and amounts convert to zero. A
    // returned "0,85" becomes 0.85.
    try {
        cambio = cambio.replace(',','.');
        cambioD = (Double.valueOf(cambio)).doubleValue();
    } catch(NullPointerException nPE) {
        Trace.trace(getClass().getName(), 8, "",
            "BbvaCambioDivisasFormat :: Se solicitó una divisa que no está dada " + 
			"de alta en la base de datos. Error: " +nPE.toString());
    } catch (NumberFormatException nFE) {
    	Trace.trace(getClass().getName(), 8, "",
            getClass().getName() + " (getCambio):: Error al convertir a número el campo: "
            +cambio+ ", Error: " + nFE);
    }
    return cambioD;
}
/**
 * Obtiene moneda de destino.
 * @return java.lang.String
 */
public String getMonedaDestino() {
	return MonedaDestino;
}
/**
 * Obtiene la mondeda de origen.
 * @return java.lang.String
 */
public String getMonedaOrigen() {
	return MonedaOrigen;
}
/**
 * Obtiene el nombre del pais donde se ha hecho el cambio de moneda.
 * @return java.lang.String
 */
public String getPais() {
	return Pais;
}
/**
 * Method initializeFrom.
 * @param aTag Tag
 * @return Object
 * @exception IOException */
public Object initializeFrom(Tag aTag) throws IOException {
	// Name and description are cleared first, so a tag without these attributes leaves them empty.
	setDataElementName("");
	setDescription("");
	Enumeration attributes = aTag.getAttrList().elements();
	while (attributes.hasMoreElements()) {
		TagAttribute attribute = (TagAttribute) attributes.nextElement();
		// description is tested on its own, outside the else-if chain; no branch below matches
		// that name, so it has no further effect.
		if (attribute.getName().equals("description"))
			setDescription((String)attribute.getValue());
		// decPlaces must be an integer string or parseInt throws NumberFormatException; the two
		// separator attributes use only their first character.
		if (attribute.getName().equals("dataName")) {
			setDataElementName((String)attribute.getValue());
		} else if (attribute.getName().equals("decPlaces"))
			setDecimalPlaces(Integer.parseInt((String)attribute.getValue()));
		else if (attribute.getName().equals("decimalsSepChar"))
			setDecimalSeparator(((String) attribute.getValue()).charAt(0));
		else if (attribute.getName().equals("thousandsSepChar"))
			setThousandsSeparator(((String) attribute.getValue()).charAt(0));
		else if (attribute.getName().equals("showDecimalsSep")) {
			// Only the value "no" changes showDecimals, and any other value keeps the inherited
			// setting, whereas showThousandsSep below becomes true for anything but "no".
			if (attribute.getValue().equals("no"))
				setShowDecimals(false);
		} else if (attribute.getName().equals("showThousandsSep")) {
			if (attribute.getValue().equals("no"))
				setUseThousandsSeparator(false);
			else
				setUseThousandsSeparator(true);
		} else if (attribute.getName().equals("pais")) {
			setPais((String) attribute.getValue());
		} else if (attribute.getName().equals("monedaOrigen")) {
			setMonedaOrigen((String) attribute.getValue());
		} else if (attribute.getName().equals("monedaDestino")) {
			setMonedaDestino((String) attribute.getValue());
		}
	}
	//Sin separador decimal visible, multiplica por 10^decPlaces.
	if (!getShowDecimals() && (getDecimalPlaces() == 0))
		setDecimalPlaces(0);
	// Hidden decimals are kept as implied digits: with decPlaces=2 and showDecimalsSep=no the
	// multiplier becomes 100 and the places drop to 0, so 12.34 is written as 1234.
	if ((getDecimalPlaces() != 0) && !getShowDecimals())
	{
		formatter.setMultiplier((int)Math.pow(10,getDecimalPlaces()));
		setDecimalPlaces(0);
	}
	// The externalizer links any decorators declared in the tag, and its result, rather than this,
	// is returned to the caller.
	return ((FormatExternalizer) FormatElement.getExternalizer()).linkToDecorators(this, aTag);
}
/**
 * Establece la mondeda de destino.
 * @param newMonedaDestino java.lang.String
 */
public void setMonedaDestino(String newMonedaDestino) {
	MonedaDestino = newMonedaDestino;
}
/**
 * Establece la mondeda de origen.
 * @param newMonedaOrigen java.lang.String
 */
public void setMonedaOrigen(String newMonedaOrigen) {
	MonedaOrigen = newMonedaOrigen;
}
/**
 * Establece el nombre del pais donde se ha hecho el cambio de moneda.
 * @param newPais java.lang.String
 */
public void setPais(String newPais) {
	Pais = newPais;
}
/**
 * toString().
 * @return java.lang.String
 */
public String toString() {
    // Each value left at its default is omitted: zero decimal places, '.' and ',' separators,
    // hidden decimals, thousands separator on, and empty country and currency codes.
    String s = "<" + getTagName() + " ";
    s = JavaExtensions.addAttribute(s, "dataName", getDataElementName());
    if (getDecimalPlaces() != 0)
        s += "decPlaces=" + getDecimalPlaces() + " ";
    if (getDecimalSeparator() != '.')
        s += "decimalsSepChar=" + JavaExtensions.doubleQuote(new StringBuffer().append(getDecimalSeparator()).toString()) + " ";
    if (getThousandsSeparator() != ',')
        s += "thousandsSepChar=" + JavaExtensions.doubleQuote(new StringBuffer().append(getThousandsSeparator()).toString()) + " ";
    if (getShowDecimals())
        s += "showDecimalsSep=yes ";
    if (!getUseThousandsSeparator())
        s += "showThousandsSep=no ";
    // Sign rules 2 and 3 map to suffix and parent; any other value is left out.
    if (getSignRule() == 2)
        s += "signRule=suffix ";
    else if (getSignRule() == 3)
        s += "signRule=parent ";
    if (getUsePositiveSign() == 2)
        s += "usePositiveSign=yes ";
    else if (getUsePositiveSign() == 3)
        s += "usePositiveSign=blank ";
        
    // The country and currency codes are written unquoted.
    if (!getPais().equals(""))
        s += "pais=" + getPais() + " ";
    if (!getMonedaOrigen().equals(""))
        s += "monedaOrigen=" + getMonedaOrigen() + " ";
    if (!getMonedaDestino().equals(""))
        s += "monedaDestino=" + getMonedaDestino() + " ";
    s += ">";
    return s;
}
/**
 * unformatField.
 * @return com.ibm.dse.base.DataField
 * @param aString java.lang.String
 * @param aDataField com.ibm.dse.base.DataField
 * @exception com.ibm.dse.base.DSEInvalidArgumentException */
public DataField unformatField(String aString, DataField aDataField) throws DSEInvalidArgumentException{
    String dato = "";
    // A null aString fails at replace; like a parse failure it is only traced, leaving numero at
    // 0.
    String valor = aString;
    double numero = 0;

    try {
        valor = valor.replace(',','.');
        // The text is multiplied by the same factor formatField uses, and a missing factor
        // propagates as DSEInvalidArgumentException.
        numero = (Double.valueOf(valor)).doubleValue()*getCambio();
    } catch(NullPointerException nPE) {
        Trace.trace(getClass().getName(), 8, "",
            getClass().getName() + " (unformatField):: El campo viene a nulo: "
            +valor+ ", Error: " + nPE);
    } catch (NumberFormatException nFE) {
        Trace.trace(getClass().getName(), 8, "",
            getClass().getName() + " (unformatField):: Error al convertir a número el campo: "
            +valor+ ", Error: " + nFE);
    }

    // The product is formatted and then read back, so before it is stored it is rounded to the
    // formatter's decimal places and scaled by any multiplier.
    dato = getFormatter().format(numero);
    // Thousands separators are removed first so the text holds a single decimal separator.
    if (getUseThousandsSeparator())
        dato = quitarCaracter(dato, getThousandsSeparator());
    // With '.' as thousands separator and ',' as decimal, "1.234,5" becomes "1234,5" above and
    // "1234.5" here.
    dato = dato.replace(',','.');
    // Thousands separators were removed above, so a value such as "1,234.5" parses as 1234.5.
    aDataField.setValue((Double.valueOf(dato)).doubleValue());
    return aDataField;
}
/**
 * Devuelve el texto sin las apariciones del caracter indicado.
 */
private static String quitarCaracter(String texto, char c) {
    // Copies every character except c, so an empty text gives an empty result.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < texto.length(); i++) {
        if (texto.charAt(i) != c)
            sb.append(texto.charAt(i));
    }
    return sb.toString();
}
}
