package com.meltenix.ii.sf.servicios;

import iaik.security.cipher.SecretKey;
import iaik.security.provider.IAIK;

import java.security.Key;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
* <P>Implementación de un servicio básico que abstrae el manejo de las funcionalidades C/DC proporcionadas por el algoritmo TripleDES con máscara.
*/
public class ServicioTripleDESNoCBTF	{

	/**
	 * Implementacion del algoritmo a usar por el servicio.
	 */
	public String _CipherString = "3DES/ECB/PKCS5Padding";

	/**
	 * Tabla de las máscaras.
	 */
	private Properties _Mascaras = null;

	/**
	 * Key compartida para el cifrado/descifrado
	 *
	 */
	public String _Clave = null;

	/**
	 * Clave DES fruto del XOR de la parcial con la máscara
	 */
	private byte[] _ClaveDES = null;

	/**
	 * Referencia a la implementación del algoritmo de cifrado
	 *
	 * @see				javax.crypto.Cipher
	 */
	private Cipher _Cipher;

	/**
	 * Vector de Inicializacion del DES (ocho octetos a cero).
	 */
	private byte[] _ivDES = new byte[8];

	/**
	 * Parametros del algoritmo DES.
	 *@see IvParameterSpec
	 */
	private IvParameterSpec _DESParameters;

	/**
	 * Clave para cifrar/descifrar.
	 *@see Key
	 */
	private Key _CipherKey;

	/**
	 * Nombre del código de aplicación a la que pertenece la máscara.
	 *
	 * @see		String
	 */
	public String aAppCode;

	/**
	 * Calcula la clave DES a partir de la clave parcial y la máscara.
	 * @throws Exception
	 */
	public void calculaClaveDES() throws Exception	{
		//////////////////////////////////////////////////////////////////////
		// obtiene la máscara y comprueba los datos obtenidos (Clave y máscara)
		String mascara = _Mascaras.getProperty(getAppCode());
		// This fails if the key is missing, if the app code has no mask, or if either is not
		// exactly 48 characters long. It runs before any key material is built.
		checkClaves(_Clave,mascara);

		// obtiene las claves (parcial y máscara) y las pasa a BitSet
		BbvaBitSet bs1 = new BbvaBitSet(_Clave, "ParcialKey");
		BbvaBitSet bs2 = new BbvaBitSet(mascara, "mascara");

		// calcula la clave DES
		bs1.xor(bs2);
		bs1.asHexString(" ");
		// The TripleDES key is the XOR of the partial key and the mask, so neither string alone is
		// the key. Both have the same length, as checked above.
		_ClaveDES = bs1.asByteArray();
		_CipherKey=new SecretKey(_ClaveDES, "RAW");
	}

	private void checkClaves(String aKey, String aMask) throws Exception	{

		if (aKey == null)
			throw new Exception	(this.getClass().getName() + " (checkClaves):: " + "La clave asociada a la aplicación ->"+getAppCode()+"<- no está en el fichero");

		if (aMask == null)
			throw new Exception	(this.getClass().getName() + " (checkClaves):: " + "La máscara asociada a la aplicación ->"+getAppCode()+"<- no está en la tabla compilada");

		if (aKey.length() != 48)
			throw new Exception	(this.getClass().getName() + " (checkClaves):: " + "La clave asociada a la aplicación ->"+getAppCode()+"<- no tiene una longitud correcta (32)");

		if (aMask.length() != 48)
			throw new Exception	(this.getClass().getName() + " (checkClaves):: " + "La máscara asociada a la aplicación ->"+getAppCode()+"<- no tiene una longitud correcta (32)");
	}

	/**
	 * Método para cifrar un mesaje. La petición no es ciega
 	 *
	 * @param		byte[]		_msgClaro, mensaje a cifrar
	 * @return		byte[]		Mensaje cifrado
	 * @throws		java.lang.Exception
	 */
	public byte[] cifrar(byte[] _msgClaro) throws Exception {
		byte[] ciphered = new byte[0];

		try{
			// This needs inicializar, or init followed by cifrarClave, beforehand. Otherwise
			// _Cipher or _CipherKey is null and the failure is rethrown as a plain Exception
			// carrying only the cause's text.
			java.security.SecureRandom sr = new SecureRandom();

			// inicializa el cifrador de mensaje
			_Cipher.init(Cipher.ENCRYPT_MODE, _CipherKey, _DESParameters, sr);
			ciphered = _Cipher.doFinal(_msgClaro, 0, _msgClaro.length);
		}
		catch( Exception thr)
		{
			throw new Exception(	this.getClass().getName() + " (cifrar):: " + thr.toString() );
		}

		return (ciphered);
	}

    /**
     * This uses _Clave directly as the key, with no mask and no length check. It is an alternative
     * to calculaClaveDES, not a step of it, and still needs init for the cipher.
     */
    public void cifrarClave() throws Exception	{

        // obtiene la clave parcial de la clave
        BbvaBitSet bs1 = new BbvaBitSet(_Clave, "ParcialKey");

        // calcula la clave
        bs1.asHexString(" ");
        _ClaveDES = bs1.asByteArray();
        _CipherKey=new SecretKey(_ClaveDES, "RAW");
    }
	/**
	 * Método para descifrar un mesaje. La petición no es ciega
	*
	* @param		byte[]	_MsgCifrado, mensaje cifrado a descrifar
	* @return	byte[]	Mensaje descifrado
	* @throws	Exception
	*/
	public byte[] descifrar(byte[] _MsgCifrado) throws Exception {
		byte[] deciphered = new byte[0];

		try	{
			java.security.SecureRandom sr = new SecureRandom();

		//	 inicializa el cifrador de mensaje
			_Cipher.init(Cipher.DECRYPT_MODE, _CipherKey, _DESParameters,sr);
			// Same preconditions as cifrar: the cipher and key must already be set.
			deciphered = _Cipher.doFinal(_MsgCifrado, 0, _MsgCifrado.length);
		}
		catch( Exception thr)
		{
			throw new Exception(	this.getClass().getName() + " (descifrar):: " + thr.toString() );
		}

		return (deciphered);
	}


	/**
	 * Devuelve el algoritmo de cifrado.
	 * @return		algoritmo de cifrado
	 */
	public String get_CipherString() {
		return _CipherString;
	}


	/**
	 * Devuelve la clave del objeto.
	 * @return		clave
	 */
	public String get_Clave() {
		return _Clave;
	}
    
    
	/**
	 * Devuelve el codigo de la aplicacion a la que pertenece el objeto.
	 * @return		codigo de la aplicacion
	 */
	public String getAppCode() {
		return aAppCode;
	}

    
	/**
	 * Inicializa el servicio con el algoritmo, el codigo de aplicacion y la clave indicados.
	 */
	public void inicializar(String cipherString, String appCode, String clave) throws Exception {

        // The fields are set first because init reads _CipherString, and calculaClaveDES reads
        // aAppCode and _Clave.
        this._CipherString = cipherString;
        this.aAppCode      = appCode;
        this._Clave        = clave;

		try	{
			// Order matters: calculaClaveDES needs the mask table from initMascaras, and later
			// calls need the cipher from init.
			init();
			initMascaras();
            this.calculaClaveDES();
		}
		catch(Exception e)	{
			throw new Exception	(this.getClass().getName() + " (inicializar):: " + e.toString());
		}
	}

	/**
	 * Carga los parametros del algoritmo de cifrado y la imple,otación del algoritmo.
	 *@throws Exception
	 */
	public void init() throws Exception {

		// inicializa el proveedor de seguridad
		Security.addProvider(new IAIK());
		// inicializa el cifrador
		_Cipher = Cipher.getInstance(_CipherString, "IAIK");

		// establece los parametros del algoritmo de cifrado.
		// como el algoritmo DES es de bloques de tamaño 8 octetos,
		// el vector tiene los 8 octetos a cero
		_DESParameters = new IvParameterSpec(_ivDES);
	}

	/**
	 * Carga la tabla compilada de máscaras.
	 * @throws Exception
	 */
	public void initMascaras() throws Exception {

		// asigna un nuevo espacio para almacenar las mascaras
		_Mascaras = new Properties();

		// This is the only entry, so any other app code finds no mask and checkClaves fails.
		_Mascaras.setProperty("TEST_MASK", "54A50A8FA9EFB41954A50A8FA9EFB41954A50A8FA9EFB419");
	}

	public void printBArray(byte[] cA)	{
		StringBuffer s2 = new StringBuffer();
		byte b;
		for (int t=0;t<cA.length;t++) {
			b=cA[t];
			// Adding 0x100 keeps a leading zero: byte 0x05 gives "105", printed as "05".
			s2.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1).toUpperCase()+" ");
		}
		System.out.println(new String(s2));
	}

	/**
	 * @param newCipherString
	 */
	public void set_CipherString(String newCipherString) {
		_CipherString = newCipherString;
	}


	/**
	 * @param newClave	A nueva clave de cifrado.
	 */
	public void set_Clave(String newClave) {
		_Clave = newClave;
	}

	/**
	 * @param newAppCode	A nuevo application code.
	 */
	public void setAppCode(String newAppCode) {
		aAppCode = newAppCode;
	}
}
