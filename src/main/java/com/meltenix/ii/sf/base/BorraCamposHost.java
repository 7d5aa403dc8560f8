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

/**
 * Decorador de formato que borra el contenido de los campos del Host indicados.
 */

public class BorraCamposHost extends FormatDecorator {
	
	public static final String DELIMITADOR = "delim";
	public static final String TEXTO_BORRADO = "texto";
	public static final String ID_CAMPO = "idCampo";
	protected String delimitador = null;
	protected String textoBorrado = "";
	protected Vector idCampos = new Vector();
	public static final boolean REUTILIZABLE = true;
	
	public BorraCamposHost() {
		super();
		setReutilizable( REUTILIZABLE );
	}
	public BorraCamposHost( String aName ) 
		throws IOException {
			
		setName( aName );
		readExternal();
		setReutilizable( REUTILIZABLE );
	}
	/** Borra los campos indicados de la cadena pasada como parametro
	 * 
	 *  @param aString			:Cadena de caracteres a procesar
	 *  @return String				:Cadena de caracteres procesada
	 ***/
	public String addDecoration(String aString ) 
		throws DSEInvalidArgumentException {
			
			// Rebuilds the string once for each configured field id. Each field's marker is the
			// delimiter followed by the id, and the text after the marker up to the next delimiter
			// is replaced with textoBorrado.
			StringBuffer sb = null;
			String s = aString;
			String iniCampo = null;
			int inicio = 0;
			int fin    = 0;
			int longIniCampo = 0;
			
			for ( int i = 0; i< getIdCampos().size(); i++ ) {
			
				sb = new StringBuffer();
				iniCampo = getDelimitador() + (String)getIdCampos().elementAt(i);
				longIniCampo = iniCampo.length();
				fin =0;
				inicio = s.indexOf(iniCampo,fin);
				while ( inicio != -1 ) {
					sb.append(s.substring(fin,inicio+longIniCampo));
					sb.append(getTextoBorrado());
					// This is the position just past the next delimiter, or 0 when no delimiter
					// follows, which means the field runs to the end of the string.
					fin = s.indexOf(getDelimitador(),inicio+longIniCampo)+1;
					// When the last field has no closing delimiter, the rest of the string is
					// dropped and the loop ends. For example, with "|" and id "A", "|Axx|B1" with
					// text "*" becomes "|A*|B1", and "|Axx" becomes "|A*".
					if ( fin == 0 ) {
						inicio = -1;
						fin = s.length();
					} else {
						inicio = s.indexOf(iniCampo,fin-1);
						// A marker that ends the string closes the last field and opens none.
						if ( inicio + longIniCampo == s.length() )
							inicio = -1;
						// The delimiter consumed by the search above is added back before the next
						// segment is copied.
						sb.append(getDelimitador());
					}
				}
				sb.append( s.substring(fin) );
				s = sb.toString();
			}
			return s;
		}


	public void anadirIdCampo( String idCampo ) {
		
		getIdCampos().add( idCampo );	
	}


public String getDelimitador() {
	return delimitador;
}

protected Vector getIdCampos() {
	return idCampos;
}

public String getTextoBorrado() {
	return textoBorrado;
}

/** Implementacion de Construct from Tag
 *  
 *  @param aTag				:Tag con los atributos idCampo, delim y texto
 *  @return Object 			:Este mismo decorador inicializado
 ***/
public Object initializeFrom(Tag aTag) 
	throws IOException, DSEException {
		
		Enumeration attributes = aTag.getAttrList().elements();
		TagAttribute attribute = null;
	String attName = null;
		while( attributes.hasMoreElements() ) {
			attribute = (TagAttribute)attributes.nextElement();
			attName = attribute.getName();
			if ( attName.equals( ID_CAMPO ) ) {
				anadirIdCampo( (String)attribute.getValue());
			} else if ( attName.equals(DELIMITADOR) )
				  setDelimitador( (String)attribute.getValue() );
			else if ( attName.equals( TEXTO_BORRADO ))
				setTextoBorrado( (String) attribute.getValue());
		}
		//compruebo que se ha indicado al menos 1 campo a borrar y un delimitador
		if ( getIdCampos().isEmpty() ) {
			
			String mensajeError = getClass().getName() + "(initializeFrom):: Parametro \"" + ID_CAMPO +
									"\" no definido.";
			Trace.trace(8,mensajeError);
			setDelimitador( "" );
		}
		if ( getDelimitador() == null) {
			
			String mensajeError = getClass().getName() + "(initializeFrom):: Parametro \"" + DELIMITADOR +
									"\" no definido.";
			Trace.trace(8,mensajeError);
			// With an empty delimiter, each marker is just the id, and the index search for the
			// closing delimiter matches right away.
			setDelimitador( "" );
		}
		return this;
	}
	/**
	 *  Implementacion no soportada
	 *  
	 */
	public String removeDecoration(String aString) 
		throws DSEInvalidArgumentException 
		{
		return null;
		}
public void setDelimitador( String newDelimitador ) {
	delimitador = newDelimitador;
}

protected void setIdCampos(Vector newIdCampos) {
	idCampos = newIdCampos;
}

public void setTextoBorrado(String newTextoBorrado) {
	textoBorrado = newTextoBorrado;
}

/* (non-Javadoc)
 * @see com.ibm.dse.base.FormatDecorator#toStrings()
 */
public Vector toStrings() {
	Vector v = new Vector();
	Vector campos = getIdCampos();
	
	if (getDecorated()!=null)
		v.add(getDecorated().toStrings());
	// Values are written without quotes, in the order delim, texto (only when it is not empty),
	// and then each idCampo.
	String s = '<'+getTagName()+" ";
	s += DELIMITADOR+'='+getDelimitador()+" ";
	if ( getTextoBorrado().length() != 0 )
		s += TEXTO_BORRADO+'='+getTextoBorrado()+" ";
	for ( int i=0; i<campos.size(); i++)
		s += ID_CAMPO+'='+(String)campos.elementAt(i)+" ";	
	s += '>';
	v.addElement(s);
	return v;
}
}
