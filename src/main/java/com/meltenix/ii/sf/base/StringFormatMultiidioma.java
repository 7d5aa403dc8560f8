/*
 * Formats a field as a literal text in the user's language: the field value is used as a key into
 * a catalogue, and the matching short or long description is returned. The language code comes
 * from the s_idioma entry of the additional data, not from the idioma field. The lookup is
 * delegated to LiteralMultiidioma.listaLiteralMultiidioma with the configured catalogue.
 * initializeFrom sets the catalogue, the descLarga flag and the additional data from tag
 * attributes before the parent initialization. A failed lookup or an empty result is traced and
 * yields an empty string.
 */
package com.meltenix.ii.sf.base;

import com.meltenix.tl.ne.modelo.general.bad.LiteralMultiidioma;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.StringFormat;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Vector;

/**
 * Esta clase devuelve el valor del Formato de Multi Idioma 
 */

public class StringFormatMultiidioma extends StringFormat {
	// Atributos de clase
	private String idioma;
	

	private String catalogo;
	private String orderBy;
	private boolean descLarga = false;
	
	public StringFormatMultiidioma() {
		super();
	}
	public StringFormatMultiidioma(String aName) throws IOException {
		super(aName);
	}

	/**
	 * Obtiene la descripcion del literal del catalogo en el idioma del usuario
	 */
	public String formatField(DataField aDataField) 
		throws DSEInvalidClassException {
			

		LiteralMultiidioma lm = new LiteralMultiidioma();
		

		//Paso 1: Obtener el idioma
		Object dfIdioma = getAditionalData().get("s_idioma");
		// Without a DataField under s_idioma no lookup is attempted and the result is empty.
		if ((dfIdioma == null) || !(dfIdioma instanceof DataField)) {
			Trace.trace(this.getClass().getName(), 32, "", "Error en RecordFormatMultiidioma: La información adicional debe ser un DataField no nulo, cno el código del idioma del usuario");
			return "";
		} 

		//Obtenemos los datos ya del dataField			
		int idioma = Integer.parseInt(((DataField)dfIdioma).getValue().toString());
		
		Hashtable kColl = new Hashtable();
		Vector retornoIDC = null;
		//Paso 2: Obtenemos el valor con el cat-idioma
		try {
			// Any exception from the lookup, including one caused by a null field value, is traced
			// and returns an empty string.
			retornoIDC = lm.listaLiteralMultiidioma(
					this.getCatalogo(),
					idioma,
					aDataField.getValue().toString());
			
		} catch (Exception ex) {
				com.ibm.dse.base.Trace.trace(this.getClass().getName(), 32, "", 
					"Error en StringFormatMultiidioma: El acceso a ListadoMultiidioma retorno un error."+ex.toString());
			return "";
		}

		//Paso 3: Procesamos retorneo de la peticion
		if (retornoIDC.size()<1) {
			com.ibm.dse.base.Trace.trace(this.getClass().getName(), 32, "", "Error en StringFormatMultiidioma: ListadoMultiidioma no retornó resultados");
			return "";
		}

		// Only the first literal returned is used; further matches are ignored.
		LiteralMultiidioma lmul = (LiteralMultiidioma)retornoIDC.get(0);
		
		//Obtenemos el valor
		if (this.isDescLarga()){
			return lmul.getDesLarga();
		} else {
			return lmul.getDesCorta();
		}
	}
	
	public String getCatalogo() {
		return catalogo;
	}

	public String getIdioma() {
		return idioma;
	}
	
	public String getOrderBy () {
		return orderBy;
	}
	/*
	 *  (non-Javadoc)
	 * @see com.ibm.dse.base.Formatter#initializeFrom(com.ibm.dse.base.Tag)
	 */
	public Object initializeFrom(Tag aTag) throws IOException {
		TagAttribute attribute = null;
		for (int i = 0; i < aTag.getAttrList().size(); i++) {
			attribute = (TagAttribute) aTag.getAttrList().elementAt(i);
			if (attribute.getName().equals("s_idioma")) {
				setIdioma((String) attribute.getValue());
			} else if (attribute.getName().equals("catalogo")) {
				setCatalogo((String) attribute.getValue());
			} else if (attribute.getName().equals("descLarga")) {
				// Any value other than "true", in any letter case, sets the flag to false.
				setDescLarga((String) attribute.getValue());
			} else if (attribute.getName().equals("aditionalData")) {
				setAditionalData((String)attribute.getValue(), null);
			} 
		}
		return super.initializeFrom(aTag);
	}
	
	public boolean isDescLarga() {
		return descLarga;
	}
	private void setCatalogo(String newCatalogo) {
		catalogo = newCatalogo;
	}
	private void setDescLarga(String newDescLarga) {
			if (newDescLarga.equalsIgnoreCase("true")) {
				descLarga = true;
		} else {
			descLarga = false;
		}
	}
	private void setDescLarga(boolean newDescLarga) {
		this.descLarga = newDescLarga;
	}
	private void setIdioma(String newIdioma) {
		idioma = newIdioma;
	}
	private void setOrderBy(String newOrderBy) {
		// A value other than "A" or "D" is traced but still stored.
		if (!(newOrderBy.equals("A")) && !(newOrderBy.equals("D"))) {
			Trace.trace(this.getClass().getName(), 32, "", "Error en StringFormatMultiidioma. orderby != {A|B}");
		}
		orderBy = newOrderBy;
	}
}
