/*
 * Enforces length limits on a formatted field. addDecoration cuts the string to maxLength when the
 * setting AplicacionColombia is yes, then throws DSEInvalidArgumentException unless the length
 * lies between minLength and maxLength inclusive. extract splits an input into a field of exactly
 * maxLength characters and the rest. removeDecoration returns its input untouched, so the limits
 * are checked only when formatting. The limits come from the maxLength and minLength attributes
 * and are written back by toStrings, and both constructors mark the decorator as reusable.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.FormatDecorator;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.util.Enumeration;

public class BbvaMaxMinLength extends FormatDecorator {

  /**
   * Both limits start at 0, so without a maxLength any non-empty string fails addDecoration.
   */
  public int minLength = 0;
  public int maxLength = 0;
  public static final boolean REUTILIZABLE = true;

public BbvaMaxMinLength() {
	super();
	  setReutilizable(REUTILIZABLE);
}
public BbvaMaxMinLength(String aName) throws IOException {
  super();
  setName(aName);
  readExternal();
  setReutilizable(REUTILIZABLE);
}

private static void unused() {
}
  public String addDecoration(String aString) throws DSEInvalidArgumentException {
    try
    {
    	// Si el formato es para Colombia trunca el dato
    	// de lo contrario no hace nada
	 if (  ((String) Settings.getSettings().getValueAt("AplicacionColombia")).equalsIgnoreCase("yes") ) {
	 		// With maxLength 5 and the setting at yes, ABCDEFG becomes ABCDE.
	 		if ( aString.length() > getMaxLength() ) {
				aString = aString.substring( 0, getMaxLength() );
	 		}
	 }
    }
    catch(Throwable t) { }

	// Bounds are inclusive: with minLength 2 and maxLength 5, A fails, ABC passes, and ABCDEF
	// fails unless it was cut above.
	if ((aString.length() <= getMaxLength()) && (aString.length() >= getMinLength())) {
		return aString;
	} else {
		throw new DSEInvalidArgumentException(DSEException.harmless,
			aString,
			new StringBuffer(
				"InvalidArgument: size error. Format: ")
				.append(getName())
				.append(", DataElement: ")
				.append(getDataElementName())
				.append(", Decorator: MaximunLength (")
				.append(getMaxLength())
				.append(")")
				.append(", Process: removeDecoration")
				.append(", Lenght: ")
				.append(aString.length())
				.toString());
	}
}
public String[] extract(String aString) throws DSEInvalidArgumentException {
  String[] aux = new String[2];
  // The input must hold at least maxLength characters. Shorter input throws, and the message shows
  // at most its first 15 characters followed by dots.
  if (aString.length() < getMaxLength()) {
  	String tempString = aString;
  	if (aString.length() > 15) {
  	  tempString = new StringBuffer(aString.substring(0, 15)).append("...").toString();
    }
    throw new DSEInvalidArgumentException(DSEException.harmless, aString,
      new StringBuffer("InvalidArgument: size error. Format: ")
        .append(getName())
        .append(", DataElement: ")
        .append(getDataElementName())
        .append(", Decorator: MaximumLength (")
        .append(getMaxLength()).append(")")
        .append(", Process: extract")
        .append(", String: ")
        .append(tempString).toString()
      );
  }
  // With maxLength 3, ABCDE gives ABC and DE, and ABC alone gives ABC and an empty rest.
  aux[0] = aString.substring(0, getMaxLength());
  if (getMaxLength() < aString.length()) {
    aux[1] = aString.substring(getMaxLength());
  }
  else {
    aux[1] = "";
  }

  return aux;

}

public int getMaxLength() {
  return maxLength;
}
public int getMinLength() {
  return minLength;
}
public Object initializeFrom(Tag aTag) {
  Enumeration en;
  TagAttribute anAttribute;
  // Initialize attributes
  maxLength = 0;
  // Initize specific attributes
  en = aTag.getAttrList().elements();
  // maxLength is reset to 0 before the loop but minLength is not, so a tag without minLength keeps
  // the value already held. parseInt throws NumberFormatException on non-numeric values.
  while (en.hasMoreElements()) {
    anAttribute = (TagAttribute) en.nextElement();
    if (anAttribute.getName().equals("maxLength"))
      setMaxLength(Integer.parseInt((String) anAttribute.getValue()));
    if (anAttribute.getName().equals("minLength"))
      setMinLength(Integer.parseInt((String) anAttribute.getValue()));

  }
  return this;
}

public String removeDecoration(String aString) {
  // Parsing leaves the string as it is; lengths are enforced only in addDecoration and extract.
  return aString;
}
public void setMaxLength(int aMaxLength) {
  maxLength = aMaxLength;
}
public void setMinLength(int aMinLength) {
  minLength = aMinLength;
}
public Vector toStrings() {
  Vector v = new Vector();
  String s;
  if (getDecorated() != null) {
    v.add(getDecorated().toStrings());
  }
  s = new StringBuffer("<").append(getTagName()).append(" ").toString();
  // Limits of 0 are left out of the tag, since 0 is the default.
  if (getMaxLength() != 0)
    s = new StringBuffer(String.valueOf(s)).append("maxLength=").append(getMaxLength()).append(" ").toString();
  if (getMinLength() != 0)
    s = new StringBuffer(String.valueOf(s)).append("minLength=").append(getMinLength()).append(" ").toString();
  s = new StringBuffer(String.valueOf(s)).append(">").toString();
  v.addElement(s);
  return v;
}
}
