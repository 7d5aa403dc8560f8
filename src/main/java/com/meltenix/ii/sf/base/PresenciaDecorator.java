/*
 * Handles missing values during unformat: a null or blank input string either raises an error when
 * the field is required or writes the configured default into the data element, and any other
 * string goes to the decorated format's unformat. The two settings, requerido and defecto, are
 * read from tag attributes in initializeFrom. The format, addDecoration and removeDecoration
 * methods return null, and toStrings returns an empty Vector.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.FormatDecorator;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.util.Enumeration;

public class PresenciaDecorator extends FormatDecorator {
	/**
	 * Defaults to false, so a blank value is accepted unless the tag sets requerido.
	 */
	private boolean requerido = false;
	/**
	 * Null means a blank, optional value leaves the data element's value unchanged.
	 */
	private String defecto = null;
	public static final boolean REUTILIZABLE = true;
/**
 * Constructor for PresenciaDecorator.
 */
public PresenciaDecorator() {
	super();
	setReutilizable(true);
}
public PresenciaDecorator(String aName) throws IOException {
	super();
	setName(aName);
	readExternal();
	setReutilizable(true);
}
public String addDecoration(String aString) throws DSEInvalidArgumentException {
	return null;
}
public String format(DataElement aDataElement) throws DSEInvalidClassException, 
	DSEInvalidRequestException, DSEInvalidArgumentException {
	return null;
}
public String getDefecto() {
	return defecto;
}
public Object initializeFrom(Tag aTag) throws IOException, DSEException {
	Enumeration attributes = aTag.getAttrList().elements();

	while (attributes.hasMoreElements()) {
		TagAttribute attribute = (TagAttribute) attributes.nextElement();
		// Only the exact text "true" sets the flag; "TRUE" or "yes" give false. If an attribute
		// repeats, the later one overrides the earlier.
		if (attribute.getName().equals("requerido")) 
			setRequerido(((String)attribute.getValue()).equals("true"));
		if (attribute.getName().equals("defecto")) 
			setDefecto((String)attribute.getValue());
	}
	return this;
}
public boolean isRequerido() {
	return requerido;
}
public String removeDecoration(String aString) throws DSEInvalidArgumentException {
	return null;
}
public void setDefecto(String newDefecto) {
	defecto = newDefecto;
}
public void setRequerido(boolean newRequerido) {
	requerido = newRequerido;
}
/**
 * Devuelve un Vector vacío.
 * @return com.ibm.dse.base.Vector
 */
public Vector toStrings() {
	return new Vector();
}
/**
 * Formateador del presencia.
 *
 * @param aString a "strign" con el valor a deformatear
 * @param aDataElement a "dataElement" a actualizar con el valor
 *
 * */

public DataElement unformat(String aString, DataElement aDataElement)
	throws 	DSEInvalidRequestException, DSEInvalidArgumentException{
		
	// Whitespace-only strings count as missing, e.g. "   " trims to length 0.
	if (aString == null || aString.trim().length() == 0){
		if (isRequerido())
			throw new DSEInvalidRequestException(DSEException.harmless, aDataElement.getName(),
		   	"Parámetro requerido: " + aDataElement.getName());
		else // si falta un dato no descodificado, mettemos el por defecto
			if (getDefecto() != null) aDataElement.setValue(getDefecto());
		// Blank input never reaches the decorated format.
		return aDataElement;
	} else
	return getDecorated().unformat(aString, aDataElement); 
}
}
