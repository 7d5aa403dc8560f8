package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Proporciona el mecanismo de uso de BbvaBitSet
 * para obtener una clave combinando (XOR) una máscara pública
 * y una clave parcial privada.
 * 
 * Las máscaras están definidas en el propio servicio. Las claves
 * parciales se leen como fichero de propiedades java desde el
 * classpath, indicado por el atributo MaskFile.
 * La configuración del servicio debe contener el código de aplicación
 * (AppCode), que se usa como prefijo de máscaras y claves; este prefijo
 * permite que varias aplicaciones compartan el mismo classloader.
 */

public class ServicioClaves extends Service 
{

	private static final String TraceID = "SKEY";

	private String PARAM_APPCOD = null;
	/**
	 * These are static and shared by every instance in the classloader, which is why keys carry
	 * the AppCode prefix.
	 */
	private static Properties PKeys = null; // claves parciales privadas
	private static Properties Masks = null; // máscaras públicas
	private String PARAM_MASKFILE = null;
	static Class claseUsrMemo;

	public ServicioClaves()
	{
		Trace.trace(getClass().getName(), 32, TraceID, "Construyendo ServicioClaves");

	}

	private void checkParts(String a , String b)
	throws BbvaARQException 
	{
		if (a == null || b == null || (a.length() != b.length())) 
		{
			Trace.trace(getClass().getName(), 8, TraceID, "Alguna de las 2 partes de la clave es incorrecta o tienen distinta longitud:");
			Trace.trace(getClass().getName(), 8, TraceID, new StringBuffer("Mascara (Longitud: ").append(a == null ? 0 : a.length()).append(")").toString());                                           
			Trace.trace(getClass().getName(), 8, TraceID, new StringBuffer("Clave (Longitud: ").append(b == null ? 0 : b.length()).append(")").toString());                                           
			throw(BbvaARQException.tipificarExcepcion("ARQ1300000",new Exception("Error en las partes de la clave")));
		}
	}

	private String getAppCod()
	{
		return this.PARAM_APPCOD;
	}

	public String getKey(String _keyID) throws BbvaARQException {  // XOR de la parte pública y privada
		// The lookup key is AppCode, then an underscore, then keyID. For example, AppCode ATAE and
		// keyID M1 give ATAE_M1.
		String mascara = Masks.getProperty(new StringBuffer(String.valueOf(getAppCod())).append("_").append(_keyID).toString());
		String PKey = PKeys.getProperty(new StringBuffer(String.valueOf(getAppCod())).append("_").append(_keyID).toString());
		
		// Both parts must be present and the same length before XOR. Otherwise it fails with
		// ARQ1300000.
		checkParts(mascara,PKey);
		
		BbvaBitSet bs1 = new BbvaBitSet(PKey,"ParcialKey");
		BbvaBitSet bs2 = new BbvaBitSet(mascara,"mascara"); //público
		bs1.xor(bs2);
		bs1.asHexString(" ");
		// Each byte is written as two lowercase hex digits, so the result is twice as long as the
		// byte array.
		return printBArray(bs1.asByteArray());
	}   // getkey

	private void init()
	throws IOException , BbvaARQException {
		this.initMasks();
		this.readPKey();
	}   // init


	public Object initializeFrom(Tag aTag)
	throws IOException , DSEException {

		super.initializeFrom(aTag);

		Enumeration attributes = aTag.getAttrList().elements();
		TagAttribute attribute;

		while (attributes.hasMoreElements()) {

			attribute = (TagAttribute)attributes.nextElement();
			if (attribute.getName().equalsIgnoreCase("MaskFile")) {
				PARAM_MASKFILE = (String)attribute.getValue();

			}
			else if (attribute.getName().equalsIgnoreCase("AppCode")) {
				PARAM_APPCOD = (String)attribute.getValue();

			}
		}

		// Both attributes are required. Without either one, initialisation fails before any file
		// is read.
		if ((PARAM_APPCOD == null) || (PARAM_MASKFILE == null)) {
			throw new DSEException(DSEException.critical, "","Error de config. del servicio de claves: APPCODE=" + PARAM_APPCOD + " MASKFILE= " + PARAM_MASKFILE);
		}

		try {
			init();
		}   // try
		catch (Exception ne) {
			throw new DSEException(DSEException.critical, "",ne.toString());
		}   // catch
		return this;
	}   // initializeFrom

	private void initMasks(){
		// The masks are filled only once per classloader, so later instances reuse the first
		// table.
		if (Masks==null) {
			Masks = new Properties();
			Masks.setProperty("ATAE_M1","0a090a090a090a090a090a090a090a090a090a090a090a09");
		}

	}   // initMasks

	private String printBArray(byte[] cA) {
		String result = "";
		// für jedes Zeichen aus einen 2-stelligen Hex-String generieren
		for (int t=0; t<cA.length; t++) {
			// 1. Byte wird als UNSIGNED behandelt !
			String s2 = Integer.toString((cA[t] & 0xFF) + 0x100,16).substring(1);
			result = result + s2;
		}
		return result;
	}   // printBArray

	private void readPKey()
	throws IOException , BbvaARQException {
		// The file is read only once. A second instance with a different MaskFile still sees the
		// first instance's keys.
		if (PKeys==null) {

			PKeys = new Properties();
			Class clase = claseUsrMemo;

			if (clase == null) {

				try {
					clase = Class.forName("com.meltenix.ii.sf.servicios.ServicioUsrMEMO");
				}
				catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				claseUsrMemo = clase;
			}

			// The leading slash makes the path absolute from the classpath root. A missing
			// resource gives a null stream, and load then fails.
			InputStream is = clase.getResourceAsStream("/"+PARAM_MASKFILE);
			PKeys.load(is);
			is.close();
		}
	}   // readPKey

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("<" + getTagName());
		sb.append(" id=" + getName());

		sb.append(" MaskFile = " + PARAM_MASKFILE);
		sb.append(" \\>");
		return (sb.toString());
	}   // toString
}   // ServicioClaves
