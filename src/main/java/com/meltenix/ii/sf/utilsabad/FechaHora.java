package com.meltenix.ii.sf.utilsabad;

import com.ibm.dse.base.Settings;

import java.sql.Timestamp;

/**
 * Clase con un metodo para devolver la fecha/hora del sistema
 * que se está ejecutando y adaptando al formato definido en el PIBEE.
 * 
 * Posibles mejoras:
 *   - Se podrian anadir metodos que devuelvan formatos alternativos de fecha y
 *     hora para evitar usos inconsistentes.
 */
public class FechaHora {

	/**
	 * Metodo que devuelve la fecha/hora del sistema en el formato definido en
	 * el PIBEE.
	 * @return La fecha/hora del sistema
	 */
	public static String fechahoraactual() {
		// Any exception outside the settings lookup makes the method return null, so callers must
		// handle null.
		try {
			/** Obtengo en milisegundos la fecha actual */
			long milisegundosActual = System.currentTimeMillis();
			
			/** La paso a formato estadar */
			Timestamp timeActual = new Timestamp(milisegundosActual);
			
			/**
			 * Variables para la fecha actual sin milisegundos, para los
			 * milisegundos y para la fecha resultante.
			 */
			String timeAux = "";
			String miliSegSinCeros = "";
			String timeMiliSegSinCeros = "";
			
			/**
			 * Compruebo que el fichero dse.ini esta preparado para eliminar 
			 * los ceros de los timestamp.
			 */
			try {
				// The zero-trimming format is used only when the dse.ini value is exactly "yes". A
				// missing key, a non-String value or any other failure in this block falls to the
				// catch below, which returns the plain Timestamp text.
				if (((String) Settings.getSettings().getValueAt("LogonHTMLClient.EliminaCerosTimestamp")).equals("yes")) {
					
					/** Obtengo la fecha actual sin milisegundos */
					timeAux = timeActual.toString().substring(0, timeActual.toString().indexOf(".") + 1);
					
					/**
					 * Inicializo la cadena de milisegundos a 0
					 */
					miliSegSinCeros = "0";
					
					/**
					 * Si la fecha actual en milisegundos es distinta de 0,
					 * entonces obtengo los milisegundos de la fecha actual.
					 */
					if (milisegundosActual != 0) {
						// This takes the text from the first character after the dot to the end,
						// that is, the fraction digits without trailing zeros.
						miliSegSinCeros = timeActual.toString().substring(timeActual.toString().indexOf(".") + 1, timeActual.toString().length());
					}
					
					/** Relleno con ceros por la derecha hasta completar 3 caracteres */
					while (miliSegSinCeros.length() < 3) {
						// This pads on the right so the fraction keeps its value, for example "5"
						// becomes "500".
						miliSegSinCeros = new String(miliSegSinCeros + 0);
					}

					/**
					 * Obtengo la fecha actual con milisegundos reales
					 */
					timeMiliSegSinCeros = timeAux + miliSegSinCeros;
					
					/** Devuelvo la fecha obtenida en formato estandar, con milisegundos reales */
					return timeMiliSegSinCeros;
					
				} else {
					/**
					 * Si es indicado en el fichero dse.ini de no eliminar 
					 * ceros en los timestamp, entonces se devuelve la fecha tal 
					 * y como viene con el formato estandar.
					 */
					return timeActual.toString();
				}				
						
			} catch (Exception exc) {
				/**
				 * Si el objeto Settings no tiene incluido el atributo LogonHTMLClient.EliminaCerosTimestamp
				 * o falla el tratamiento, entonces se devuelve la fecha tal y como viene con el formato estandar.
				 */
				return timeActual.toString();
			}
			
		} catch (Exception e) {
			// The caller receives null, not a fallback timestamp.
			return null;
		}
	}
}
