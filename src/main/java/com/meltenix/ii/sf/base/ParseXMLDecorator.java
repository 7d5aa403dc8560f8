package com.meltenix.ii.sf.base;

import com.meltenix.ii.sf.utilsabad.Util;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.FormatDecorator;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Format decorator that only unformats: it turns an XML message into the delimited string produced
 * by ParseXML.
 */
public class ParseXMLDecorator extends FormatDecorator {
	public static String DELIMITADOR_ATRIBUTO = "delimAtributo";
	protected char delimAtributo = 0x00; 
	public static String DELIMITADOR_ELEMENTO = "delimElemento";
	protected char delimElemento = 0x01;
	public static final boolean REUTILIZABLE = true;
public ParseXMLDecorator() {
	super();
	// Marked reusable; this depends on removeDecoration creating a new ParseXML per call and
	// keeping no parse state in fields.
	setReutilizable(true);
}
public ParseXMLDecorator(String aName) throws IOException {
	super();
	setName(aName);
	readExternal();
	setReutilizable(true);
}
public String addDecoration(String aString) throws DSEInvalidArgumentException {
	return null;
}
public char getDelimAtributo() {
	return delimAtributo;
}
public char getDelimElemento() {
	return delimElemento;
}
public Object initializeFrom(Tag aTag) throws IOException, DSEException {
	Enumeration attributes = aTag.getAttrList().elements();

	while (attributes.hasMoreElements()) {
		TagAttribute attribute = (TagAttribute) attributes.nextElement();
		// Only the first character of each attribute value is used; an empty value throws
		// StringIndexOutOfBoundsException.
		if (attribute.getName().equals(DELIMITADOR_ATRIBUTO))
			setDelimAtributo(((String)attribute.getValue()).charAt(0));
		else 
			if (attribute.getName().equals(DELIMITADOR_ELEMENTO))
				setDelimElemento(((String)attribute.getValue()).charAt(0));
	}
	return this;
}
public String removeDecoration(String aString) throws DSEInvalidArgumentException {
	/* Para parsear */
	ParseXML parser = new ParseXML();
	
	/* Conversión de la cadena desde un array de bytes */
	String texto = (new String (Util.convertirStringAByteArray(aString)));
	
	parser.setDelimAtributo(this.getDelimAtributo());
	// Both delimiters are copied onto a new parser on every call; setDelimElemento also resets its
	// level counter.
	parser.setDelimElemento(this.getDelimElemento());	
	
	/* Parsea el mensaje */
	parser.parseString(texto);
	
	/* Comprueba que no haya habido errores en el parseo */
	if (parser.hayError()){
		System.err.println("El siguiente mensaje XML devuelto por Reuters contiene errores (" 
			+ new Date() + "):");
		System.err.println(texto);
	}
	// A message with parse errors is logged but still returned in whatever partial form the parser
	// built.
	return parser.getMensajeParseado();
}
public void setDelimAtributo(char newDelimAtributo) {
	delimAtributo = newDelimAtributo;
}
public void setDelimElemento(char newDelimElemento) {
	delimElemento = newDelimElemento;
}
/**
 *	Devuelve un Vector con las Strings descriptivas de los objetos
 *	que le anteceden en la cadena de decoradores
 *
 *  @return Vector con sentencias descriptivas de la conversión de los
 * decoradores con los que está relacionado
 */
public Vector toStrings() {
	StringBuffer sb = new StringBuffer();
	Vector salida = new Vector();

	if (getDecorated() != null) {
		salida.add(getDecorated().toStrings());
	}		
	/* Tag correspondiente */
	sb.append("<" + getTagName());
	// Delimiters are printed as raw characters, so the defaults 0x00 and 0x01 come out as control
	// characters.
	sb.append(" " + DELIMITADOR_ATRIBUTO + "=" + getDelimAtributo());
	sb.append(" " + DELIMITADOR_ELEMENTO + "=" + getDelimElemento());
	sb.append(" >");
	salida.addElement(sb.toString());
	return salida;
}
}
