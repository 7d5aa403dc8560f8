package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.FormatDecorator;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;

import java.io.IOException;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Este FormatDecorator sustituye cualquier caracter por otro dado.
 * Por tanto, se puede usar en cada lugar donde el formato recibido tenga
 * cualquier problema con un caracter dado (usado como símbolo de escape,
 * por ejemplo)
 * Tiene tres atributos:
 * Chars2Escape Lista de pares caracter a sustituir / sustituto.
 * Token        Separador entre los pares de la lista.
 * SubToken     Separador entre el caracter a sustituir y su sustituto.
 *
 */
public class BbvaCambiaChars extends FormatDecorator{
    
    private String Char2Escape_ = "";
    private String Token_="";
    private String SubToken_="";
   
    
    /**
     * Constructor.
     *
     */
    public BbvaCambiaChars() {
    }
    
    
    /**
     * M\u00e9todo addDecoration().
     *
     * @param aString la cadena en la que se desean sustituir los caracteres
     *        configurados.
     * @return cadena de caracteres con las sustituciones aplicadas.
     * @throws DSEInvalidArgumentException excepci\u00f3n por argumento err\u00f3neo.
     *
     */
    public String addDecoration(String aString)
    throws DSEInvalidArgumentException {
        
        // Char2Escape_ is a list such as "a:b;c:d" with Token_ ";" and SubToken_ ":"; each pair is
        // applied in turn to the result of the previous pair.
        StringTokenizer stok=new StringTokenizer(Char2Escape_,Token_);
        while (stok.hasMoreTokens()){
            
            String a_grupo=stok.nextToken();
            
            StringTokenizer SubSTok=new StringTokenizer(a_grupo,SubToken_);
            String badChar=SubSTok.nextToken();
            // A pair without a SubToken separator throws NoSuchElementException, which is not
            // caught.
            String goodChar=SubSTok.nextToken();
            
            if (aString==null || badChar==null || goodChar==null ||aString.length()==0||
            badChar.length()==0 || goodChar.length()==0){
                continue;
            }
            // Pairs are applied in order, so a later pair can rewrite characters put in by an
            // earlier one.
            aString=this.swap(aString,badChar,goodChar);
        }
        
        return aString;
        
    }
    
    /**
     * M\u00e9todo para obtener los valores de los atributos definidos en el xml
     * que contiene el formato.
     *
     * @param aTag objeto con todos los atributos del formato.
     * @return objeto con todos los atributos del formato.
     * @throws IOException excepci\u00f3n en las operaciones de entrada / salida.
     * @throws DSEException excepci\u00f3n de dse.
     */
    public Object initializeFrom(Tag aTag)
    throws IOException, DSEException {
        //recorremos la lista de atributos del tag del xml
        for (int i = 0; i < aTag.getAttrList().size(); i++) {
            TagAttribute atributo = (TagAttribute) aTag.getAttrList().elementAt(i);
            if (atributo.getName().equalsIgnoreCase("Chars2Escape")) {
                // Attribute names are matched ignoring case and their values are trimmed, so a
                // separator made only of spaces becomes empty.
                Char2Escape_ = ((String) atributo.getValue()).trim();
            } else if(atributo.getName().equalsIgnoreCase("Token")){
                Token_=((String) atributo.getValue()).trim();
            } else if(atributo.getName().equalsIgnoreCase("SubToken")){
                SubToken_=((String) atributo.getValue()).trim();
            }
        }
        return this;
    }
    
    
    /**
     * M\u00e9todo removeDecoration(). Aplica las mismas sustituciones que addDecoration().
     *
     * @param aString la cadena en la que se desean sustituir los caracteres
     *        configurados.
     * @return cadena de caracteres con las sustituciones aplicadas.
     * @throws DSEInvalidArgumentException excepci\u00f3n por argumento err\u00f3neo.
     *
     */
    
    public String removeDecoration(String aString)
    throws DSEInvalidArgumentException {
        // Both directions apply the same substitutions, so pairs are not undone; to restore the
        // text, a separate decorator with the pairs reversed is needed.
        return(addDecoration(aString));
    }
    
    /**
     * M\u00e9todo de tratamiento de la cadena para sustituir d\u00f3nde se encuentre el
     * a_char2escape por el a_escapingChar.
     * @param aString cadena a tratar
     * @param a_char2escape caracter a sustituir
     * @param a_escapingChar caracter sustituto
     * @return la cadena con las sustituciones realizadas
     */
    private String swap(String aString, String a_char2escape,
			String a_escapingChar) {
		String cadena = null;
		try {
			// primero, saco las posiciones en las que se coloca un símbolo
			// especial
			// para reservarlo.
			Vector<Integer> pos = new Vector<Integer>();
			// Each search starts after the end of the previous match, so matches never overlap:
			// "aaa" with "aa" matches only at 0.
			for (
					int ind = aString.indexOf(a_char2escape);
					ind != -1;
					ind = aString.indexOf(a_char2escape,
							ind + a_char2escape.length())) {
				// en ind tengo la primera posicion del char 2 escape.
				int j = aString.indexOf(a_escapingChar); // posicion inicial del
															// simbolo de
															// escape.
				if (j == -1)
					// si el símbolo de escape no está en la cadena
					pos.add(new Integer(ind));
				else {
					// si está pillo la cadena hasta el final
					cadena = aString.substring(j);
					// A position is skipped only when the text from the first escape string to the
					// end is exactly that escape string, that is, when it occurs once and ends the
					// text.
					if (!cadena.equalsIgnoreCase(a_escapingChar))
						// y si dicha cadena no es igual al escape
						// guardo la posición en la que se puede encontrar el
						// char2escape
						pos.add(new Integer(ind));
				}
			}
			// Recorro el vector de posiciones para reemplazar el char2escape
			// por
			// el escapingChar
			ListIterator<Integer> iter = pos.listIterator();
			String p1;
			String p2;
			int sustituidos = 0; // números de char to escape sustituidos.
			int posicion;
			while (iter.hasNext()) {
				// calculo la posición donde se encuentra el caracter y debere
				// de irlo dando por sustituido y sumando la diferencia de su
				// tamaño menos el char2escape.
				posicion = (iter.next()).intValue() + sustituidos
						* (a_escapingChar.length() - a_char2escape.length());
				p1 = aString.substring(0, posicion);
				// p2 empieza justo al lado del caracter a sustituir
				p2 = aString.substring(posicion + a_char2escape.length());
				// incremento los números de chars sustituidos
				sustituidos++;
				aString = p1 + a_escapingChar + p2;
			}
		} catch (Exception e) {
			// On any failure, the partly replaced text is returned instead of raising an error.
			e.printStackTrace();
		}
		return aString; // para asegurarme de que siempre devuelvo algo
	}
    
    /**
     * M\u00e9todo toString().
     *
     * @return String con los atributos del formato decorador.
     *
     */
    public String toString() {
        // The tag text shows the attributes as they are stored, with no quotes around the values.
        return ("<" + getTagName()+"  "+"Chars2Escape" + "=" + Char2Escape_ + " "+"Token" + "=" + Token_+" "+"SubToken" + "=" + SubToken_ + ">");
    }
    
    
    /**
     * M\u00e9todo toStrings().
     *
     * @return un vector con la informaci\u00f3n y los atributos del formato decorador.
     *
     */
    public com.ibm.dse.base.Vector toStrings() {
        com.ibm.dse.base.Vector v = new com.ibm.dse.base.Vector();
        // si el decorador no es nulo obtengo sus Strings
        if (getDecorated() != null) {
            v.add(getDecorated().toStrings());
        }
        // obtengo los atributos del decorador actual
        String s = toString();
        v.addElement(s);
        return v;
    }
    
}
