package com.meltenix.ii.sf.servicios;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.Service;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.ibm.dse.base.Trace;

import iaik.security.cipher.SecretKey;
import iaik.security.provider.IAIK;

import java.io.IOException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
* <P>Implementaci&oacute;n de un servicio b&aacute;sico que abstrae el manejo de las funcionalidades C/DC proporcionadas por el algoritmo TripleDES dinamico
*/
public class ServicioTripleDESDinamico extends Service {

	/**
	 * ID del trace
	 */
	private static final String aTraceID = "TripleDESDinamico";

	/**
	 * Algoritmo utilizado.
	 */
	public String _CipherString = "DESede/CBC/PKCS5Padding";

	/**
	 * Key parcial
	 */
	public String _Clave = null;


	/**
	 * Clave DES
	 */
	private byte[] _ClaveDES = null;

	/**
	 * Referencia a la implementación del algoritmo de cifrado
	 *
	 * @see				javax.crypto.Cipher
	 */
	private Cipher _Cipher;

	/**
	 * Vector de Inicializacion del algoritmo DES.
	 */
	public String ivDES = null;

	/**
	 * Parametros del algoritmo DES.
	 *
	 * @see				IvParameterSpec
	 */
	private IvParameterSpec _DESParameters;

	/**
	 * Clave para cifrar/descifrar.
	 * *@see			Key
	 */
	private Key _CipherKey;

	/**
	 * Crea una nueva instancia de ServicioTripleDESDinamico.
	 */
	public ServicioTripleDESDinamico() {
		Trace.trace( getClass().getName(), 32, aTraceID, "Construyendo Servicio cifrado/descifrado TripleDES");
	}

	/**
	 * Método para cifrar un mesaje. La petición no es ciega
	 *
	 * @param		String		_msgClaro, mensaje a cifrar
	 * @param		String		clave, clave TripleDES para cifrar el mensaje
	 * @param		String		initVector, vector de inicialización para la clave TripleDES
	 * @return		byte[]		Mensaje cifrado
	 * @throws	BbvaARQException
	 */
	public synchronized byte[] cifrar(String _msgClaro, String clave, String initVector) throws BbvaARQException {
		byte[] ciphered = new byte[0];
		try {
			if (clave == null || initVector == null)
				throw new Exception	(this.getClass().getName() + " (cifrar):: " + "La clave o el vector no pueden ser nulas");
			
			// Each character of the key and vector becomes one byte under iso-8859-1, so 24
			// characters give the 24-byte TripleDES key and 8 give the 8-byte CBC vector. Any
			// other length is rejected here, before any field changes.
			if (clave.length() != 24 || initVector.length() != 8)
				throw new Exception	(this.getClass().getName() + " (cifrar):: " + "La clave o el vector de inicialización no tienen una longitud correcta (24/8)");

				// The key and vector are kept in instance fields that cifrar(byte[]) reads back.
				// The method is synchronized so a concurrent call cannot swap them between these
				// lines and the encryption.
				setIvDES(initVector);
				set_Clave(clave);
				// A null message throws here. Like every other failure in this method, it leaves
				// as ARQ1300000. Characters outside Latin-1 are encoded as '?'.
				ciphered = cifrar(_msgClaro.getBytes("iso-8859-1"));
		}
		catch (Exception thr)	{
			throw BbvaARQException.tipificarExcepcion("ARQ1300000", thr);
		}

		return (ciphered);
	}

	/**
	 * Método para descifrar un mesaje. La petición no es ciega
	 *
	 * @param		byte[]	_MsgCifrado, mensaje cifrado a descrifar
	 * @param		String	clave, clave TripleDES para cifrar el mensaje
	 * @param		String	initVector, vector de inicialización para la clave TripleDES
	 * @return	byte[]	Mensaje descifrado
	 * @throws	BbvaARQException
	 */
	public synchronized byte[] descifrar(byte[] _MsgCifrado, String clave, String initVector) throws BbvaARQException {
		byte[] deciphered = new byte[0];
		try{
			if (clave == null || initVector == null)
				throw new Exception	(this.getClass().getName() + " (cifrar):: " + "La clave no debe ser nula");

			if (clave.length() != 24 || initVector.length() != 8)
				throw new Exception	(this.getClass().getName() + " (cifrar):: " + "La clave no tiene una longitud correcta (8)");

				// Same field handoff as in cifrar: descifrar(byte[]) reads these values back,
				// under the same lock.
				setIvDES(initVector);
				set_Clave(clave);
				deciphered = descifrar(_MsgCifrado);
		}
		catch (Exception thr)	{
			throw BbvaARQException.tipificarExcepcion("ARQ1300000", thr);
		}

		return (deciphered);
	}

	/**
	 * Construye el servicio TripleDES a partir de un tag (etiqueta).
	 *
	 * @param		Tag		aTag
	 * @return		Object	instancia del servicio que ha sido creado
	 * @throws		IOException
	 * @throws		DSEException
	 * @see			Tag
	 */
	public Object initializeFrom(Tag aTag) throws IOException, DSEException {

		super.initializeFrom(aTag);

		// se obtiene y se recorre la lista de los atributos del tag.
		Enumeration attributes = aTag.getAttrList().elements();
		while (attributes.hasMoreElements()) {

			/*
			* Para cada atributo se compara su nombre y se asignan los
			* valores correspondientes.
			*/
			TagAttribute attribute = (TagAttribute)attributes.nextElement();
			// Only CipherString is read, and its name is matched ignoring case. Other attributes
			// are ignored, and without it the default DESede/CBC/PKCS5Padding stays.
			if (attribute.getName().equalsIgnoreCase("CipherString")) {
				set_CipherString((String) attribute.getValue());
			}
		}
		return this;
	}

	/**
	 * Devuelve el servicio en un string.
	 *
	 * @return		String	String con informacion sobre el servicio.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append( "<" + getTagName());
		sb.append( " id=" + getName());
		sb.append( " cipherString=" + get_CipherString());
		sb.append( " >");

		return sb.toString();
	}


	/*-------------------  METODOS PRIVADOS -----------------------*/

	protected byte[] cifrar(byte[] _msgClaro) throws Exception {
		byte[] ciphered = new byte[0];
		try{
			// This is rebuilt on every call so the cipher picks up the current _CipherString and
			// vector. Security.addProvider does nothing when IAIK is already registered.
			init();

			_CipherKey	=	new SecretKey(
			get_Clave().getBytes("iso-8859-1"), "RAW");

			java.security.SecureRandom sr = new SecureRandom();

			// The vector comes from _DESParameters, so the same key, vector and message always
			// yield the same bytes. The random source does not change them.
			_Cipher.init(Cipher.ENCRYPT_MODE, _CipherKey, _DESParameters,
			sr);
			// PKCS5 padding always adds 1 to 8 bytes: 13 bytes of input give 16, and 16 give 24.
			ciphered = _Cipher.doFinal(_msgClaro, 0, _msgClaro.length);
		}
		catch( Exception thr)	{
			// Only the cause's toString() survives in the new message; the original exception is
			// not attached.
			throw new Exception(	this.getClass().getName() + " (cifrar):: " + thr.toString() );
		}
		return (ciphered);
	}

	protected byte[] descifrar(byte[] _MsgCifrado) throws Exception {
		byte[] deciphered = new byte[0];
		try{
			init();
			_CipherKey	=	new SecretKey(get_Clave().getBytes("iso-8859-1"), "RAW");
			java.security.SecureRandom sr = new SecureRandom();
			
			// inicializa el cifrador de mensaje
			_Cipher.init(Cipher.DECRYPT_MODE, _CipherKey, _DESParameters, sr);
			// Input must be a whole number of 8-byte blocks. A wrong key or vector usually shows
			// up as a padding error thrown from here.
			deciphered = _Cipher.doFinal(_MsgCifrado, 0, _MsgCifrado.length);
		}
		catch(Exception thr)	{
			throw new Exception(this.getClass().getName() + " (descifrar):: " + thr.toString());
		}
		return (deciphered);
	}

	/**
	 * @return se devuelve el valor del atributo _CipherString
	 */
	public String get_CipherString() {
		return _CipherString;
	}


	/**
	 * @return se devuelve el valor del atributo _Clave
	 */
	public String get_Clave() {
		return _Clave;
	}

	/**
	 * Devuelve el vector de inicialización para la clave simétrica de cifrado/descifrado.
	 * @return
	 */
	public String getIvDES() {
		return ivDES;
	}

	/**
	 * Si se utiliza un proveedor de seguridad que no está instalado, se instala.
	 * Se obtiene una instancia del cifrador con el algoritmo de cifrado.
	 * Se crea una especificación de los parámetros del algoritmo de cifrado (IvParameterSpec).
	 * 
	 * @throws Exception
	 */
	public void init() throws Exception {
		// inicializa el proveedor de seguridad
		Security.addProvider(new IAIK());
		// inicializa el cifrador
		_Cipher = Cipher.getInstance(_CipherString, "IAIK");
		// establece los parametros del algoritmo de cifrado.
		_DESParameters = new IvParameterSpec(getIvDES().getBytes("iso-8859-1"));
	}
	
	public void printBArray(byte[] cA)	{
		StringBuffer s2 = new StringBuffer();
		byte b;
		for (int t=0;t<cA.length;t++) {
			b=cA[t];
			// Adding 0x100 forces three hex digits, so substring(1) keeps two with a leading zero:
			// byte 0x0A gives "10a", printed as "0A".
			s2.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1).toUpperCase()+" ");
		}
		System.out.println(new String(s2));
	}

	/**
	 * @param newCipherString	A nuevo cipherString.
	 */
	public void set_CipherString(String newCipherString) {
		_CipherString = newCipherString;
	}


	/**
	 * @param newClave	A nueva clave dinamica de cifrado.
	 */
	public void set_Clave(String newClave) {
		_Clave = newClave;
	}

	/**
	 * Establecer el vector de inicialización para la clave simétrica de cifrado/descifrado.
	 * @param newIvDES
	 */
	public void setIvDES(String newIvDES) {
		ivDES = newIvDES;
	}

}
