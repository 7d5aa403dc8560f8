package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.utilsabad.Util;
import com.ibm.dse.base.Service;

import java.io.IOException;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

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

    BASE64Decoder decoder64 = new BASE64Decoder();
    // Both byte and String conversions go through Util, so the decoded text depends on how Util
    // treats characters.
    return Util.convertirByteArrayAString(
      decoder64.decodeBuffer(Util.convertirByteArrayAString(b)));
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

    BASE64Decoder decoder64 = new BASE64Decoder();
    return decoder64.decodeBuffer(Util.convertirByteArrayAString(b));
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

    BASE64Decoder decoder64 = new BASE64Decoder();
    return Util.convertirByteArrayAString(decoder64.decodeBuffer(str));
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

    BASE64Decoder decoder64 = new BASE64Decoder();
    return decoder64.decodeBuffer(str);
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

    BASE64Encoder encoder64 = new BASE64Encoder();
    return encoder64.encode(b);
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

    BASE64Encoder encoder64 = new BASE64Encoder();
    // getBytes uses the platform default charset, so non-ASCII text can encode differently on
    // different machines.
    return encoder64.encode(str.getBytes());
  }
}
