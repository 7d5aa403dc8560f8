package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Servicio que realiza las funciones de firmado de cadenas.
 *
 */

public class StringSignService extends Service{

	/**
	 * Set before the properties file is read in init, so a second initializeFrom on the same
	 * instance skips the load. Only terminate clears it.
	 */
	private boolean initialized = false;
	/**
	 * Attribute names read from the service tag in initializeFrom and echoed by toString.
	 */
	private final String FILE_PATH = "filePath";
	private final String KEY_LENGTH = "keyLength";
	private final String PROTOCOL = "protocol";
	private final String PROTOCOL_PROVIDER = "protocolProvider";


	private String filePath = null;
	/**
	 * Zero means "not configured" and initializeFrom rejects it. Keys and masks must have a length
	 * that, halved with integer division, equals this value.
	 */
	private int keyLength = 0;
	private String protocol = "SHA-1";
	private String protocolProvider = "SUN";


	/**
	 * props maps the application code, exactly as given, to its key. mascaras is keyed by the
	 * upper-cased code, so a lookup for "bdnt" finds the mascaras entry but needs a props entry
	 * under "bdnt" itself.
	 */
	private Properties props = null;
	private Hashtable mascaras = null;

/**
 * Constructor de la clase.
 */
public StringSignService() {
	super();
}
/**
 * Constructor con nombre de la clase.
 * @param aName nombre.  
 */
public StringSignService (String aName) throws java.io.IOException {
	super(aName);
}
/**
 * Calcula el digest de los datos con el protocolo y proveedor configurados.
 * @param datos datos a los que calcular la huella 
 *@return byte[] huella resultante de la operación de resumen. 
 */
private byte[] calculaDigest(String datos) throws com.meltenix.ii.sf.base.BbvaException {

	MessageDigest md = null;
	try {
			// Protocol and provider come from the tag and default to SHA-1 from SUN. An unknown
			// name of either is rethrown as BbvaException with the cause text in the message.
			md = MessageDigest.getInstance(getProtocol(), getProtocolProvider());
	} catch(NoSuchProviderException nspe) {
		Trace.trace(4, "", getName() + "::calculaDigest(String)" + nspe);
		com.meltenix.ii.sf.base.BbvaException e = new com.meltenix.ii.sf.base.BbvaException();
		e.setMsg(getName() + "::calculaDigest(String)" + nspe);
		throw e;
	} catch(NoSuchAlgorithmException nsae) {
		Trace.trace(4, "", getName() + "::calculaDigest(String)" + nsae);
		com.meltenix.ii.sf.base.BbvaException e = new com.meltenix.ii.sf.base.BbvaException();
		e.setMsg(getName() + "::calculaDigest(String)" + nsae);
		throw e;
	}

	// getBytes uses the platform default charset, so signer and verifier must run with the same
	// one to produce the same digest.
	return(md.digest(datos.getBytes()));
}

/**
 * Calcula el digest de los datos con el protocolo y proveedor indicados.
 * @param datos datos a los que calcular la huella 
 *@return byte[] huella resultante de la operación de resumen. 
 */
private byte[] calculaDigest(String datos, String protocol, String provider) throws com.meltenix.ii.sf.base.BbvaException {

	MessageDigest md = null;
	try {
			md = MessageDigest.getInstance(protocol, provider);
	} catch(NoSuchProviderException nspe) {
		Trace.trace(4, "", getName() + "::calculaDigest(String, String, String)" + nspe);
		com.meltenix.ii.sf.base.BbvaException e = new com.meltenix.ii.sf.base.BbvaException();
		e.setMsg(getName() + "::calculaDigest(String, String, String)" + nspe);
		throw e;
	} catch(NoSuchAlgorithmException nsae) {
		Trace.trace(4, "", getName() + "::calculaDigest(String, String, String)" + nsae);
		com.meltenix.ii.sf.base.BbvaException e = new com.meltenix.ii.sf.base.BbvaException();
		e.setMsg(getName() + "::calculaDigest(String, String, String)" + nsae);
		throw e;
	}

	return(md.digest(datos.getBytes()));
}

/**
 * Comprueba firma realizada sobre una cadena.
 * @param datos cadena original
 * @param datosFirmados cadena firmada
 * @param codAplicacion codigo de la aplicación que firmó la cadena
 * @return true si son correctos los datos y false si no lo son
 */
public boolean compruebaFirma(String datos, String datosFirmados, String codAplicacion) throws com.meltenix.ii.sf.base.BbvaException {

	String finalKey = null;

	// The code must have entries in both the properties file and mascaras. A missing one yields
	// null here, and length() then throws NullPointerException.
	String key = props.getProperty(codAplicacion);
	String mask = (String) mascaras.get(codAplicacion.toUpperCase());

	// Integer division: keyLength 8 accepts key and mask values of 16 or 17 characters. Both must
	// pass, but they are not otherwise compared with each other.
	if( (key.length()/2) == getKeyLength() && (mask.length()/2) == getKeyLength()) {
		BbvaBitSet keyBits = new BbvaBitSet( key, "key");
		BbvaBitSet maskBits = new BbvaBitSet( mask, "mask");

		// The stored key is only usable combined with its mask. The XOR result is the key material
		// appended to the data.
		keyBits.xor(maskBits);

		finalKey = convertirByteArrayAString(keyBits.asByteArray());

		// The expected value is the lowercase hex of the digest, 40 characters for SHA-1. An
		// uppercase or differently sized datosFirmados returns false rather than throwing.
		return(MessageDigest.isEqual(datosFirmados.getBytes(), toHexString(calculaDigest(datos + finalKey)).getBytes()));
	} else {
		Trace.trace(4, "", getName() + "(compruebaFirma(String, String,String)):: El tamaño de mascara y clave no es el mismo, no se puede llevar a cabola comprobación.");
		com.meltenix.ii.sf.base.BbvaException e = new com.meltenix.ii.sf.base.BbvaException();
		e.setMsg(getName() + "(compruebaFirma(String, String,String)):: El tamaño de mascara y clave no es el mismo, no se puede llevar a cabola comprobación.");
		throw e;
	}
}

/**
 * Comprueba firma realizada sobre una cadena.
 * @param datos cadena original
 * @param datosFirmados cadena firmada
 * @param codAplicacion codigo de la aplicación que firmó la cadena
 * @param protocol protocolo a utilizar en el Hash
 * @param provider proveedor para el protocolo seleccionado para el Hash
 * @return true si son correctos los datos y false si no lo son
 */
public boolean compruebaFirma(String datos, String datosFirmados, String codAplicacion, String protocol, String provider) throws com.meltenix.ii.sf.base.BbvaException {

	String finalKey = null;

	String key = props.getProperty(codAplicacion);
	String mask = (String) mascaras.get(codAplicacion.toUpperCase());

	// Same key and mask rules as the three-argument form. Only the digest algorithm differs.
	if( (key.length()/2) == getKeyLength() && (mask.length()/2) == getKeyLength()) {
		BbvaBitSet keyBits = new BbvaBitSet( key, "key");
		BbvaBitSet maskBits = new BbvaBitSet( mask, "mask");

		keyBits.xor(maskBits);

		finalKey = convertirByteArrayAString(keyBits.asByteArray());

		return(MessageDigest.isEqual(datosFirmados.getBytes(), toHexString(calculaDigest(datos + finalKey, protocol, provider)).getBytes()));
	} else {
		Trace.trace(4, "", getName() + "(compruebaFirma(String, String, String, String, String)):: El tamaño de mascara y clave no es el mismo, no se puede llevar a cabola comprobación.");
		com.meltenix.ii.sf.base.BbvaException e = new com.meltenix.ii.sf.base.BbvaException();
		e.setMsg(getName() + "(compruebaFirma(String, String, String, String, String)):: El tamaño de mascara y clave no es el mismo, no se puede llevar a cabola comprobación.");
		throw e;
	}
}

/**
 * Conversion de un array de bytes en una cadena de texto.
 * @param byte_array Un array de bytes.
 */
private String convertirByteArrayAString(byte[] byte_array) {

	// Each byte is widened with sign extension: 0x41 becomes 'A', but 0xFF becomes U+FFFF, not
	// U+00FF. Existing signatures depend on this exact mapping.
	char[] char_array = new char[byte_array.length];

	for(int i=0; i<byte_array.length; i++) {
		char_array[i] = (char) byte_array[i];
	}

	return (new String(char_array));
}

/**
 * Firma una cadena.
 * @param datos Cadena a firmar.
 * @param codAplicacion codigo de la aplicación que quiere firmar la cadena.
 * @return Digest de los datos con el código de firma aplicado.
 */
public String firma(String datos, String codAplicacion) throws com.meltenix.ii.sf.base.BbvaException {

	String finalKey = null;

	String key = props.getProperty(codAplicacion);
	String mask = (String) mascaras.get(codAplicacion.toUpperCase());

	if( (key.length()/2) == getKeyLength() && (mask.length()/2) == getKeyLength()) {
		BbvaBitSet keyBits = new BbvaBitSet( key, "key");
		BbvaBitSet maskBits = new BbvaBitSet( mask, "mask");

		keyBits.xor(maskBits);

		finalKey = convertirByteArrayAString(keyBits.asByteArray());

        // The signature is the hex of digest(datos + key), the same value compruebaFirma
        // recomputes.
        return(toHexString(calculaDigest(datos + finalKey)));
	} else {
		Trace.trace(4, "", getName() + "(firma(String, String)):: El tamaño de mascara y clave no es el mismo, no se puede llevar a cabo el proceso de firma.");
 		com.meltenix.ii.sf.base.BbvaException e = new com.meltenix.ii.sf.base.BbvaException();
 		e.setMsg(getName() + "(firma(String, String)):: El tamaño de mascara y clave no es el mismo, no se puede llevar a cabo el proceso de firma.");
 		throw e;
	}
}

/**
 * Firma una cadena.
 * @param datos Cadena a firmar.
 * @param codAplicacion codigo de la aplicación que quiere firmar la cadena.
 * @param protocol protocolo a utilizar
 * @param provider proveedor para el protocolo elegido
 * @return Digest de los datos con el código de firma aplicado.
 */
public String firma(String datos, String codAplicacion, String protocol, String provider) throws com.meltenix.ii.sf.base.BbvaException {

	String finalKey = null;

	String key = props.getProperty(codAplicacion);
	String mask = (String) mascaras.get(codAplicacion.toUpperCase());

	if( (key.length()/2) == getKeyLength() && (mask.length()/2) == getKeyLength()) {
		BbvaBitSet keyBits = new BbvaBitSet( key, "key");
		BbvaBitSet maskBits = new BbvaBitSet( mask, "mask");

		keyBits.xor(maskBits);

		finalKey = convertirByteArrayAString(keyBits.asByteArray());

        // Verification must pass the same protocol and provider, or the digests will differ.
        return(toHexString(calculaDigest(datos + finalKey, protocol, provider)));
	} else {
		Trace.trace(4, "", getName() + "(firma(String, String, String, String)):: El tamaño de mascara y clave no es el mismo, no se puede llevar a cabo el proceso de firma.");
 		com.meltenix.ii.sf.base.BbvaException e = new com.meltenix.ii.sf.base.BbvaException();
 		e.setMsg(getName() + "(firma(String, String, String, String)):: El tamaño de mascara y clave no es el mismo, no se puede llevar a cabo el proceso de firma.");
 		throw e;
	}
}

/**
 * Obtiene el valor de la propiedad.
 * @return File path.
 */
private String getFilePath() {
	return filePath;
}

/**
 * Obtiene el valor de la propiedad.
 * @return Key Length.
 */
private int getKeyLength() {
	return keyLength;
}

/**
 * Obtiene el valor de la propiedad.
 * @return Protocolo.
 */
private String getProtocol() {
	return protocol;
}

/**
 * Obtiene el valor de la propiedad.
 * @return Protocol Provider.
 */
private String getProtocolProvider() {
	return protocolProvider;
}

/**
 * Inicializa el servicio leyendo los parámetros.
 */
private void init() throws java.io.IOException {
	try {
		if (!isInitialized()) {
			setInitialized(true);

			InputStream is;
			is = Class.forName("com.meltenix.ii.sf.servicios.StringSignService").getResourceAsStream(getFilePath());
			props = new Properties();
			props.load(is);
			is.close();

			// Las mascaras estan directamente en el codigo.
			mascaras = new Hashtable();
			// Only application codes present here, in upper case, can sign or verify.
			mascaras.put("BDNT","MASK_PLACEHOLDER");
		}
	} catch (Exception e) {
		String mensajeError = this.getClass().getName() + "(init):: error al leer parámetros de " + getFilePath() + ": Excepcion: " + e.toString();
		Trace.trace(8, mensajeError);
		throw new java.io.IOException();
	}
}

/**
 * Este método inicializa los atributos de un tag segun su contenido.
 * @param TagParam Tag con los valores para inicializar.
 */
public Object initializeFrom(Tag TagParam) throws java.io.IOException, DSEException{
	super.initializeFrom(TagParam);
	// Attributes may arrive in any order, and unknown names are ignored. A non-numeric keyLength
	// throws NumberFormatException.
	for ( Enumeration e = TagParam.getAttrList().elements(); e.hasMoreElements();){
		TagAttribute attribute = (TagAttribute)e.nextElement();
		if (attribute.getName().equals("id"))
			setName( (String)(attribute.getValue()));
		else if (attribute.getName().equals(FILE_PATH))
			setFilePath( (String)(attribute.getValue()));
		else if (attribute.getName().equals(KEY_LENGTH))
			setKeyLength(Integer.parseInt( (String)(attribute.getValue())));
		else if (attribute.getName().equals(PROTOCOL))
			setProtocol( (String)(attribute.getValue()));
		else if (attribute.getName().equals(PROTOCOL_PROVIDER))
			setProtocolProvider( (String)(attribute.getValue()));
	}

	// Checked before init so the file is never read with a null path.
	if (getFilePath() == null) {
		String mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + FILE_PATH + "\" no definido.";
		Trace.trace(8, mensajeError);
		throw new DSEException(DSEException.critical, "", mensajeError);
	}
	if (getKeyLength() == 0) {
		String mensajeError = this.getClass().getName() + "(initializeFrom):: Parametro \"" + KEY_LENGTH + "\" no definido.";
		Trace.trace(8, mensajeError);
		throw new DSEException(DSEException.critical, "", mensajeError);
	}

	init();

	return(this);
}

/**
 * Consulta del parámetro.
 * @return Si se ha inicializado el servicio.
 */
private boolean isInitialized() {
	return(initialized);
}

/**
 * Escritura del parámetro.
 * @param newFilePath Path del fichero de datos.
 */
private void setFilePath(String newFilePath) {
	filePath = newFilePath;
}

/**
 * Escritura del parámetro.
 * @param newInitialized boolean que indica si se ha inicializado el servicio.
 */
private void setInitialized(boolean newInitialized) {
	initialized = newInitialized;
}

/**
 * Escritura del parámetro.
 * @param newKeyLength Nueva longitud para la clave
 */
private void setKeyLength(int newKeyLength) {
	keyLength = newKeyLength;
}

/**
 * Escritura del parámetro.
 * @param newProtocol Protocolo a utilizar para hashear
 */
private void setProtocol(String newProtocol) {
	protocol = newProtocol;
}

/**
 * Escritura del parámetro.
 * @param newProtocolProvider proveedor del protocolo.
 */
private void setProtocolProvider(String newProtocolProvider) {
	protocolProvider = newProtocolProvider;
}

/**
 * Este método finaliza el servicio.
 */
public void terminate() {
	// Only the flag is reset. props and mascaras stay until the next initializeFrom reloads them.
	setInitialized(false);
}

/**
 * Convierte un array de bytes en una cadena de texto que contiene el
 * valor de los bytes pero expresados en forma hexadecimal.
 * @param datos Array de bytes 
 *
 * @return String Cadena hexadecimal
 */
private String toHexString( byte []datos) {

	String resultado = "";

	ByteArrayInputStream input = new ByteArrayInputStream(datos);

	// read() returns each byte as 0..255, so no sign masking is needed. Values below 16 get a
	// leading zero, e.g. 10 gives "0a", so the output is always twice the input length.
	int leido = input.read();
	while (leido != -1){
		String cadAux = Integer.toHexString(leido);
		if(cadAux.length()<2) {
			resultado += "0";
		}
		resultado += cadAux;
		leido = input.read();		
	}
	
	return(resultado);
}

/**
 * Implementación de 'Object.toString' para obtener un string con información
 * aceptable para ser utilizada en un logger.
 */
public String toString() {
	StringBuffer sb = new StringBuffer();
	
	sb.append("<" + getTagName());
	sb.append(" id=" + getName());
	sb.append(" " + FILE_PATH + "=" + getFilePath());
	sb.append(" " + KEY_LENGTH + "=" + getKeyLength());
	sb.append(" " + PROTOCOL + "=" + getProtocol());
	sb.append(" " + PROTOCOL_PROVIDER + "=" + getProtocolProvider());
	sb.append(" >");
	
	return(sb.toString());
}
}
