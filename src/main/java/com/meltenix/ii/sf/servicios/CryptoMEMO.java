/*
 * Encrypts and decrypts byte data with DES in CBC mode with PKCS5 padding through the IAIK
 * provider, which the constructor registers with the JVM's security providers. Both methods wrap
 * the caller's raw key bytes and use the same eight-byte IV, so output of encrypt decrypts back
 * with the same key.
 */
package com.meltenix.ii.sf.servicios;

import iaik.security.cipher.SecretKey;
import iaik.security.provider.IAIK;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

class CryptoMEMO
{
	private static final String TraceID="SMO";

	public CryptoMEMO()
	{
		// Security.addProvider makes no change if a provider with that name is already installed,
		// so creating several instances registers IAIK only once.
		Security.addProvider(new IAIK());
	}

	/**
	 * Decrypt a byte array and return clear case in byte array.
	 */

	public byte[] decrypt(byte[] bkey, byte[] crypted_data)
							throws NoSuchAlgorithmException,
									InvalidKeyException,
									NoSuchPaddingException,
									IOException,
									BadPaddingException,
									IllegalBlockSizeException,
									InvalidKeySpecException,
									NoSuchProviderException,
									InvalidAlgorithmParameterException
	{
		SecureRandom sr =	new SecureRandom();
		String _CipherString = "DES/CBC/PKCS5Padding";
		Key _CipherKey = new SecretKey(bkey, "RAW");
	    // A new byte array is zero-filled, so this IV is identical to the one encrypt builds,
	    // which CBC needs for the two methods to agree.
	    byte[] _ivDES = new byte[8];
		IvParameterSpec _DESParameters=new IvParameterSpec(_ivDES);
		Cipher _Cipher=Cipher.getInstance(_CipherString,"IAIK");
		_Cipher.init(Cipher.DECRYPT_MODE, _CipherKey, _DESParameters,sr);
		// doFinal checks and strips the PKCS5 padding; a different key or altered input typically
		// surfaces as BadPaddingException.
		return _Cipher.doFinal(crypted_data);
	}

	/**
	 * Gives back a byte array of the encryped data.
	 */

	public byte[] encrypt(byte[] bkey, String data)
			throws NoSuchAlgorithmException,
					InvalidKeyException,
					NoSuchPaddingException,
					IOException,
					BadPaddingException,
					IllegalBlockSizeException,
					InvalidKeySpecException,
					NoSuchProviderException,
					InvalidAlgorithmParameterException
	{
		SecureRandom sr =	new SecureRandom();

		String _CipherString = "DES/CBC/PKCS5Padding";
		Key _CipherKey = new SecretKey(bkey, "RAW");
	    byte[] _ivDES = new byte[8];

		IvParameterSpec _DESParameters=new IvParameterSpec(_ivDES);
		Cipher _Cipher=Cipher.getInstance(_CipherString,"IAIK");
		_Cipher.init(Cipher.ENCRYPT_MODE, _CipherKey, _DESParameters,sr);
		// getBytes uses the platform default charset, so the decrypted bytes must be decoded with
		// that same charset. The output is the input rounded up to the next multiple of 8, for
		// example 5 bytes give 8 and 8 bytes give 16.
		return _Cipher.doFinal(data.getBytes());

	}		
}
