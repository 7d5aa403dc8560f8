/*
 * Holds the state for symmetric encryption through the IAIK provider, DES/CBC/PKCS5Padding by
 * default: a cipher transformation, an application code, a partial key and a table of
 * per-application masks. Setup runs in order: set the fields, call init to register the provider
 * and create the Cipher and IV, then initMascaras to load the table. After that, calculaClaveDES
 * (partial key XOR mask) or cifrarClave (partial key alone) builds the key, and inicializar chains
 * every step except cifrarClave. cifrar and descifrar then reinitialise the shared Cipher on every
 * call.
 */
package com.meltenix.ii.sf.servicios;

import iaik.security.cipher.SecretKey;
import iaik.security.provider.IAIK;

import java.security.Key;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class ServicioDESNoCBTF{
	public String _CipherString="DES/CBC/PKCS5Padding";
	private Properties _Mascaras = null;
	public String _Clave = null;
	private byte [] _ClaveDES = null;
   public String aAppCode;
	private Cipher _Cipher;
	private byte [] _ivDES = new byte[8];
	private IvParameterSpec _DESParameters;
	private Key _CipherKey;

/**
 * Looks up the mask for the current application code. checkClaves rejects a missing or wrongly
 * sized key or mask before the two are combined.
 */
public void calculaClaveDES() throws Exception
{
	String mascara = this._Mascaras.getProperty(this.getAppCode());
	checkClaves(_Clave,mascara);
	
	BbvaBitSet bs1, bs2;

	// La clave DES resulta de aplicar XOR entre la clave parcial y la máscara de la aplicación
	bs1=new BbvaBitSet(_Clave,"ParcialKey");
	bs2=new BbvaBitSet(mascara,"mascara");
	bs1.xor(bs2);
	bs1.asHexString(" ");
	_ClaveDES = bs1.asByteArray();

	this._CipherKey = new SecretKey(_ClaveDES, "RAW");
}

/**
 * The null checks come before the length checks, so a missing value never reaches length(). Key
 * and mask must both be exactly 16 characters.
 */
private void checkClaves(String aKey,String aMask) throws Exception
{
	if(aKey == null)
		throw new Exception(this.getClass().getName()+" (checkClaves):: "+"La clave asociada a la aplicación ->"+getAppCode()+"<- no está en el fichero");
	if(aMask == null)
		throw new Exception(this.getClass().getName()+" (checkClaves):: "+"La máscara asociada a la aplicación ->"+getAppCode()+"<- no está en la tabla compilada");
	if (aKey.length()!=16)
		throw new Exception(this.getClass().getName()+" (checkClaves):: "+"La clave asociada a la aplicación ->"+getAppCode()+"<- no tiene una longitud correcta (32)");
	if (aMask.length()!=16)
		throw new Exception(this.getClass().getName()+" (checkClaves):: "+"La máscara asociada a la aplicación ->"+getAppCode()+"<- no tiene una longitud correcta (32)");
	
}
/**
 * Reinitialising with the stored key and IV before doFinal makes each call a complete one-shot
 * operation over the whole array. Errors are rethrown with the class name and the original text
 * only, not as a cause.
 */
public byte [] cifrar(byte [] _msgClaro) throws Exception
{
	byte [] ciphered=new byte[0];

	try
	{ 
		SecureRandom sr = new SecureRandom();
		_Cipher.init(Cipher.ENCRYPT_MODE,this._CipherKey,this._DESParameters,sr);
		ciphered = _Cipher.doFinal(_msgClaro,0,_msgClaro.length);
	}
	catch(Exception thr)
	{
		throw new Exception(this.getClass().getName()+" (cifrar):: "+thr.toString());
	}
	
	return ciphered;
}	

public void cifrarClave() throws Exception
	{
		BbvaBitSet bs1; 
		
		bs1=new BbvaBitSet(_Clave,"ParcialKey");
		bs1.asHexString(" ");
		_ClaveDES = bs1.asByteArray();
		this._CipherKey = new SecretKey(_ClaveDES, "RAW");
	}	

public byte [] descifrar(byte [] _MsgCifrado) throws Exception
{
	
	byte [] deciphered=new byte[0];

	try { 	
		SecureRandom sr = new SecureRandom();
		_Cipher.init(Cipher.DECRYPT_MODE, this._CipherKey,this._DESParameters,sr);
		deciphered = _Cipher.doFinal(_MsgCifrado,0,_MsgCifrado.length);
	}
	catch(Exception thr)
	{
		throw new Exception(this.getClass().getName()+" (descifrar):: "+thr.toString());
	}

	return deciphered;
}

public String get_CipherString()
{
	return _CipherString;
}
public String get_Clave()
{
	return _Clave;
}
public String getAppCode()
{
	return aAppCode;
}
public void inicializar(String cipherString, String appCode, String clave) 
throws Exception 
{
	_CipherString = cipherString;
	aAppCode = appCode;
	_Clave = clave;
	try
	{
		this.init();
		this.initMascaras();
		this.calculaClaveDES();
	}
	catch(Exception e)
	{
		throw new Exception(this.getClass().getName()+" (inicializar):: "+e.toString());
	}
}

/**
 * Security.addProvider leaves an already registered provider in place, so repeated calls do not
 * add it twice. _CipherString must be set first because getInstance uses it.
 */
public void init() throws Exception
{
	Security.addProvider(new IAIK());
	
	this._Cipher = Cipher.getInstance(this._CipherString, "IAIK");
			
  	this._DESParameters = new IvParameterSpec(this._ivDES);
}

/**
 * Replaces any previous table. An application code missing from it yields a null mask, which
 * checkClaves rejects.
 */
public void initMascaras() throws Exception
{
	this._Mascaras = new Properties();
	this._Mascaras.setProperty("HOST_FILES","XXXXXXXXXXXXXXXX");
	this._Mascaras.setProperty("BDFV_M1","XXXXXXXXXXXXXXXX");
}
    
public void printBArray(byte [] cA)
 {
	  
	StringBuffer s2=new StringBuffer();
				
	for (int t=0; t < cA.length; t++) 
	{
		s2.append( Integer.toString((cA[t] & 0xff)+256, 16).substring(1).toUpperCase()+" ");
		
	}

	System.out.println(new String(s2));


 }
	
public void set_CipherString(String newCipherString)
{
	_CipherString=newCipherString;
}
public void set_Clave(String newClave)
{
	_Clave=newClave;
}
public void setAppCode(String newAppCode)
{
	aAppCode=newAppCode;
}
}
