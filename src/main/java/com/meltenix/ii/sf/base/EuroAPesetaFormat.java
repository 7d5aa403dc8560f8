package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DataField;
import com.ibm.dse.base.NumericStringFormat;

import java.io.IOException;

/**
 * <b>Titulo:</b>EuroAPesetaFormat.java
 * <b>Descripcion:&nbsp;&nbsp;&nbsp;</b>Previo al formato de una cantidad, la convierte de euros a pesetas
*/
public class EuroAPesetaFormat extends NumericStringFormat{
	
	/**
	 * Constructor por defecto.
	*/
	public EuroAPesetaFormat() {
		super();
	}  // fin constructor    

	/**
	 * Crea la instancia reutilizable, a partir del nombre y del fichero externo.
	 * @param aName String
	 */

	public EuroAPesetaFormat( String aName ) throws IOException {
		super(aName); 
	}  // fin constructor con nombre


	/**
	 * Si la aplicaci&oacute;n debe cambiar el nombre o no
	*/
	public boolean cambiaNombre(){
		return true;
	}

	/**
	 * Formatea el valor del elemento a un String con el formato siguiente.
	   <ul>
	   <li> Convierte de euros a pesetas
	   <li> Formatea un String seg&uacute;n el formato y locale de este objeto, con el valor obtenido.
	   </ul>
	   
	   @param aDataField el campo a formatear.
	   @return Devuelve un String con el valor formateado.
	*/
	public String formatField( DataField aDataField ) {    
		// Only Double, Float and Long are converted. Integer, BigDecimal and other types are
		// formatted unchanged.
		Object valor = aDataField.getValue();
		double numero = 0;
		
		// no es un Double, Float ni Long: se formatea sin convertir
		if (!(valor instanceof Double) && !(valor instanceof Float) && !(valor instanceof Long))
			return getFormatter().format(valor);

		// Obtener el valor correcto
		numero = ((Number)valor).doubleValue()*BbvaNetSettings.getCambioEuro();

		return getFormatter().format(numero);
	}

	/**
	 * El "post" nombre
	*/
	public String getPostNombre(){
		// This suffix is used when cambiaNombre returns true.
		return "@pts";
	}
}
