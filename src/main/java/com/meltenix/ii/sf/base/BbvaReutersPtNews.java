package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.FormatDecorator;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.Vector;

import java.io.IOException;

/**
 * Decorator that passes the text through the platform default charset, the same way in both
 * directions.
 */
public class BbvaReutersPtNews extends FormatDecorator {

	/**
	 * m&eacute;todo constructor
	 */
	public BbvaReutersPtNews()  
	{
		super();
	}
	/**
	 * Interpreta un String basado en el formato definido por la clase.
	 * @param			aString El String que va a ser interpretado.
	 * @return			String luego de la interpretaci&oacute;n.
	 * @see				#removeDecoration
	 */
	@Override
	public String addDecoration(String aString) throws DSEInvalidArgumentException 
	{
		// Encodes and decodes with the default charset, so characters that charset cannot
		// represent are replaced.
		return new String (aString.getBytes()); 
	}
	/**
	 * m&eacute;todo initializeFrom
	 */
	@Override
	public Object initializeFrom(Tag aTag) throws IOException, DSEException 
	{
		// The tag has no attributes to read.
		return this;
	}
	/**
	 * Interpreta un String basado en el formato definido por la clase.
	 * @param			aString El String que va a ser interpretado.
	 * @return			String luego de la interpretaci&oacute;n.
	 * @see				#addDecoration
	 */
	@Override
	public String removeDecoration (String aString) throws DSEInvalidArgumentException {
		// Unformatting applies exactly the same transformation as formatting.
		return addDecoration(aString);
	}
	
	/**
	 * M&eacute;todo toString
	 * @return		Representación del decorador como String.
	 */
	public String toString() 
	{
		// The output is built only from the tag name, since this decorator has no properties.
		return "< ID=" + getTagName() + ">" ;
	}
	
	/**
     * Obtiene informaci&oacute;n acerca de las propiedades del decorator en un
     * formato espec&iacute;fico. La informaci&oacute;n obtenida puede ser usada
     * para re-utilizar o copiar las propiedades del decorator a otro decorator
	 * @return		Vector de todos los Strings.
	 */
	public Vector toStrings() 
	{
		Vector v = new Vector();
		if (getDecorated() != null)	v.add(getDecorated().toStrings());
		String s = toString();
		v.addElement(s);
		return v;
	}
}
