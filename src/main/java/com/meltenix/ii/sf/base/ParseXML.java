package com.meltenix.ii.sf.base;

import com.ibm.dse.base.Trace;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Flattens a SAX event stream into one delimited string: each element name is followed by a level
 * delimiter, attribute names and values and text are followed by delimAtributo, and each close
 * writes "/name" plus the delimiter of the level it returns to.
 */
public class ParseXML extends HandlerBase {
	protected StringBuffer salida = null;
	protected char delimAtributo = 0x00;	
	protected char delimElemento = 0x01;	
	/**
	 * Level delimiter used for the next opening element; it starts at delimElemento, rises by one
	 * per open tag and falls by one per close tag, so with delimElemento 0x01 a child of the root
	 * gets 0x02.
	 */
	protected byte numeroSubnivel = (byte)delimElemento;	
	protected BbvaException error = null;	
	protected boolean ultimoEraCaracter;	
	protected boolean enElemento = false;
/**
 *	Se ejecuta cada vez que aparece el texto de un tag por el parser SAX.
 */ 
public void characters(char[] ch, int start, int length) throws SAXException {
	String texto = null;
	StringBuffer sB = getSalida();

	texto = new String(ch, start, length);
	if (isEnElemento()){
		if (isUltimoEraCaracter())
		{
			// When text arrives in several chunks for one element, the delimAtributo written after
			// the previous chunk is overwritten with this chunk's first character, so the pieces
			// join as one value with a single trailing delimiter.
			sB.setCharAt(sB.length() - 1, texto.charAt(0));
			sB.append(texto.substring(1));
		}
		else
			sB.append(texto);
			
		sB.append(getDelimAtributo());
		setUltimoEraCaracter(true);
	}
	else if (texto.trim().length()>0)
		sB.append(texto);
}
/**
 *	name - Nombre del tag que se cierra.
 */ 
public void endElement(String name) throws SAXException {
	StringBuffer sB = getSalida();
	
	setEnElemento(false);
	// Drop the level before writing, so the closing tag carries the same delimiter as its opening
	// tag.
	setNumeroSubnivel(	(byte)(getNumeroSubnivel() - 1));

	sB.append("/" + name);
	
	/* Se pone el delimitador correspondiente al subnivel */
	sB.append((char)getNumeroSubnivel());
	setUltimoEraCaracter(false);	
}
public void error(SAXParseException ex) {
	Trace.trace(getClass().getName(), 8, getClass().getName() + "(error)::" + getLocationString(ex)+ ": " + ex.getMessage());
	// Only records the error and does not throw, so parsing goes on and callers must check
	// hayError afterwards.
	setError(new BbvaException("0213"));
}
public void fatalError(SAXParseException ex) throws SAXException {
	Trace.trace(getClass().getName(), 8, getClass().getName() + "(fatalError)::" + getLocationString(ex)+ ": " + ex.getMessage());
	setError(new BbvaException("0213"));
}
public char getDelimAtributo() {
	return delimAtributo;
}
public char getDelimElemento() {
	return delimElemento;
}
public BbvaException getError() {
	return error;
}
private String getLocationString(SAXParseException ex) {
	StringBuffer str = new StringBuffer();
	int index;

	String systemId = ex.getSystemId();
	if (systemId != null) {
	    index = systemId.lastIndexOf('/');
	    if (index != -1) 
		systemId = systemId.substring(index + 1);
	    str.append(systemId);
	}
	str.append(':');
	str.append(ex.getLineNumber());
	str.append(':');
	str.append(ex.getColumnNumber());
	return str.toString();
}
/**
 *	Devuelve el mensaje parseado.
 */ 
public String getMensajeParseado() {
	// Throws NullPointerException if no parse ever reached startDocument, because salida is only
	// created there.
	return getSalida().toString();
}
protected byte getNumeroSubnivel() {
	return numeroSubnivel;
}
protected StringBuffer getSalida() {
	return salida;
}
/**
 *	Indica si se produjo algún error en el parseo.
 */ 
public boolean hayError() {
	if (getError() != null)
		return true;
	else			
		return false;
}
protected boolean isEnElemento() {
	return enElemento;
}
protected boolean isUltimoEraCaracter() {
	return ultimoEraCaracter;
}
/**
 *	Desactiva la resolución de entidades externas en el parser.
 */ 
private void desactivarEntidadesExternas(SAXParserFactory factory) {
	try {
		// Each feature is set separately and its failure is ignored, so a parser that lacks one
		// still gets the other.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	} catch (Exception e) {
		/* El parser no soporta la característica */
	}
	try {
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	} catch (Exception e) {
		/* El parser no soporta la característica */
	}
}
/**
 *	Parsea un documento XML (String)
 */ 
public void parseString(String datos){
	InputSource is = 
		new InputSource(new ByteArrayInputStream(datos.getBytes()) );

	// Clears a previous error so one instance can be reused, but salida and the level counter are
	// reset only by startDocument and setDelimElemento.
	setError(null);

	try {
        SAXParserFactory factory = SAXParserFactory.newInstance();                
        desactivarEntidadesExternas(factory);
        SAXParser parser = factory.newSAXParser();
        parser.parse( is, this );
 
    } catch( Exception e ) {
        // Exceptions are printed rather than rethrown; hayError stays false unless a SAX error
        // callback ran.
        System.err.println( e );
    }
}
/**
 *	Parsea un documento XML (URI)
 */ 
public void parseURI(String uri) {
	setError(null);
	
	try {
		SAXParserFactory factory=SAXParserFactory.newInstance();        
		desactivarEntidadesExternas(factory);
		SAXParser saxParser=factory.newSAXParser();            
		saxParser.parse(uri,this);
    }
    catch (Exception e) {
        System.err.println(e);
    }		
}
/**
 *	Delimitador de atributos
 */ 
public void setDelimAtributo(char newDelimAtributo) {
	delimAtributo = newDelimAtributo;
}
/**
 *	Delimitador de elementos
 */ 
public void setDelimElemento(char newDelimElemento) {
	delimElemento = newDelimElemento;
	// Changing the element delimiter also restarts the level counter, so it must be set before
	// parsing, not during it.
	setNumeroSubnivel((byte)delimElemento);
}
protected void setEnElemento(boolean newEnElemento) {
	enElemento = newEnElemento;
}
protected void setError(BbvaException newError) {
	error = newError;
}
protected void setNumeroSubnivel(byte newNumeroSubnivel) {
	numeroSubnivel = newNumeroSubnivel;
}
protected void setSalida(StringBuffer newSalida) {
	salida = newSalida;
}
protected void setUltimoEraCaracter(boolean newUltimoEraCaracter) {
	ultimoEraCaracter = newUltimoEraCaracter;
}
public void startDocument() throws SAXException {
	setSalida (new StringBuffer());
}
/**
 *	Determina ella información de un tag iniciando su contenido.
 */ 
public void startElement(String name, AttributeList attributes) throws SAXException{
	StringBuffer sB = getSalida();
	
	setEnElemento(true);	
	/* Devuelve la cadena en la salida */
	sB.append(name);

	/* Se pone el delimitador correspondiente al subnivel */
	sB.append((char)getNumeroSubnivel());		

	/* Atributos de su etiqueta */
	for (int i = 0 ; i < attributes.getLength() ; i++) {

		sB.append(attributes.getName(i));
			
		/* Se pone un delimAtributo por cada atributo */
		sB.append(getDelimAtributo());

		sB.append(attributes.getValue(i));

		/* Se pone un delimAtributo por cada atributo */
		sB.append(getDelimAtributo());
	}
	setNumeroSubnivel((byte)(getNumeroSubnivel() + 1));
	setUltimoEraCaracter(false);			
}
public void warning(SAXParseException ex) throws SAXException {
	Trace.trace(getClass().getName(), 4, getClass().getName() + "(warning)::" + getLocationString(ex)+ ": " + ex.getMessage());
	// Even a warning counts as an error for hayError, with its own code.
	setError(new BbvaException("0203"));
}
}
