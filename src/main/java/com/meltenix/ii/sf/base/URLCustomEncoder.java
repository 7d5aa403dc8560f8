package com.meltenix.ii.sf.base;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <b>Titulo:</b>URLCustomEncoder.java
 * <br><b>Descripcion:&nbsp;&nbsp;&nbsp;</b> Codifica un String para una URL con el juego de
 * caracteres indicado (formato application/x-www-form-urlencoded).
*/
public class URLCustomEncoder
{
	/**
	 * Codifica el String con el juego de caracteres indicado (por ejemplo "ISO-8859-1").
	 * @exception UnsupportedEncodingException si el juego de caracteres no existe.
	*/
	public static String encode( String s, String enc ) throws UnsupportedEncodingException
	{
		// Spaces become "+" and reserved characters become %XX in the given charset; for example
		// "a b&c" gives "a+b%26c".
		return URLEncoder.encode( s, enc );
	}
}
