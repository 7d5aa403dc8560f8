/*
 * Decorates a formatted field by appending a delimiter to it and, when parsing, splits an input at
 * a delimiter. The effective delimiter is always the delimitador attribute followed by delimHex.
 * Both are set from tag attributes in initializeFrom, which also collects the mandatory texts and
 * the comprobarSiguiente flag. addDecoration appends that delimiter and removeDecoration strips it
 * from the end. extract returns the text up to and including the first delimiter whose prefix
 * contains every mandatory text, together with the text after it, and toStrings renders the
 * configuration back as a tag line.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.FormatDecorator;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;
import com.ibm.dse.base.Vector;

import java.io.IOException;
import java.util.Enumeration;

public class StringDelimiter extends FormatDecorator {

	public static final String DELIMITADOR = "delimitador";
	/**
	 * Stays null until initializeFrom or setDelimitador assigns it; initializeFrom replaces a
	 * missing value with an empty string.
	 */
	protected String delimitador = null;
	public static final String DELIMITADOR_HEXADECIMAL = "delimHex";
	/**
	 * Appended verbatim after delimitador by getDelimitador; no conversion is applied to it here.
	 */
	protected String delimHex = "";
	public static final String TEXTO_OBLIGATORIO = "textoObligatorio";
	/**
	 * Each entry must appear in a candidate before extract accepts it; duplicates are kept and
	 * each is checked on its own.
	 */
	protected Vector textosObligatorios = new Vector();
	public static final String COMPROBAR_SIGUIENTE = "comprobarSiguiente";
	/**
	 * When true, extract also requires the remainder to contain every mandatory text, and
	 * otherwise returns an empty remainder.
	 */
	protected boolean comprobarSiguiente = false;
	public static final boolean REUTILIZABLE = true;

	
	
	/*
	 * Constructor 
	 */
	public StringDelimiter() {
		super();
		setReutilizable(REUTILIZABLE);
	}

	/*
	 * Constructor
	 */

	public StringDelimiter(String aName) throws IOException {
		super();
		setName(aName);
		readExternal();
		setReutilizable(REUTILIZABLE);
	}

	/*
	 * addDecoration
	 */
	public String addDecoration(String aString) throws DSEInvalidArgumentException {
		// With delimiter ";" the input "abc" becomes "abc;"; an empty delimiter leaves the input
		// unchanged.
		return new StringBuffer(String.valueOf(aString)).append(getDelimitador()).toString();
	}

	public void anadirTextoObligatorio(String texto) {
		getTextosObligatorios().add(texto);
	}

	/*
	 * extract
	 */
	public String[] extract(String aString) throws DSEInvalidArgumentException {

		boolean encontrado = false;
		boolean contieneTextos = true;
		int inicio=0, fin=0, i=0;
		String candidato = null;
		String[] array = (String[])null;
		
		// Each pass looks for the next delimiter after the previous one and tests the growing
		// prefix; the loop ends only by finding a match or by throwing.
		while (!encontrado) {
			contieneTextos = true;
			inicio = aString.indexOf(getDelimitador(), fin);
			// An empty delimiter is found at every position, so the second condition stops the
			// loop once the single empty candidate has failed the mandatory-text check.
			if( inicio == -1 || (candidato != null && getDelimitador().length() == 0) ){
				String tempString= aString;
				// Only the first 15 characters of the input go into the message, followed by
				// "...", to bound its length.
				if(aString.length()>15)
					tempString= new StringBuffer(String.valueOf(aString.substring(0,15))).append("...").toString();
		
				throw new DSEInvalidArgumentException(DSEException.harmless, aString, new StringBuffer("Invalid Argument: delimiter not found.").append(" Format: ").append(getName()).append(", DataElement: ").append(getDataElementName()).append(", Decorator: Delimiter (").append(getDelimitador()).append(")").append(", Process: extract").append(", String: ").append(tempString).toString());
			}
			
			// The candidate runs from the start of the input through this delimiter,
			// delimiter included; with delimiter ";" and "ab;cd;" the first candidate is "ab;".
			candidato = aString.substring(0, inicio+getDelimitador().length());
			// The next search starts after this delimiter, so a candidate lacking a mandatory text
			// is extended to the next delimiter instead of looping on the same position.
			fin = inicio+getDelimitador().length();

			// The check stops at the first mandatory text absent from the candidate; with no
			// mandatory texts the first delimiter found is accepted.
			for (i=0; contieneTextos && i < getTextosObligatorios().size(); i++) {
				if ( candidato.indexOf((String)getTextosObligatorios().elementAt(i)) == -1) {
					contieneTextos = false;
				}
			}
			
			if (contieneTextos) {
				encontrado = true;
				array = new String[2];
				array[0] = candidato;
				
				// For a non-empty delimiter this holds whenever a delimiter was found; with an
				// empty delimiter and empty input, inicio is 0 and the remainder becomes empty.
				if (inicio < aString.length()) {
					String restante = aString.substring(inicio+getDelimitador().length());
					
					// Example with delimiter ";" and mandatory text "X": "a;bX;c" first yields
					// candidate "a;", which lacks X, then "a;bX;" with remainder "c"; with
					// comprobarSiguiente set, "c" lacks X, so the remainder returned is empty.
					if (isComprobarSiguiente()) {
						i = 0;
						contieneTextos = true;
						while (contieneTextos && i < getTextosObligatorios().size()) {
							if ( restante.indexOf((String) getTextosObligatorios().elementAt(i)) == -1) 
								contieneTextos = false;
							i++;
						} // while
						if (contieneTextos)
							array[1] = restante;
						else
							array[1] = "";
						
					} else
						array[1] = restante;
				}
				else
					array[1] = "";
			}
		}
		
		return array;
	}

	
	public String getDelimHex() {
		return delimHex;
	}

	public String getDelimitador() {
		// With delimitador ";" and empty delimHex the result is ";"; a null delimitador becomes
		// the text "null" through String.valueOf.
		return new StringBuffer(String.valueOf(delimitador)).append(getDelimHex()).toString();
	}

	protected Vector getTextosObligatorios() {
		return textosObligatorios;
	}
		
	/*
	 *  (non-Javadoc)
	 * @see com.ibm.dse.base.FormatDecorator#initializeFrom(com.ibm.dse.base.Tag)
	 */
	public Object initializeFrom(Tag aTag) {
		// Attributes are read in tag order: a repeated delimitador or delimHex keeps the last
		// value, while each textoObligatorio is appended to the existing list.
		Enumeration valores = aTag.getAttrList().elements();
		TagAttribute attrib;
		while (valores.hasMoreElements()) {
			attrib = (TagAttribute) valores.nextElement();
			if (attrib.getName().equals(StringDelimiter.DELIMITADOR)) {
				setDelimitador((String)attrib.getValue());
			} else
			if (attrib.getName().equals(StringDelimiter.DELIMITADOR_HEXADECIMAL)) {
				setDelimHex((String)attrib.getValue());
			} else
			if (attrib.getName().equals(StringDelimiter.TEXTO_OBLIGATORIO)) {
				anadirTextoObligatorio((String)attrib.getValue());
			} else
			if (attrib.getName().equals(StringDelimiter.COMPROBAR_SIGUIENTE)) {
				// Boolean.valueOf yields true only for "true" in any letter case; any other value
				// turns the flag off.
				setComprobarSiguiente((Boolean.valueOf((String)attrib.getValue())).booleanValue());	
			}
		}
		// A missing delimitador is traced and replaced by an empty string, leaving delimHex alone
		// as the effective delimiter.
		if (delimitador == null) {
			String mensajeError = new StringBuffer(String.valueOf(getClass().getName())).append("(initializeFrom):: Parametro \"").append(StringDelimiter.DELIMITADOR).append("\" no definido.").toString();
			Trace.trace(getClass().getName(), 8, mensajeError);
			setDelimitador("");
		}
		return this;
	}

	public boolean isComprobarSiguiente() {
		return comprobarSiguiente;
	}
	
	/*
	 * removeDecoration
	 */
	public String removeDecoration(String aString) throws DSEInvalidArgumentException {

		// With delimiter ";", "abc;" yields "abc"; an empty delimiter matches any non-empty input,
		// which is returned unchanged.
		if (aString.length() > 0 && aString.endsWith(getDelimitador())) {
			return aString.substring(0, aString.length() - getDelimitador().length());
		} else {
			String messageException = "";
			if (aString.length() > 0) { 
				messageException = "Invalid Argument: wrong delimiter string"; 
			} else { 
				messageException = "Invalid Argument: null string"; 
			}
			String tempString= aString;
			if(aString.length()>15)
				tempString= new StringBuffer(String.valueOf(aString.substring(0,15))).append("...").toString();

			throw new DSEInvalidArgumentException(DSEException.harmless, aString, new StringBuffer(String.valueOf(messageException)).append(". Format: ").append(getName()).append(", DataElement: ").append(getDataElementName()).append(", Decorator: Delimiter (").append(getDelimitador()).append(")").append(", Process: removeDecoration").append(", String: ").append(tempString).toString());
		}
	}

	/**
	 * @param newComprobarSiguiente
	 */
	public void setComprobarSiguiente(boolean newComprobarSiguiente) {
		comprobarSiguiente = newComprobarSiguiente;
	}
	/**
	 * @param newDelimHex
	 */
	public void setDelimHex(String newDelimHex) {
		delimHex = newDelimHex;
	}
	/**
	 * @param newDelimitador
	 */
	public void setDelimitador(String newDelimitador) {
		delimitador = newDelimitador;
	}
	/**
	 * @param newTextosObligatorios
	 */
	protected void setTextosObligatorios(Vector newTextosObligatorios) {
		textosObligatorios = newTextosObligatorios;
	}

	
	
	/*** Genera la representacion en texto del decorador. */
	public Vector toStrings() {
		StringBuffer sb = new StringBuffer();
		Vector salida = new Vector();
		Vector textosObligatorios = getTextosObligatorios();
		
		// The decorated format's own lines are added first, as one nested element, before this
		// decorator's tag line.
		if (getDecorated() != null)
			salida.add(getDecorated().toStrings());
		
		sb.append(new StringBuffer("<").append(getTagName()).toString());
		// The value written is the combined delimiter, so it already includes any delimHex, and no
		// attribute value is quoted.
		sb.append(new StringBuffer(" delimitador=").append(getDelimitador()).toString());
		if (getDelimHex().length() > 0)
			sb.append(new StringBuffer(" delimHex=").append(getDelimHex()).toString());
		for (int i = 0; i< textosObligatorios.size(); i++)
			sb.append(new StringBuffer(" textoObligatorio=").append((String)textosObligatorios.elementAt(i)).append(" ").toString());
		// The flag is written only when true, just as delimHex is written only when non-empty.
		if (isComprobarSiguiente()) 
			sb.append(new StringBuffer(" comprobarSiguiente=").append(isComprobarSiguiente()).toString());
		sb.append(" >");
		salida.addElement(sb.toString());
		return salida;
	}

}
