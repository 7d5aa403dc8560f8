package com.meltenix.ii.sf.base;

import com.meltenix.tl.ne.modelo.general.bad.LiteralMultiidioma;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.RecordFormat;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Formateador que traduce los valores de una coleccion mediante LiteralMultiidioma.
 * 
 */
public class RecordFormatMultiidioma extends RecordFormat {

	public static final String IDC_CATALOGO = "catalogo";
	public static final String IDC_IDIOMA = "s_idioma";
	public static final String ORDEN = "orden";
	public static final String SENTIDO_ORDEN = "sentido_orden";
	public static final String ORDER_BY = "ordenado_por";
	

	public static final String WAY_UP = "A";
	public static final String WAY_DOW = "D";
	
	public static final String ORDER_BY_KEY = "clave";
	public static final String ORDER_BY_DESCRIPTION = "descripcion";
	public static final String ORDER_BY_DESCRIPCION_LARGA = "descripcionLarga";
	

	
	
	private String idioma;
	private String catalogo;
	
	private String fieldKeyName = null;
	
	public Boolean orden = null;
	
	private String sentido = WAY_UP;
	
	private String orderBy = ORDER_BY_DESCRIPTION;

	public RecordFormatMultiidioma() {
		super();
	}

	/**
	 * @param aName java.lang.String
	 */
	public RecordFormatMultiidioma(String aName) throws IOException {
		super(aName);
	}	

	/**
	 * Traduce los valores del campo clave de cada elemento de la coleccion.
	 * @param iCollEntrada Standar data in raw format.
	 * @return Standar data formated.
	 */
	public com.ibm.dse.base.Hashtable formatHashtableICollCollection(IndexedCollection iCollEntrada) {

		// Raw key values are collected in collection order and sent to the translation lookup as
		// one batch, so one remote call serves the whole collection.
		Vector vctEntadaIDC = new com.ibm.dse.base.Vector();

		// Se obtiene el sub nivel de la entrada.
		KeyedCollection kCollTemp = null;
		DataField dfTemp = null;

		Enumeration e = iCollEntrada.getEnumeration();

		while (e.hasMoreElements()) {
			kCollTemp = (KeyedCollection) e.nextElement();
			try {
				// fieldKeyName comes only from the "fieldKeyName" tag attribute; if no element of
				// that name exists, the whole result becomes an empty Hashtable, not a partial
				// list.
				dfTemp = (DataField) kCollTemp.getElementAt(getFieldKeyName());
				vctEntadaIDC.addElement(dfTemp.getValue().toString());
			} catch (DSEObjectNotFoundException dseonfe) {
				Trace.trace(
					this.getClass().getName(),
					32,
					"",
					"Error en RecordFormatMultiidioma.formatHashtableICollCollection: Error al obtener el elemento "+getFieldKeyName()+".");
				return new com.ibm.dse.base.Hashtable();
			}
		}
		
		
		LiteralMultiidioma lm = new LiteralMultiidioma();
		
		//Se establece el sentido del ordenado.
		String ordenación = "";
		
		// Sorting is configured unless the "orden" attribute was exactly "false"; a missing or
		// unrecognised value leaves orden null, which still sorts.
		if(orden == null || orden.booleanValue()) {
			// sentido is always "A" or "D", because setSentido ignores any other value, so
			// charAt(0) cannot fail here.
			char sent = sentido.charAt(0);			
			// An orderBy outside the three constants cannot occur, since setOrderBy ignores
			// unknown values and keeps the default "descripcion".
			if(orderBy.equals(ORDER_BY_KEY)) {
				lm.ordenCodigoLiteral(sent);			
			}
			else if(orderBy.equals(ORDER_BY_DESCRIPTION)) {
				lm.ordenDescripcionLiteral(sent);			
			}
			else if(orderBy.equals(ORDER_BY_DESCRIPCION_LARGA)) {
				lm.ordenDescripcionLarga(sent);			
			}
		}

		// The language code is read from the additional data at format time, not from the s_idioma
		// tag attribute stored in the idioma field.
		Object dfIdioma = getAditionalData().get(IDC_IDIOMA);
		if (dfIdioma != null && dfIdioma instanceof DataField) {
			// A non-numeric language value throws NumberFormatException here, outside the try, so
			// it reaches the caller instead of producing an empty result.
			int idioma = Integer.parseInt(((DataField) dfIdioma).getValue().toString());
			Hashtable retorno = new Hashtable();
			Vector retornoIDC = null;
			try {
				// si el vector de entrada estaba vacio no llamar a la lista, fin vector vacio
				if (vctEntadaIDC.isEmpty()) {
					return new Hashtable();
				}
				retornoIDC = lm.listaLiteralMultiidioma(getCatalogo(), idioma, vctEntadaIDC);
			} catch (Exception e1) {
				Trace.trace(this.getClass().getName(), 32,
						"",
						"Error en RecordFormatMultiidioma: El acceso a ListadoMultiidioma retorno un error." +
						e1.toString());
				return new Hashtable();
			}

			// assemble the Hashtable for the format
			retorno.put("elementos traducidos", retornoIDC);

			return retorno;
		} else {
			Trace.trace(this.getClass().getName(), 32,
					"",
					"Error en RecordFormatMultiidioma: La información adicional " +
					"debe ser un DataField no nulo, cno el código del idioma del usuario");
			return new Hashtable();
		}

	}

	/**
	 * Traduce los valores de los campos de la coleccion.
	 * @param kCollEntrada Standar data in raw format.
	 * @return Standar data formated.
	 */
	public com.ibm.dse.base.Hashtable formatHashtableKeyedCollection(KeyedCollection kCollEntrada) {

		Vector vctEntadaIDC = new com.ibm.dse.base.Vector();

		Object elemento = null;

		Enumeration e = kCollEntrada.getEnumeration();

		while (e.hasMoreElements()) {
			elemento = e.nextElement();
			// Every element must be a DataField with a non-null value; a nested collection throws
			// ClassCastException, which is not caught here.
			vctEntadaIDC.addElement(((DataField) elemento).getValue().toString());

		}
		
		LiteralMultiidioma lm = new LiteralMultiidioma();
		
		//Se establece el sentido del ordenado.
		String ordenación = "";
		
		if(orden == null || orden.booleanValue()) {
		
			char sent = sentido.charAt(0);			
			if(orderBy.equals(ORDER_BY_KEY)) {
				lm.ordenCodigoLiteral(sent);			
			}
			else if(orderBy.equals(ORDER_BY_DESCRIPTION)) {
				lm.ordenDescripcionLiteral(sent);			
			}
			else if(orderBy.equals(ORDER_BY_DESCRIPCION_LARGA)) {
				lm.ordenDescripcionLarga(sent);			
			}
		}

		// Same language lookup as the indexed variant: a missing or non-DataField entry is traced
		// and yields an empty Hashtable.
		Object dfIdioma = getAditionalData().get(IDC_IDIOMA);
		if (dfIdioma != null && dfIdioma instanceof DataField) {
			int idioma = Integer.parseInt(((DataField) dfIdioma).getValue().toString());
			Hashtable retorno = new Hashtable();
			Vector retornoIDC = null;
			try {
				// si el vector de entrada estaba vacio no llamar a la lista, fin vector vacio
				if (vctEntadaIDC.isEmpty()) {
					return new Hashtable();
				}
				retornoIDC = lm.listaLiteralMultiidioma(getCatalogo(), idioma, vctEntadaIDC);
			} catch (Exception e1) {
				Trace.trace(this.getClass().getName(), 32,
						"",
						"Error en RecordFormatMultiidioma: El acceso a ListadoMultiidioma retorno un error." +
						e1.toString());
				return new Hashtable();
			}
			// assemble the Hashtable for the format
			retorno.put("elementos traducidos", retornoIDC);

			return retorno;
		} else {
			Trace.trace(this.getClass().getName(), 32,
					"",
					"Error en RecordFormatMultiidioma: La información adicional " +
					"debe ser un DataField no nulo, cno el código del idioma del usuario");
			return new Hashtable();
		}

	}

	/**
	 * Este es el getter para la propiedad catalogo.
	 * @return java.lang.String
	 * @see #setCatalogo
	 */
	public String getCatalogo() {
		return catalogo;
	}

	/**
	 * Metodo para datos de prueba.
	 */
	private KeyedCollection getDatosPrueba() throws DSEInvalidArgumentException {
		KeyedCollection kColl = new KeyedCollection();

		kColl.setDynamic("true");
		kColl.setName("Prueba");

		DataElement de = new DataField();
		de.setName("1");
		de.setValue("1#234#57");
		kColl.addElement(de);

		de = new DataField();
		de.setName("2");
		de.setValue("2#234#56");
		kColl.addElement(de);

		de = new DataField();
		de.setName("3");
		de.setValue("2#233#56");
		kColl.addElement(de);

		de = new DataField();
		de.setName("4");
		de.setValue("2#233#58");
		kColl.addElement(de);

		return kColl;

	}

	/**
	 * Gets the fieldKeyName.
	 * 
	 */
	public String getFieldKeyName() {
		return fieldKeyName;
	}

	/**
	 * Returns the final tag of the format in XML.
	 * 
	 * @return String
	 */
	public String getFinalTag() {
		// Closing tag name the XML writer pairs with this format's opening tag; it must stay in
		// step with the tag used in the definition files.
		return "/recordMI";
	}

	/**
	 * Gets the idioma.
	 */
	public String getIdioma() {
		return idioma;
	}

	/**
	 * Inicializa un objeto Format a partir de un tag XML.
	 * 
	 * @param aTag com.ibm.dse.base.Tag
	 * @exception java.io.IOException Error de entrada/salida
	 */
	public Object initializeFrom(Tag aTag) throws IOException {
		TagAttribute attribute = null;
		// Recognised attributes are copied before super.initializeFrom runs, so the parent sees
		// the same tag after this format's own settings are in place.
		for (int i = 0; i < aTag.getAttrList().size(); i++) {

			attribute = (TagAttribute) aTag.getAttrList().elementAt(i);
			if (attribute.getName().equals(IDC_IDIOMA))
				setIdioma((String) attribute.getValue());
			else if (attribute.getName().equals(IDC_CATALOGO))
				setCatalogo((String) attribute.getValue());
			else if (attribute.getName().equals("fieldKeyName"))
				setFieldKeyName((String) attribute.getValue());
			else if (attribute.getName().equals(ORDEN))
				setOrden((String) attribute.getValue());
			else if (attribute.getName().equals(SENTIDO_ORDEN))
				setSentido((String) attribute.getValue());
			else if (attribute.getName().equals(ORDER_BY))
				setOrderBy((String) attribute.getValue());
			
		}
		// Unknown attribute names are ignored here and left for the parent to interpret.
		return super.initializeFrom(aTag);
	}

	/**
	 * Este es el setter para la propiedad catalogo.
	 * 
	 * @param newCatalogo String
	 * @see #getCatalogo
	 */
	private void setCatalogo(String newCatalogo) {
		catalogo = newCatalogo;
	}

	/**
	 * Sets the fieldKeyName.
	 * 
	 */
	private void setFieldKeyName(String newFieldKeyName) {
		fieldKeyName = newFieldKeyName;
	}

	/**
	 * Sets the idioma.
	 */
	private void setIdioma(String newIdioma) {
		idioma = newIdioma;
	}

	/**
	 * Sets whether the result is ordered.
	 */
	private void setOrden(String newOrden) {
		// Only the exact strings "true" and "false" change orden; anything else keeps the previous
		// value, initially null.
		if(newOrden.equals("true")) {
			orden = new Boolean(true);	
		}
		else if(newOrden.equals("false")) {
			orden = new Boolean(false);
		}
	}

	/**
	 * Sets the order by key.
	 */
	private void setOrderBy(String newOrderBy) {
		if(newOrderBy.equals(ORDER_BY_KEY)) {
			orderBy = ORDER_BY_KEY;	
		}
		else if(newOrderBy.equals(ORDER_BY_DESCRIPTION)) {
			orderBy = ORDER_BY_DESCRIPTION;	
		}
		else if(newOrderBy.equals(ORDER_BY_DESCRIPCION_LARGA)) {
			orderBy = ORDER_BY_DESCRIPCION_LARGA;	
		}
	}

	/**
	 * Sets the order direction.
	 */
	private void setSentido(String newSentido) {
		if(newSentido.equals(WAY_UP)) {
			sentido = WAY_UP;	
		}
		else if(newSentido.equals(WAY_DOW)) {
			sentido = WAY_DOW;
		}
	}
}
