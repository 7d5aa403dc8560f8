package com.meltenix.ii.sf.utilsabad;

/**
 * Clase con utilidades comunes a varios paquetes, que se han agregado en esta
 * clase para evitar dependencias entre paquetes hermanos.
 */
public class Util {
	
	/***************************************************************************
	 * Metodo que convierte un array de bytes en String teniendo en cuenta las
	 * incosistencias entre los caracteres equivalentes a letras con acentos,
	 * eñes, vocales con dieresis y signos de apertura y comillas angulares.
	 * 
	 * @param byte_array	Array de bytes a convertir
	 * @return La cadena resultante
	 **************************************************************************/
	public static String convertirByteArrayAString(byte[] byte_array) {
		
		// The output has exactly one char per input byte. The listed negative bytes map to their
		// unsigned value, for example -95 becomes 161.
		char[] char_array = new char[byte_array.length];
		
		for (int i = 0; i < byte_array.length; i++) {
			
			switch (byte_array[i]) {
				case -95:  char_array[i] = (char) 161; break;
				case -85:  char_array[i] = (char) 171; break;
				case -69:  char_array[i] = (char) 187; break;
				case -65:  char_array[i] = (char) 191; break;
				case -63:  char_array[i] = (char) 193; break;
				case -55:  char_array[i] = (char) 201; break;
				case -51:  char_array[i] = (char) 205; break;
				case -47:  char_array[i] = (char) 209; break;
				case -45:  char_array[i] = (char) 211; break;
				case -38:  char_array[i] = (char) 218; break;
				case -36:  char_array[i] = (char) 220; break;
				case -31:  char_array[i] = (char) 225; break;
				case -23:  char_array[i] = (char) 233; break;
				case -19:  char_array[i] = (char) 237; break;
				case -15:  char_array[i] = (char) 241; break;
				case -13:  char_array[i] = (char) 243; break;
				case -6 :  char_array[i] = (char) 250; break;
				case -4 :  char_array[i] = (char) 252; break;
				default:   char_array[i] = (char) (byte_array[i] & 0xFF);
			}
		}
		return new String(char_array);
	}
	
	/***************************************************************************
	 * Metodo que convierte un String en un array de bytes tomando el byte
	 * bajo de cada carácter.
	 * 
	 * @param cadena	Cadena a convertir
	 * @return El array de bytes resultante
	 **************************************************************************/
	public static byte[] convertirStringAByteArray(String cadena) {
		
		// Only the low 8 bits of each char are kept, so chars above 255 lose their high bits, for
		// example 0x141 becomes 0x41. A null cadena throws NullPointerException.
		byte[] byte_array = new byte[cadena.length()];
		
		for (int i = 0; i < cadena.length(); i++)
			byte_array[i] = (byte)cadena.charAt(i);
		
		return byte_array;
	}
	
	/***************************************************************************
	 * Metodo para formatear numéricos con un prefijo,
	 * rellenando a la izquierda con un carácter determinado
	 * 
	 * @param valor		Valor a prefijar
	 * @param c			Carácter que rellenará por la izquierda
	 * @param longitud	Numero de caracteres finales
	 **************************************************************************/
	public static String prefijar(int valor, char c, int longitud) {

		String cadena = "";
		String resultado = "";
		
		cadena = String.valueOf(valor);
		
		// Values already as long as longitud or longer are returned untruncated.
		if (cadena.length() >= longitud)	
			return cadena;
		
		// The minus sign counts toward the length and is not moved, for example prefijar(-5, '0',
		// 3) gives "0-5".
		for (int i= 0; i < longitud - cadena.length(); i++)
			resultado += c;
		
		resultado += cadena;
		
		return resultado;
	}
	
	/***************************************************************************
	 * Metodo para formatear alfanuméricos con un prefijo,
	 * rellenando a la izquierda con un carácter determinado
	 * 
	 * @param cadena	Valor a prefijar
	 * @param c			Carácter que rellenará por la izquierda
	 * @param longitud	Numero de caracteres finales
	 **************************************************************************/
	public static String prefijar(String cadena, char c, int longitud) {

		String resultado = "";
		
		// A null cadena throws NullPointerException. Longer strings are returned unchanged.
		if (cadena.length() >= longitud)	
			return cadena;
		
		for (int i= 0; i < longitud - cadena.length(); i++)
			resultado += c;
		
		resultado += cadena;
		
		return resultado;
	}
	
}
