package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.utilsabad.Util;
import com.ibm.dse.base.Service;

import java.io.IOException;

import java.util.Base64;

/**
 * Servicio para codificar y decodificar datos en base64.
 * 
 */
public class ServicioBase64 extends Service
{
  /** 
     * Decodifica un byte[] en formato base64.
     * 
     * @param b
     * @return String
     * @throws IOException
     */
  public final static String base64DecodeByte(byte[] b) throws IOException
  {
    if (b == null) return null;

    Base64.Decoder decoder64 = Base64.getMimeDecoder();
    // Both byte and String conversions go through Util, so the decoded text depends on how Util
    // treats characters.
    return Util.convertirByteArrayAString(
      decoder64.decode(Util.convertirByteArrayAString(b)));
  }

  /** 
     * Decodifica un byte[] en formato base64.
     * 
     * @param b
     * @return byte[]
     * @throws IOException
     */
  public final static byte[] base64DecodeByteB(byte[] b) throws IOException
  {
    if (b == null) return null;

    Base64.Decoder decoder64 = Base64.getMimeDecoder();
    return decoder64.decode(Util.convertirByteArrayAString(b));
  }

  /** 
     * Decodificación de un String en base64.
     * 
     * @param str
     * @return String
     * @throws IOException
     */
  public final static String base64DecodeStr(String str) throws IOException
  {
    if (str == null) return null;

    Base64.Decoder decoder64 = Base64.getMimeDecoder();
    return Util.convertirByteArrayAString(decoder64.decode(str));
  }

  /** 
     * Decodifica un String en base64.
     * 
     * @param str
     * @return byte[]
     * @throws IOException
     */
  public final static byte[] base64DecodeStrB(String str) throws IOException
  {
    if (str == null) return null;

    Base64.Decoder decoder64 = Base64.getMimeDecoder();
    return decoder64.decode(str);
  }

  /** 
     * Codifica un byte[] en un formato base64.
     * 
     * @param b
     * @return String
     */
  public final static String base64EncodeByte(byte[] b)
  {
    if (b == null) return null;

    // Like the old encoder: a line separator after every 76 characters, also after the last full line.
    return Base64.getMimeEncoder(76, System.lineSeparator().getBytes()).encodeToString(b) + (b.length > 0 && b.length % 57 == 0 ? System.lineSeparator() : "");
  }

  /** 
     * Codificación de un String en base64.
     * 
     * @param str
     * @return String
     */
  public final static String base64EncodeStr(String str)
  {
    if (str == null) return null;

    // getBytes uses the platform default charset, so non-ASCII text can encode differently on
    // different machines.
    return base64EncodeByte(str.getBytes());
  }
}
