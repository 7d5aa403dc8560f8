package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.FormatDecorator;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Formato para un Rango de longitd de campo de un valor tipo
 * <code>String</code>.
 * <p>
 * Las especificaciones de las longitudes m&aacute;ximas
 * y m&iacute;nimas est&aacute;n definidas en el descriptor.
 * </p>
 * <p>
 * Todas las operaciones de los m&eacute;todos son
 * hechas sobre el valor <code>String</code> resultante
 * de formatear el campo con el primer formato
 * (<code>StringFormat</code> o <code>NumericFormat</code>
 * o algún otro formato), y por tanto deberá ir posterior a
 * la invocaci&oacute;n del <code>format()</code>.
 * </p>
 */
public class  BbvaRangoLongitud extends FormatDecorator
{
	/**
	 * Both bounds start at 0, so until maxLength is set every non-empty string fails
	 * addDecoration.
	 */
	public int minLength = 0;
	public int maxLength = 0;
    public final static boolean  REUTILIZABLE = true;

	/**
	* Instancia un <code>BbvaRangoLongitud</code>.-
	*/
    public BbvaRangoLongitud() {
        super();
        setReutilizable( REUTILIZABLE );
    }
    public BbvaRangoLongitud(String aName) throws IOException {
        super();
        setName(aName);
        // The named definition is read before the reuse flag is set.
        readExternal();
        setReutilizable( REUTILIZABLE );
    }

	/**
	 * Verifica que la longitud del valor <i>String</i> est&eacute;
	 * dentro del rango definido.
	 * @param		aString El <code>String</code> que
     *                      contiene el elemento de informaci&oacute;n.
	 * @return		El mismo <code>String</code> si su longitud es v&aacute;lida.
	 * @see			#removeDecoration
	 */
	public String addDecoration(String aString)	throws DSEInvalidArgumentException {
		// Verifca el rango de longitud.-
		if ( aString.length() > getMaxLength() ||
             aString.length() < getMinLength() )
			throw new DSEInvalidArgumentException ( DSEException.harmless
                                                  , aString
						                          , "InvalidArgument: size error" 
						                          + ". Format: " 
						                          + getName () 
						                          + ", DataElement: " 
						                          + getDataElementName ()
						                          + ", Decorator: MaximunLength (" 
						                          + getMaxLength() 
						                          + ")" 
						                          + ", Process: removeDecoration" 
						                          + ", Lenght: " 
						                          + aString.length());
		// Reached only when minLength <= length <= maxLength, both bounds inclusive.
		return aString;
	}
	/**
	 * Obtiene el m&aacute;ximo tama&ntilde;o de longitud del campo.
	 * @return	<code>int</code> tama&ntilde;o m&aacute;ximo.
	 */
	public int getMaxLength() {	return maxLength; }
    
	public int getMinLength() {	return minLength; }
    
	/**
	 * m&eacute;todo initializeFrom utilizado para inicializar desde un
	 * <code>Tag</code>.
	 * @param aTag El <code>Tag</code> a usar.
	 * @return		El objeto <code>BbvaRangoLongitud</code> inicializado.
	 */
	public Object initializeFrom (Tag aTag) {
		// maxLength is reset to 0, but minLength keeps any earlier value when the tag lacks it.
		maxLength = 0;
		Enumeration attributes = aTag.getAttrList().elements();
		while (attributes.hasMoreElements()) {
			TagAttribute attribute = (TagAttribute) attributes.nextElement();
			// A non-numeric value throws NumberFormatException out of this method.
			if (attribute.getName().equals("maxLength")) setMaxLength(Integer.parseInt((String) attribute.getValue()));
			if (attribute.getName().equals("minLength")) setMinLength(Integer.parseInt((String) attribute.getValue()));
		}
		return this;
	}
	/**
	 * Interpreta un valor <code>String</code> basado en el formato
	 * definido por el decorador.
	 * @param aString <code>String</code> que contiene el elemento de informaci&oacute;n.
	 * @return		<code>String</code> luego de la interpretación.
	 * @see			#addDecoration
	 */
	public String removeDecoration (String aString) {
		// Length is checked only on addDecoration; unformatting accepts any length.
		return aString;
	}
	/**
	 * Establece el tama&ntilde;o de longitud del campo.
	 * @param		aMaxLength El tama&ntilde;o m&aacute;ximo de longitud
     *                         del campo.
	 * @see		#getMaxLength
	 */
	public void setMaxLength(int aMaxLength) { maxLength = aMaxLength; }

	public void setMinLength(int aMinLength) { minLength = aMinLength; }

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
		String s = "<" + getTagName() + " ";
		// Zero bounds are omitted, so reading the tag back leaves them at their 0 default.
		if(getMaxLength()!=0) s += "maxLength=" + getMaxLength() + " ";
		if(getMinLength()!=0) s += "minLength=" + getMinLength() + " ";
		s += ">";
		v.addElement(s);
		return v;
	}
}
