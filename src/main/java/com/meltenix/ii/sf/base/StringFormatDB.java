/*
 * Formats a field as text through the inherited string formatting, then replaces that text with a
 * column value looked up through TraductorDB. initializeFrom stores the table, key and column
 * names from tag attributes before delegating to the parent. formatField passes those names, with
 * the formatted text, to getTableAsIColl and reads the named column of the first row returned.
 * Missing data yields an empty string rather than an exception.
 */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.StringFormat;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;

/**
 * Esta clase devuelve el valor del Parametro de la base de datos
 */
public class StringFormatDB extends StringFormat {
	// Atributos de clase
	private String tableName="";
	private String keyName="";

	/**
	 * Set from the tag attribute spelled columnName; it stays null if that attribute is absent,
	 * while the table and key names default to empty strings.
	 */
	private String columName;

	public StringFormatDB() {
		super();
	}

	public StringFormatDB(String aName) throws IOException {
		super(aName);
	}

	/**
	 * Le pasamos la tabla leemos en baseDatos el codigo
	 */
	public String formatField(DataField aDataField) throws DSEInvalidClassException {

		String retorno = super.formatField(aDataField);

		try {
			IndexedCollection iCollTraductor =TraductorDB.getTableAsIColl(getTableName(), getKeyName(), getColumName(), retorno);
			KeyedCollection kColl = null;

			try {
				// Only the first row is used; an empty collection makes getElementAt throw, which
				// is traced and turned into an empty result.
				kColl = (KeyedCollection) iCollTraductor.getElementAt(0);
			} catch (DSEObjectNotFoundException dseonfe) {
				com.ibm.dse.base.Trace.trace(getClass().getName(), 32, "fStringDB", new StringBuffer(" No existen datos en: ").append(this.toString()).append("(").append(retorno).append(")").toString());
				return "";
			}

			retorno = (String) kColl.getElementAt(getColumName()).getValue();

		} catch (DSEObjectNotFoundException dseonfe) {
			com.ibm.dse.base.Trace.trace(getClass().getName(), 32, "fStringDB", new StringBuffer("No existen datos en: ").append(this.toString()).append("(").append(retorno).append(")").toString());
			return "";
		}
		return retorno;
	}
	public String getColumName() {
		return columName;
	}

	public String getKeyName() {
		return keyName;
	}

	public String getTableName() {
		return tableName;
	}

	/*
	 *  (non-Javadoc)
	 * @see com.ibm.dse.base.Formatter#initializeFrom(com.ibm.dse.base.Tag)
	 */
	public Object initializeFrom(Tag aTag) throws IOException {

		TagAttribute attribute = null;
		for (int i = 0; i < aTag.getAttrList().size(); i++) {
			attribute = (TagAttribute) aTag.getAttrList().elementAt(i);
			if (attribute.getName().equals("tableName")) {
				setTableName((String) attribute.getValue());
			} else if (attribute.getName().equals("keyName")) {
				setKeyName((String) attribute.getValue());
			} else if (attribute.getName().equals("columnName")) {
				setColumName((String) attribute.getValue());
			}
		}
		// Parent initialization runs after the three names have been stored.
		return super.initializeFrom(aTag);
	}
	public void setColumName(String newColumName) {
		columName = newColumName;
	}

	public void setKeyName(String newKeyName) {
		keyName = newKeyName;
	}
	public void setTableName(String newTableName) {
		tableName = newTableName;
	}
}
