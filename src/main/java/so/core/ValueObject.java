package so.core;

import java.util.Enumeration;
import java.util.Hashtable;

/** ValueObject ***
 * Contiene el traspaso de salida (o entrada) de información de un denominado "UseCase".
 * Está basado en el uso de instancias Hashtable para el almacenaje de valores según _Key_.
 * El formato es el "TAG" para indicar el tipo de datos seguido de doble subrayado y el identificador
 * Por ejemplo "S__nombre_cliente" "INT__numero_cliente".
 */

public class ValueObject {

    // Contenido de información del UseCase
    private java.util.Hashtable tabla = new java.util.Hashtable();

    /**
    * checkTag
    */
    private void checkTag (String tag) {
		// Performs no check; any tag is accepted.
		String temp = tag;
    }
    /**
    * getByKey
    * Devuelve el objeto almacenado con la clave completa (formato TAG__identificador).
    */
    public Object getByKey(String key) {
     return(tabla.get(key));
    }
    /** Devuelve el contenido para el diario: las claves sin el prefijo de tipo,
     * omitiendo las de SUBJECTAMBITO y ocultando los password.
     */
    public Hashtable getHashtableForDiario(){
    	Hashtable voHash=new Hashtable();
    	String key;
    	Enumeration keys=this.getKeys();
    	while(keys.hasMoreElements()){
    		key=(String)keys.nextElement();
    		// Se omiten las claves de subjectAmbito
    		if((key.indexOf("SUBJECTAMBITO")==-1)){
    			// Las claves con password se enmascaran
    			if((key.indexOf("password")==-1))
    				voHash.put(key.substring(key.indexOf("__")+2), this.getByKey(key));
    			else voHash.put(key.substring(key.indexOf("__")+2), "****");
    		}
    	}
    	return voHash;
    }
    /**
    * getInt
    * Devuelve un Integer.
    */
    public int getInt (String tag, int value){
	   // The value argument is returned when the tag was never stored.
	   Integer res = (Integer) tabla.get("INT__"+tag);
	   if (res == null) return(value);
	   return(res.intValue());
    }
    /**
    * getKeys
    * Devuelve las Keys clave que están en la tabla.
    */
    public Enumeration getKeys() {
	   return(tabla.keys());
    }
    /**
    * getObject
    * Devuelve una instancia de cualquier tipo, procede conocer el formato para restaurarlo.
    */
    public Object getObject (String tag) {
	// A stored null is kept as the marker "NULLPOINTER", so an object equal to that string also
	// reads back as null; a missing tag throws NullPointerException.
	Object res = tabla.get("OB__"+tag);
	if (res.equals("NULLPOINTER")) return(null);
	return(res);
    }
    /**
    * getString
    * Devuelve un String.
    */
    public String getString (String tag) {
	// Returns null both for a missing tag and for a stored null.
	String res = (String) tabla.get("S__"+ tag);
	if ((res == null) || res.equals("NULLPOINTER")) return(null);
	return(res);
    }

    /**
     * True even when the stored value was null.
     */
    public boolean hasString(String object_tag){
	    // Hay o no la propiedad, es un simple "contains"
		if (tabla.containsKey("S__"+object_tag)) return true;
		else return false;
    }
    /**
    * putInt
    * 
    */
    public void putInt (String tag, int value) {
	checkTag(tag);
	tabla.put("INT__"+tag, new Integer(value));
    }
    /**
    * putObject
    * 
    */
    public void putObject (String tag, Object obj) {
	checkTag(tag);
	if (obj != null)
	   tabla.put("OB__"+ tag, obj);
	else
	   tabla.put("OB__"+ tag, "NULLPOINTER");
    }
    /**
    * putString
    * 
    */
    public void putString (String tag, String value) {
	checkTag(tag);
	if (value != null)
	   tabla.put("S__"+ tag, value);
	else
	   tabla.put("S__"+ tag, "NULLPOINTER");
    }
}
