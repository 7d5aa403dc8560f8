package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.NumericStringFormat;

import java.io.IOException;

/**
 * <b>Titulo:</b>FractionNumericFormat.java
 * <br><b>Descripcion:&nbsp;&nbsp;&nbsp;</b>Formato de los n&uacute;meros para GPS de fracciones
*/
public class FractionNumericFormat extends NumericStringFormat{
	/**
	 * Constructor por defecto.
	*/
	public FractionNumericFormat() {
		super();
	}  // fin constructor    

	/**
	 * Constructor con nombre.
	 * @param unNombre String
	*/
	public FractionNumericFormat( String unNombre ) throws IOException {
		super(unNombre);
	}  // fin constructor con nombre

	/**
	 * Convierte y empaqueta un String, convertido a su valor num&eacute;rico y guarda el resultado en el 
	 * DataField proporcionado.
	 * @param vNombre String a parsear.
	 * @param dField ; El DataField destino del valor que se quiere malear.
	 * @return Devuelve el DataField mallead.
	 * @throws com.ibm.dse.base.DSEInvalidArgumentException ,cuando hay un error al parsear.
	*/
	public DataField unformatField( String vNombre, DataField dField ) throws DSEInvalidArgumentException {
		
		// A string without "/" goes to the parent format. A null string throws
		// NullPointerException.
		if (vNombre.indexOf("/")==-1) // No tiene fracci&oacute;n 
			return super.unformatField( vNombre, dField );
		
		int posEspacio = 0, posBarra = 0;
		String cadena = null, xS = null, yS = null, zS = null;
		int x = 0, y = 0, z = 0;
		
		// Lee los datos
		cadena = vNombre.trim();
		posEspacio = cadena.indexOf(" ");
		posBarra = cadena.indexOf("/");
		// The expected form is "x y/z" and needs both a space and a slash. So "3 1/2" gives 3.5,
		// while "1/2" with no space is rejected.
		if (posEspacio != -1 && posBarra != -1) {
			try {
				xS = cadena.substring(0, posEspacio);
				yS = cadena.substring( posEspacio + 1, posBarra);
				zS = cadena.substring(posBarra + 1);
				x = Integer.parseInt(xS);
				y = Integer.parseInt(yS);
				z = Integer.parseInt(zS);
				
				// The sign of the whole part is carried to the numerator, so "-3 1/2" gives -3 -
				// 0.5 = -3.5.
				if (x < 0)
					y *= -1;
				// Float division, so z = 0 gives Infinity or NaN rather than an exception.
				dField.setValue( new Float (x + ((float)y / (float)z)));
				return dField;
			}
			catch (java.lang.NumberFormatException nFE) {
				throw new DSEInvalidArgumentException( DSEException.harmless, vNombre, "Invalid Argument: " + vNombre + "can not be parsed to a Fraction Number. Format: " + getName() + ", DataElement: " + getDataElementName() + ", Process: unformatField" + ", String: " + vNombre);
			}
		}

		String tempString = vNombre;

		// Only the last part of the message is truncated, to 15 characters plus "...".
		if (vNombre.length() > 15)
			tempString = vNombre.substring( 0, 15 ) + "...";
		throw new DSEInvalidArgumentException( DSEException.harmless, vNombre, "Invalid Argument: " + vNombre + "can not be parsed to a Fraction Number. Format: " + getName() + ", DataElement: " + getDataElementName() + ", Process: unformatField" + ", String: " + tempString);

	} //fin unformatField




}
