package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DataField;
import com.ibm.dse.base.NumericStringFormat;

import java.io.IOException;

/**
 * Numeric format that divides pesetas by the exchange rate to obtain euros before formatting.
 */
public class PesetaAEuroFormat extends NumericStringFormat {
/**
 * Constructor for PesetaAEuroFormat.
 */
public PesetaAEuroFormat() {
	super();
}
public PesetaAEuroFormat(String aName) throws IOException {
	super(aName);
}
/**
 *  Devuelve true porque añade al nombre del campo
 * la cadena@euro
 */
public boolean cambiaNombre(){
	return true;
}
/**
 * Permite cambiar los valores de los campos numéricos asignados a
 * un conversor de unidades monetarias europeas de manera que 
 * al ser formateados esté preparado
 * para trabajar con euros en lugar de pesetas.
 *
 * <p>
 * @param aDataField Agrupación de dato
 */
public String formatField(DataField aDataField){
	Object valor = aDataField.getValue();
	double numero = 0d;
	
	// Only Double, Float and Long are converted; Integer, BigDecimal and other values are
	// formatted unchanged.
	if (!(valor instanceof Double) && !(valor instanceof Float) && !(valor instanceof Long)){
		return getFormatter().format(valor);		
		}
	else{
		// For example, 1663.86 pesetas at a rate of 166.386 formats as 10 euros.
		numero = ((Number)valor).doubleValue() / BbvaNetSettings.getCambioEuro();
		return getFormatter().format(numero);
		}
	}
/**
 * Define la cadena que se añade tras el nombre del campo
 * cuando se trabaja con pesetas.
 */
public String getPostNombre(){
	return "@euro";
	}
}
