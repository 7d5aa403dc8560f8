package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.FormatDecorator;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.Vector;

import java.io.IOException;

/**
 * <b>Titulo:</b>IgnorarDecorator.java
 * <br><b>Descripcion:&nbsp;&nbsp;&nbsp;</b>El format devuelve ""
*/
public class IgnorarDecorator extends FormatDecorator
{
	/** Indica que la clase es reutilizable */
	public static final boolean REUTILIZABLE = true;

	/**
	 * Constructor por defecto.
	*/
	public IgnorarDecorator()
	{
		super();
		setReutilizable(REUTILIZABLE);

	}  // fin constructor


	/**
	 * Crea la instancia reutilizable, a partir del nombre y del fichero externo.
	*/
	public IgnorarDecorator( String aName) throws IOException
	{
		super();
		setName(aName);
		readExternal();
		setReutilizable(REUTILIZABLE);
	}  // fin constructor con nombre

	/**
	 * Devuelve el String sin cambios.
	 * @exception es una DSEInvalidArgumentException.
	 * @return El mismo String
	*/
	public String addDecoration( String aString ) throws com.ibm.dse.base.DSEInvalidArgumentException
	{
		// Strings pass through unchanged.
		return aString;

	}  // fin addDecoration

	/**
	 * Ignora el DataElement y devuelve siempre un String vac&iacute;o.
	 * @param elemento El dataElement.
	 * @return "".
	 * @exception es una DSEInvalidArgumentException.
	*/
	public String format(DataElement elemento)
		throws DSEInvalidClassException, DSEInvalidRequestException, DSEInvalidArgumentException
	{
		// format is overridden, so the decorated format never runs and the output is always the
		// empty string.
		return "";
	}
	
	/**
	 * Construye esta instancia a partir de un Tag XML
	 * @return esta misma instancia
	*/
	public Object initializeFrom( Tag aTag ) throws IOException, DSEException
	{
		return this;

	}


	/**
	 * Retorna el texto sin cambios
	 * @return un String
	 * @exception es una DSEInvalidArgumentException.
	*/
	public String removeDecoration(String aString) throws com.ibm.dse.base.DSEInvalidArgumentException
	{
		return aString;
	} // fin removeDecoration


	/**
	 * Transforma la instancia en formato XML
	*/
	public Vector toStrings()
	{
		Vector salida = new Vector();

		if ( getDecorated() != null )
			salida.add (getDecorated().toStrings());

		// Written after the decorated format's lines, so the order mirrors the nesting.
		salida.addElement("<ignorar>");

		return salida;

	} // fin toStrings

	/**
	 * No desformatea; devuelve siempre null
	 * @param anelement El dataelement
	 * @return null
	*/
	public DataElement unformat(String aString, DataElement anelement)
		throws DSEInvalidRequestException, DSEInvalidArgumentException
	{
		// Returns null and leaves the element untouched, so callers get no unformatted element.
		return null;

	} // fin unformat
}
