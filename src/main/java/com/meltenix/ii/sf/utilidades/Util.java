package com.meltenix.ii.sf.utilidades;

/**
 * Esta clase es la encargada de cambiar las caracteristicas
 * alfanuméricas de un Byte Array.
 * Los metodos disponibles van a ser:
 *    - convertirByteArrayAString
 *    - convertirStringAByteArray
 *
 * @see java.io.ByteArrayInputStream
 * @see java.io.ByteArrayOutputStream
 */

public class Util{

  /**
   * Metodo para convertir un Array de bytes a un
   * String.
   *
   * @param byte_array el Array de bytes a convertir
   * @return String la cadena obtenida.
   */
  public static String convertirByteArrayAString(byte[] byte_array) {
    char[] char_array = new char[byte_array.length];
    for (int i = 0; i < byte_array.length; i++) {
      // Each byte maps straight to the char of its unsigned value, so (byte)0xE9 becomes 'é'.
      char_array[i] = (char)(byte_array[i] & 0xFF);
    }
    return new String(char_array);
  }

  /**
   * Metodo para convertir un String a un
   * Array de bytes.
   *
   * @param cadena La cadena de texto a convertir
   * @return Array de bytes obtenido.
   */
  public static byte[] convertirStringAByteArray(String cadena) {
    byte[] byte_array = new byte[cadena.length()];
    for (int i = 0; i < cadena.length(); i++) {
      // Only the low 8 bits of each char are kept, so characters above 255 are cut off; for chars
      // 0 to 127 this is the reverse of convertirByteArrayAString.
      byte_array[i] = (byte)cadena.charAt(i);
    }
    return byte_array;
  }


  /**
   * Echar char sobre el numero para tener una cantidad de digitos
   *
   * @param numero El numero a prefijar
   * @param caracter El caracter a prefijar
   * @param digitos Numero de dígitos que tiene que tener el número
   * @return Numero con digitos esperados y prefijados con el carácter deseado
   */
  public static String prefijar(int numero, char caracter, int digitos) {
    String numero_nuevo = "";
    numero_nuevo = String.valueOf(numero);
    // A number already as long as digitos or longer is returned as it is, never shortened.
    if (numero_nuevo.length() >= digitos) return numero_nuevo;

    String prefijo = "";
    // For negative numbers the sign counts in the length and the padding goes before it, e.g.
    // prefijar(-5,'0',3) gives "0-5".
    for(int i = 0; i < (digitos - numero_nuevo.length()); i++)
      prefijo += caracter;
    
    numero_nuevo = prefijo + numero_nuevo;    
    return numero_nuevo;
  }
  
  /**
   * Echar char sobre el numero para tener una cantidad de digitos
   *
   * @param numero El numero a prefijar
   * @param caracter El caracter a prefijar
   * @param digitos Numero de dígitos que tiene que tener el número
   * @return Numero con digitos esperados y prefijados con el carácter deseado
   */
  public static String prefijar(String numero, char caracter, int digitos) {
    String numero_nuevo = numero;
    // A null numero throws here.
    if (numero_nuevo.length() >= digitos) return numero_nuevo;

    String prefijo = "";
    for(int i = 0; i < (digitos - numero_nuevo.length()); i++)
      prefijo += caracter;
    
    numero_nuevo = prefijo + numero_nuevo;    
    return numero_nuevo;
  }
  
}
