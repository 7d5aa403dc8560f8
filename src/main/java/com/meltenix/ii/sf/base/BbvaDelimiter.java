/*
 * Delimiter that splits a string into a leading block of records, each starting with the
 * identifier, and the rest of the string. extract finds the first record that opens the string or
 * follows a delimiter. It then takes in each following record while the text after a delimiter
 * starts with the identifier. initializeFrom resets the delimiter to '+' and reads delimChar and
 * id from the tag, toStrings writes them back, and both decoration methods return the string
 * unchanged.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.Delimiter;
import com.ibm.dse.base.JavaExtensions;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.util.Enumeration;

/**
 * <tt>BbvaDelimiter</tt> delimitador de registros identificados por un prefijo.
 */
public class BbvaDelimiter extends Delimiter {

	public String identificador = "000000";

public BbvaDelimiter() {
	super();
}
public BbvaDelimiter(String aName) throws IOException
{
  super(aName);
}
/**
 * DSEEntity operation
 */
public String addDecoration(String aString) {	
	return aString; 	
}
/**
 * extract.
 * @return java.lang.String[]
 * @param aString java.lang.String
 * @exception com.ibm.dse.base.DSEInvalidArgumentException
 *
 * @see com.ibm.dse.base.Delimiter#extract(java.lang.String)
 */
public String[] extract(String aString) throws DSEInvalidArgumentException {
	char delim = getDelimiterChar();
	String id = getIdentificador();
	
	boolean exit = false;
	String[] array = new String[2];

	int index = -1;
	// The identifier counts only at the start of the string or right after a delimiter; delim+id
	// is string concatenation, so with the defaults "+000000" is searched.
	if (aString.startsWith(id))
	  index = aString.indexOf(id);
	else 
	  index = aString.indexOf(delim+id);

	// With no such record nothing is extracted, and the whole input becomes the remainder.
	if (index== -1){
	  array[0] = "";
	  array[1] = aString;
	  return array;
	}
	// From the first record, each delimiter followed by the identifier extends the block, and the
	// first one that is not ends it. With '+' and id "AB", "X1+AB2+AB3+CD4" yields "X1+AB2+AB3+"
	// and "CD4", so text before the first record stays in the first part.
	index = aString.indexOf(delim, index+1);
	while ((index != -1) && (!exit)) {
	  if (aString.startsWith(id, index+1))
	    index = aString.indexOf(delim, index+1);
	  else
	    exit = true;
	}
	// If the last record has no closing delimiter, index is -1 here, so the first part is empty
	// and the whole string is returned as the remainder.
	array[0] = aString.substring(0, index+1);
	if (index < aString.length())
	  array[1] = aString.substring(index+1);
	else
	  array[1] = "";

	return array;
}
public String getIdentificador() {
	return identificador;
}
public Object initializeFrom(Tag aTag) {
	// The delimiter is reset to '+' before the attributes are read, so a tag without delimChar
	// ends with '+', while the identifier keeps its current value unless id is given.
	delimiterChar = '+';

	Enumeration attributes = aTag.getAttrList().elements();
	while (attributes.hasMoreElements()) {
		TagAttribute attribute = (TagAttribute) attributes.nextElement();
		if (attribute.getName().equals("delimChar"))
			setDelimiterChar(
				((String) attribute.getValue()).charAt(0));
		if (attribute.getName().equals("id"))
			setIdentificador((String) attribute.getValue());
	}
	return this;
}
/**
 * DSEEntity operation
 * @param aString java.lang.String
 */
public String removeDecoration(String aString) {	
	return aString; 	
}
public void setIdentificador(String newIdentificador) {
	identificador = newIdentificador;
}
public Vector toStrings() {
	Vector v = new Vector();

	if (getDecorated() != null)
		v.add(getDecorated().toStrings());
	String delimiter = "";
	// Control characters are written as a numeric character reference padded to three digits, e.g.
	// tab becomes "&#009;", so the tag stays readable.
	if (Character.isISOControl(getDelimiterChar())) {
		String numero = new StringBuffer().append((int)getDelimiterChar()).toString();
		delimiter += "&#";
		for (int i=0;i<3-numero.length();i++)
			delimiter+="0";
		delimiter += numero + ";";
	} else
		delimiter += getDelimiterChar();
	String s = "<" + getTagName() + " ";
	// '+' is the default delimiter and is omitted, while the identifier is always written, quoted.
	if (getDelimiterChar() != '+')
		s += "delimChar=" + JavaExtensions.doubleQuote(new StringBuffer().append(delimiter).toString()) + " ";
	s += "id=" + JavaExtensions.doubleQuote(new StringBuffer().append(getIdentificador()).toString()) + " ";
	s += ">";
	v.addElement(s);
	return v;
}
}
