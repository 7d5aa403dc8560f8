package com.meltenix.ii.sf.base;

import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidClassException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.StringFormat;

import java.io.IOException;

public class StringFormatMail extends StringFormat {

	public StringFormatMail() {

		super();
	}

	public StringFormatMail(String aName) throws IOException {

		super(aName);
	}

	/**
	 * Se valida si la entrada es o no una dirección de e-mail válida
	 * Se miran que existan dos handes (uno delante y otro detras de la @, la parte 
	 o nick de la dirección y el dominio, en este último puede haber varios puntos ., si 
	 se comprueba que todo esta bien, se devuelve el mismo parametro que se ha pasado, 
	 en caso contrario, se genera una excepcion de error, en código.
	 @param DataField aDataField
	 @return String con la dirección de e-mail correcta.
	 */
	public String formatField(DataField aDataField) throws DSEInvalidClassException {

		//Por si es necesario hacer algo en la clase padre
		super.formatField(aDataField);

		try {
				// A non-String value fails the cast and, like every failed check, is turned into a
				// DSEInvalidClassException.
				String mail = (String) aDataField.getValue();

				//Comprobramos si existe la '@', separador entre el buzon de la persona a la que se envia el mail y el dominio.
				if (mail.indexOf('@') != -1) {

					String buzonLocal = null;		//parte del mail antes de @
					String dominio = null;			//parte del mail despues de  @

					//Cogemos las partes del e-mail, para realizar la validación
					buzonLocal = mail.substring(0,mail.indexOf('@'));
					// Only the first '@' splits the address, so a second '@' stays in the domain
					// and is not checked.
					dominio = mail.substring(mail.indexOf('@') + 1);

					if (!(buzonLocal.equals("")) && !(dominio.equals(""))) {

						//Comprobación correcta del buzon
						//Validación del dominio

						if (dominio.indexOf('.') != -1) {

							//Existe al menos un '.' en el dominio.

							//Validación de los subdominios
							String subdominioIzq = null;
							String subdominioDer = null;

							// Each pass removes one label; "a.b.com" checks "a" and "b.com", then
							// "b" and "com", so empty labels such as "a..com" or ".com" are
							// rejected.
							while (dominio.indexOf('.') != -1) {

								subdominioIzq = dominio.substring(0, dominio.indexOf('.'));
								subdominioDer = dominio.substring(dominio.indexOf('.')+1);

								//Se comprueban que los subdominios no esten vacíos
								if ((subdominioIzq.equals("")) || (subdominioDer.equals("")))
									throw new Exception("Error en los subdominios. Alguno/s está vacío");
								dominio = subdominioDer;
							}//end while

						} else {
							throw new Exception("No existe al menos un punto en el dominio");
						}
					} else {
						throw new Exception("El buzón local y/o el dominio está vacío");
					} 
				} else {
					throw new Exception("No existe una @");
				}
		} catch (Exception e) {
			// A null or non-String field value is reported through the same format exception.
			Object value = aDataField.getValue();
			throw new DSEInvalidClassException(DSEException.harmless, value == null ? "null" : value.getClass().getName(), new StringBuffer("Dirección de e-mail incorrecta: ").append(value).append(" . ").append(e.getMessage()).append(". Format: ").append(getName()).append(", DataElement: ").append(getDataElementName()).append(", Process: formatField").toString());
		}
		return (String) aDataField.getValue();
	}

}
