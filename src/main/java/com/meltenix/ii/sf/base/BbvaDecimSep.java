/*
 * Decorator that moves a decimal separator in and out of numeric text. addDecoration deletes each
 * occurrence of the separator found after the first character, and removeDecoration inserts it
 * before the last numDec characters. Both attributes come from the tag through initializeFrom, and
 * toStrings writes them back after the decorated element's strings. Instances are marked reusable.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.FormatDecorator;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.util.Enumeration;

/**
 * <tt>BbvaDecimSep</tt> quita o pone el separador decimal.
 */
public class BbvaDecimSep extends FormatDecorator {
	/**
	 * Count of trailing characters that removeDecoration treats as decimals; 0 puts the separator
	 * at the very end.
	 */
	public int numDec = 0;
	public String separador = new String();
	public static final boolean REUTILIZABLE = true;

public  BbvaDecimSep() {
	super();
    //Puede ser reciclado.
    setReutilizable(true);
}
/**
 * Reads this decorator's definition by name through readExternal before marking it reusable.
 */
public  BbvaDecimSep(String aName) throws IOException {
	super();
    setName (aName);
	readExternal();
    //Puede ser reciclado.
    setReutilizable(true);
}
private static void reserved() {}
/**
 * DSEEntity operation
 * @param aString java.lang.String
 * @exception com.ibm.dse.base.DSEInvalidArgumentException
 */
public String addDecoration(String aString) throws DSEInvalidArgumentException {
	int indice;
	
	//Quita el formato.
	String temp = aString;
	// This local shadows the field; it holds the text after the separator and is rebuilt on each
	// pass.
	String separador = aString;
	indice = aString.indexOf(getSeparador());
	// The loop runs while a separator sits after position 0, so a leading separator, an empty
	// separator or text without one leaves the input unchanged. Each pass drops a single
	// character, so "1,234,56" with "," becomes "123456".
	while (indice > 0)
	{
	  temp = aString.substring(0, indice); 
	  separador = aString.substring(indice +1 , aString.length());
      
	  temp += separador;
	  
	  aString = temp;
	  
	  //Busca la primera aparicion del separador.
	  indice = aString.indexOf(getSeparador());
	}

	return temp;
}
public int getNumDec() {
	return numDec;
}
public String getSeparador() {
	return separador;
}
public Object initializeFrom(Tag aTag) {
	Enumeration attributes = aTag.getAttrList().elements();
	while (attributes.hasMoreElements()) {
		TagAttribute attribute = (TagAttribute) attributes.nextElement();
		if (attribute.getName().equals("numDec"))
			setNumDec(Integer.parseInt((String) attribute.getValue()));
		else if (attribute.getName().equals("sep"))
			setSeparador((String) attribute.getValue());
	}
	return this;
}
/**
 * DSEEntity operation
 * @param aString java.lang.String
 */
public String removeDecoration(String aString) {
	
	// Splits off the last numDec characters, so "12345" with numDec 2 and "," gives "123,45"; a
	// numDec larger than the text makes substring throw StringIndexOutOfBoundsException.
	String parteEntera = aString.substring(0, (aString.length()-getNumDec()));
	String parteDecimal = aString.substring(parteEntera.length(),aString.length());

	//Se queda al final con el separador formateado.
	return parteEntera + getSeparador() + parteDecimal;
}
public void setNumDec(int aNumDec) {
	numDec = aNumDec;
}
public void setSeparador(String aSeparador) {
	separador = aSeparador;
}
public Vector toStrings() {
	Vector v = new Vector();
	// The decorated element's strings come first, then this tag; sep and numDec appear only when
	// not empty or zero.
	if (getDecorated() != null)
		v.add(getDecorated().toStrings());
	String s = "<" + getTagName() + " ";
	if (!getSeparador().equals(""))
		s += "sep=" + getSeparador() + " ";
	if (getNumDec() != 0)
		s += "numDec=" + getNumDec() + " ";
	s += ">";
	v.addElement(s);
	return v;
}
}
