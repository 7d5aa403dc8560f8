package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.FormatDecorator;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.Trace;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <b>Titulo:</b>EncodeURL.java
 * <br><b>Descripcion:&nbsp;&nbsp;&nbsp;</b> Codifica un String para poder usarlo en una URL
*/
public class EncodeURL extends FormatDecorator
{
	/** Indica que la clase es reutilizable */
	public static final boolean REUTILIZABLE = true;

	/**
	 * Constructor por defecto.
	*/
	public EncodeURL()
	{
		super();
		setReutilizable(REUTILIZABLE);

	}  // fin constructor


	/**
	 * Crea la instancia reutilizable, a partir del nombre y del fichero externo.
	*/
	public EncodeURL( String aName) throws IOException
	{
		super();
		setName(aName);
		readExternal();
		setReutilizable(REUTILIZABLE);
	}  // fin constructor con nombre

	/**
	 * Aplica al String correspondiente el formato.
	 * @exception es una DSEInvalidArgumentException.
	*/
	public String addDecoration( String aString ) throws com.ibm.dse.base.DSEInvalidArgumentException
	{
		String ret = null;
		if ( aString != null )
		{
			try
			{
				try
				{
					// When the setting "AplicacionColombia" is "yes", URLEncoder is used. A
					// missing setting or any error in this branch falls back to URLCustomEncoder
					// with ISO-8859-1.
					if ( ((String)Settings.getSettings().getValueAt( "AplicacionColombia" )).equalsIgnoreCase( "yes" ) )
						return URLEncoder.encode( aString, "" );

					ret = URLCustomEncoder.encode( aString, "ISO-8859-1" );
				} catch ( Throwable thr ) {
					// Ante cualquier fallo se usa el codificador propio
					ret = URLCustomEncoder.encode( aString, "ISO-8859-1" );
				}
			} catch ( UnsupportedEncodingException e ) {
			// If the encoding is unsupported, the error is traced and null is returned. Null input
			// also returns null.
			Trace.error(this.getClass().getName(), e );
			}
		}
		return ret;

	}


	/**
	 * Construye esta instancia a partir de un Tag XML
	*/
	public Object initializeFrom( Tag aTag ) throws IOException, DSEException
	{
		return this;

	}


	/**
	 * No soportado: este decorador solo sirve al formatear.
	 * @exception es una DSEInvalidArgumentException, siempre.
	*/
	public String removeDecoration(String aString) throws com.ibm.dse.base.DSEInvalidArgumentException
	{
		String mensajeError = this.getClass().getName()
				+ "(removeDecoration):: Este decorador solo sirve al formatear, no al desformatear.";
		Trace.trace(this.getClass().getName(), 8, mensajeError);
		// Always throws, so this decorator cannot be used for unformatting.
		throw new DSEInvalidArgumentException(DSEException.critical, "", mensajeError);

	} // removeDecoration


	/**
	 * Transforma la instancia en formato XML
	*/
	public Vector toStrings()
	{
		Vector v = new Vector();

		// The decorated format's lines come first, then this decorator's own tag.
		if ( getDecorated() != null )
			v.add (getDecorated().toStrings());

		String s = "<" + getTagName() + " >";
		v.addElement(s);

		return v;

	} // toStrings
}
