package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.RecordFormat;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;

public class RecordFormatDB extends RecordFormat
{
	private String tableName = "";
	private String keyName   = "";
	private String columName ;
	public static final String TABLE_NAME  = "tableName";
	public static final String KEY_NAME    = "keyName";
	public static final String COLUMN_NAME = "columnName";
	public static final String CLAVE2      = "clave2";
	public static final String CLAVE3      = "clave3";
	private String clave2;
	private String clave3;
		
	public RecordFormatDB()
	{	
		super();
	}
	public RecordFormatDB(String aName) throws IOException
	{
		super(aName);
	}
	/**
	 * String values get the suffix appended; Long values are rewritten as their decimal text; any
	 * other type is logged and left unchanged.
	 */
	private void appendToValues(KeyedCollection kColl,String value)
	{
		DataElement de = null;
		String deValue="";
		Object obj = null;
		Long l = null;
		for (Enumeration e1 = kColl.getEnumeration(); e1.hasMoreElements();)
		{
			de = (DataElement)e1.nextElement();	
			obj = de.getValue();
			if (obj instanceof String )
			{
				deValue =(String)de.getValue();
				deValue += value;
			}	
			else if (obj instanceof Long )
			{
				deValue =de.getValue().toString();

			} 
			else
			{
				 
				Trace.trace(getClass().getName(),32,"","Error en RecordFormatDB: Solo permitirdos tipos de datos String o Long." + de.toString());
				continue;
			}
			try {
			de.setValue(deValue);
		} catch ( DSEInvalidArgumentException dseiae )
		{
			 
			Trace.trace(getClass().getName(),32,"","Error en RecordFormatDB: Solo permitirdos tipos de datos String o Long." + de.toString());

		}
		}
	}
/**
 * Construye un Hashtable compuesto por key y value a partir de la tabla indicada y de kCollEntrada.
 */
public Hashtable formatHashtableKeyedCollection(KeyedCollection kCollEntrada)
	throws DSEInvalidClassException
{
	// Works on a clone so removing clave2/clave3 and changing values never touch the caller's
	// collection.
	KeyedCollection kColl = (KeyedCollection) kCollEntrada.clone();
	
	if (getClave2() != null)
	{
		System.out.println("Entrada : "+kColl );
		String valueFinal = "";
		//Tratamientos de las claves 2 y 3. si una clave empieza por @ se debe de coger 
		// el valor directamente sino se debe de coger de la kColl de entrada
		DataElement de2 = null;
		// A key starting with "@" is used literally, "@" included; otherwise the element's value
		// is taken and that element is removed, so it is not suffixed itself. A missing element is
		// only logged.
		if ( getClave2().startsWith("@"))
			valueFinal += ","+getClave2();
		else
			try
			{
				de2 = kColl.getElementAt(getClave2());	
				valueFinal += ","+de2.getValue().toString();
				kColl.removeElementAt(getClave2());
			} catch (com.ibm.dse.base.DSEObjectNotFoundException dseonfe)
			{
				 
				 Trace.trace(getClass().getName(),32,"kk","RecordFormatDB: El elemento ("+getClave2()+") no existe en la kColl de entrada ("+kColl.getName()+")");
			}
			
		 
		// clave3 is considered only when clave2 is set. For example, clave2="@X" and clave3 naming
		// a field holding 7 give the suffix ",@X,7".
		if (getClave3() != null) 
			// Si le he indicado clave 3 para obtener mas info
			//Realizo el mismo planteamiento en la clave3
		if ( getClave3().startsWith("@"))		
			valueFinal += ","+getClave3();
		else
			{
				DataElement de3 = null;
				try {
					de3 = kColl.getElementAt(getClave3());
					valueFinal += ","+de3.getValue().toString();
					kColl.removeElementAt(getClave3());
				} catch (com.ibm.dse.base.DSEObjectNotFoundException dseonfe)
				{
					 
					 Trace.trace(getClass().getName(),32,"kk","RecordFormatDB: El elemento ("+getClave3()+") no existe en la kColl de entrada ("+kColl.getName()+")");
				}
				
			}

		// Every remaining String value ends with the combined suffix before it is used for the
		// table lookup.
		appendToValues(kColl,valueFinal);
	}
	return TraductorDB.getTableAsHashtable(this.getTableName(),this.getKeyName(),this.getColumName(),kColl);	
}
 
	public String getClave2()
	{
		return clave2;
	}
	public String getClave3()
	{
		return clave3;
	}
	/**
	 * Gets the columName.
	 * @return Returns a String
	 */
	public String getColumName()
	{
		return columName;
	}
	public String getFinalTag()
	{
		return "/recordDB";
	}
	/**
	 * Gets the keyName.
	 * @return Returns a String
	 */
	public String getKeyName()
	{
		return keyName;
	}
	/**
	 * Gets the tableName.
	 * @return Returns a String
	 */
	public String getTableName()
	{
		return tableName;
	}
	public Object initializeFrom(Tag aTag) throws IOException
{
		TagAttribute attribute = null;		

		for(int a = 0;a < aTag.getAttrList().size();a++)
		{
			attribute = (TagAttribute) aTag.getAttrList().elementAt(a);	
			// Unknown attributes are ignored here and handed to the parent class below; when an
			// attribute is repeated, the last occurrence wins.
			if ( attribute.getName().equals(TABLE_NAME) )
			{
				setTableName((String) attribute.getValue() );
			}
			else if (attribute.getName().equals(KEY_NAME)) 
				setKeyName((String) attribute.getValue());
			else if ( attribute.getName().equals(COLUMN_NAME) )
				setColumName((String) attribute.getValue() );
			else if ( attribute.getName().equals(CLAVE2))
				setClave2((String) attribute.getValue());
			else if ( attribute.getName().equals(CLAVE3))
				setClave3((String) attribute.getValue());
		}
		return super.initializeFrom(aTag);
	}
private void setClave2(String newClave2) {
	clave2 = newClave2;
}
private void setClave3(String newClave3) {
	clave3 = newClave3;
}
	/**
	 * Sets the columName.
	 * @param columName The columName to set
	 */
	public void setColumName(String columName)
	{
		this.columName = columName;
	}

	/**
	 * Sets the keyName.
	 * @param keyName The keyName to set
	 */
	public void setKeyName(String keyName)
	{
		this.keyName = keyName;
	}

	/**
	 * Sets the tableName.
	 * @param tableName The tableName to set
	 */
	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

}
