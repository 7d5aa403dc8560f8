package com.meltenix.ii.sf.base;

import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.util.Enumeration;

/**
 * <b>Titulo:</b>EOLDelimiter.java
 * <br><b>Descripcion:&nbsp;&nbsp;&nbsp;</b>Reemplaza el final de la l&iacute;nea con un String
*/
public class EOLDelimiter extends StringDelimiter {
	
	/**
	 * Constructor por defecto.
	*/
	public EOLDelimiter() {
		super();
	}

	/**
	 * Constructor con par&aacute;metros.
	 * @param aName  nombre del objeto
	*/
	public EOLDelimiter(String aName) throws IOException {
		super(aName);
	}

	/**
	 * Construye esta instancia a partir de un Tag XML.
	 * El delimitador es siempre el separador de l&iacute;nea del sistema;
	 * cualquier atributo del Tag se considera no v&aacute;lido.
	 * @param aTag Objeto del tipo Tag
	 * return Object
	*/
	public Object initializeFrom(Tag aTag) {
		Enumeration attributes = aTag.getAttrList().elements();

		// The delimiter is set before the attributes are read. Attributes are only traced and
		// never change it.
		setDelimitador(System.getProperty("line.separator"));

		while (attributes.hasMoreElements()) {
			TagAttribute attribute = (TagAttribute) attributes.nextElement();
			Trace.trace(this.getClass().getName()
				, 8
				, this.getClass().getName() 
					+ "(initializeFrom):: par\u00e1metro \"" + attribute.getName() + "\" no v\u00e1lido."
				);
		}
		return this;
	} 

	/**
	 * Retorna el Vector de l&iacute;neas formateadas correspondientes a esta instancia.
	 * @return Vector
	*/
	public Vector toStrings() {	
		Vector salida = new Vector();
		// Only the tag name is written, because the delimiter cannot be configured.
		salida.addElement("<" + getTagName() + " >");

		return salida;
	}
}
