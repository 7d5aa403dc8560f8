package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.FormatDecorator;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Vector;

import java.util.Enumeration;

/**
 * Permite rellenar un campo con un prefijo y un sufijo. La modificaci\u00f3n
 * que se realiza es una mera concatenaci\u00f3n de estos valores (prefijo,
 * campo y sufijo).
 *
 */

public class BbvaCambioDivisasDecorator extends FormatDecorator {
    
    private String Sufijo = "";
    private String Prefijo = "";
    
    // Este formato es reutilizable.
    public static final boolean REUTILIZABLE = true;
    
    
    /**
     * Constructor.
     *
     */
    public BbvaCambioDivisasDecorator()
    {
        // The format is marked as reusable.
        this.setReutilizable(REUTILIZABLE);
    }
    
    
    /**
     * Metodo para concatenar prefijo, cadena y sufijo.
     *
     */
    public String addDecoration(String a_string)
    throws DSEInvalidArgumentException
    {
        return (getPrefijo()+a_string+getSufijo());
    }
    
    
    /**
     * Metodo que devuelve el prefijo.
     *
     */
    public String getPrefijo()
    {
        return Prefijo;
    }
    
    
    /**
     * Metodo que devuelve el sufijo.
     *
     */
    public String getSufijo()
    {
        return Sufijo;
    }
    
    
    /**
     * Metodo para obtener los valores de los atributos definidos en el xml
     * que contiene el formato.
     * Los atributos que lo definen son el prefijo y el sufijo.
     */
    public Object initializeFrom(Tag aTag)
    {
        Enumeration atributos = aTag.getAttrList().elements();
        
        while(atributos.hasMoreElements())
        {
            TagAttribute atributo = (TagAttribute) atributos.nextElement();
            // Unlike BbvaCambiaChars, names are matched exactly, so "Prefijo" is ignored; a
            // missing attribute keeps the empty default.
            if (atributo.getName().equals("prefijo"))
                setPrefijo((String)atributo.getValue());
            if (atributo.getName().equals("sufijo"))
                setSufijo((String)atributo.getValue());
        }
        
        return this;
    }
    
    
    /**
     * Metodo que elimina la concatenaci\u00f3n del prefijo y del sufijo a la cadena.
     *
     */
    public String removeDecoration(String a_string)
    throws DSEInvalidArgumentException
    {
        // The text is assumed to start and end with the affixes, which are cut by length without
        // checking them; input shorter than prefix plus suffix throws
        // StringIndexOutOfBoundsException.
        return (a_string.substring(getPrefijo().length(), a_string.length()-getSufijo().length()));
    }
    
    
    /**
     * Metodo para modificar el prefijo.
     *
     */
    public void setPrefijo(String newPrefijo)
    {
        Prefijo = newPrefijo;
    }
    
    
    /**
     * Metodo para modificar el sufijo.
     *
     */
    public void setSufijo(String newSufijo)
    {
        Sufijo = newSufijo;
    }
    
    
    /**
     * Metodo para pasar a vector los Strings de los
     * atributos del decorador.
     *
     */
    public Vector toStrings()
    {
        // Los vectores de salida
        Vector v = new Vector();
        
        // Si el decorado no es nulo...
        if (getDecorated() != null)
            // ...obtengo sus Strings
            v.add(getDecorated().toStrings());
        
        // Obtengo los atributos del decorador actual
        String s = "<" + getTagName() + " ";
        // Attributes with empty values are left out of the tag text; a null prefix set through
        // setPrefijo throws NullPointerException here.
        if (!getPrefijo().equals("")) s = s + "prefijo=" + getPrefijo() + " ";   // Se omiten atributos que no tienen valor.
        if (!getSufijo().equals("")) s = s + "sufijo=" + getSufijo() + " ";
        s = s + ">";
        v.addElement(s);
        
        return v;
    }
    
}
