/*
 * OMDataFormat is a format element that writes the nested fields of a data element's value as one
 * string of name and value pairs. It writes each field as "N=" + name + "#V=" + value and puts "#"
 * between fields. initializeFrom sets the data name and description from a tag's attributes and
 * then hands the element to the externalizer to link decorators. toString writes only the opening
 * tag.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.FormatExternalizer;
import com.ibm.dse.base.JavaExtensions;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

public class OMDataFormat extends FormatElement {

	public static final boolean REUTILIZABLE = true;

	/**
	 *  Constructor de la clase OMDataFormat
	 */
	public OMDataFormat() {
		super();
		this.setReutilizable(true);
	}

	/**
	 *  Constructor de la clase OMDataFormat
	 */
	public OMDataFormat(String name) throws IOException {
		super();
		this.setReutilizable(true);
	}

	/**
	 *  Formateo de un dato.
	 *  El método recibe un DataElement formatea e retorna el valor deseado
	 */
	public String format(DataElement datos) throws DSEInvalidClassException, DSEInvalidRequestException, DSEInvalidArgumentException {
	    
	    boolean primero = false;
		String strSeparador="#";
		String strNombre="N=";
		String strValor ="#V=";
	       
	    StringWriter stream = new StringWriter();
	    // The value of the incoming element must itself be a DataElement with nested fields, or
	    // this cast throws.
	    DataElement dentroDatos = (DataElement)datos.getValue();
	    String valor = null;
	    Vector campos = dentroDatos.nestedFields();
	    Enumeration e = campos.elements();
	    // The primero flag writes "#" before every field except the first, so there is no leading
	    // or trailing separator: fields a=1 and b=2 give "N=a#V=1#N=b#V=2", and no fields give "".
	    while (e.hasMoreElements()){
	        if (!primero)
	            primero=true;
	        else
	            stream.write(strSeparador);
	        DataField aDataField = (DataField)e.nextElement();
	        valor = aDataField.getPrintValue();
		    // When a field has no print value, its raw value is concatenated with "", so a null
		    // value is written as "null".
		    if (valor == null){
		        valor = aDataField.getValue()+"";
		    }
		    stream.write(strNombre + aDataField.getName() + strValor + valor);   
		}
	    
		return stream.toString();
	}
	
	public String format3(DataElement dataelement)
			throws DSEInvalidClassException, DSEInvalidRequestException, DSEInvalidArgumentException {
		return null;
	}
	
	/**
	 *  Initialize from a Tag.
	 */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {
		// Both values are reset first so that an attribute missing from the tag leaves "" rather
		// than a value from an earlier initialization.
		this.setDataElementName("");
		this.setDescription("");
		TagAttribute theTagAttribute;
		Enumeration theAttrList = aTag.getAttrList().elements();
		while (theAttrList.hasMoreElements()) {
			theTagAttribute = (TagAttribute) theAttrList.nextElement();
			if (theTagAttribute.getName().equals("dataName"))
				this.setDataElementName((String) theTagAttribute.getValue());
			if (theTagAttribute.getName().equals("description"))
				this.setDescription((String) theTagAttribute.getValue());
		}
		// The caller gets whatever linkToDecorators returns for this element and tag.
		return ((FormatExternalizer) getExternalizer()).linkToDecorators(this, aTag);
	}
	
	/**
	 *   Method toString.
	 */
	public String toString() {
		/* Assigning results and params */
		String theResults = "<" + getTagName() + " ";
		// Only dataName is written into the tag; description is left out.
		if (getDataElementName() != null)
			theResults =theResults + "dataName=" + JavaExtensions.doubleQuote(getDataElementName()) + " ";
		/* Assigning results and params */
		theResults = theResults + ">";
		return theResults;
	}
	
	public DataElement unformat(String s, DataElement dataelement)
			throws DSEInvalidRequestException, DSEInvalidArgumentException {
		return null;
	}
}
