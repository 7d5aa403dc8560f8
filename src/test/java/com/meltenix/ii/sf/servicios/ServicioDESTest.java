/*
 * Exercises the DES and triple-DES services configured from a Tag built in code. With only
 * CipherString set, the key is passed to each cifrar and descifrar call. With AppCode and Clave
 * also set, the no-key overloads use the key from the tag.
 */
package com.meltenix.ii.sf.servicios;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;

import java.util.Arrays;
import java.util.HexFormat;

import org.junit.Test;

/** DES and triple DES through the services and the project's key handling, on the "IAIK" provider stand-in. */
public class ServicioDESTest {

	/**
	 * Three copies of this string make the 48-character key used for triple DES.
	 */
	private static final String CLAVE = "0123456789ABCDEF";

	/**
	 * Without appCode only CipherString is set, so callers must pass the key on every call.
	 */
	private static Tag tag(String cipherString, String appCode, String clave) {
		Tag t = new Tag("servicio");
		t.addAttribute(new TagAttribute("CipherString", cipherString));
		if (appCode != null) {
			t.addAttribute(new TagAttribute("AppCode", appCode));
			t.addAttribute(new TagAttribute("Clave", clave));
		}
		return t;
	}

	@Test
	public void desCbcCifraYDescifra() throws Exception {
		ServicioDES d = new ServicioDES();
		d.initializeFrom(tag("DES/CBC/PKCS5Padding", null, null));
		// Ciphertext is compared with a fixed expected value, so any change in padding, mode or IV
		// shows up here.
		byte[] cifrado = d.cifrar("hola mundo".getBytes("ISO-8859-1"), CLAVE);
		// DES-CBC, zero IV, PKCS#5 padding
		assertEquals("2316a7ded1588acb10ba1e57e2d6c8b8", HexFormat.of().formatHex(cifrado));
		assertEquals("hola mundo", new String(d.descifrar(cifrado, CLAVE), "ISO-8859-1"));
	}

	@Test
	public void tripleDesConTresClavesIgualesEsDes() throws Exception {
		// "3DES/ECB" with the zero IV the service always passes; EDE with K1=K2=K3 is single DES.
		ServicioTripleDES t = new ServicioTripleDES();
		// Configured for ECB, the same mode as the single-DES service below, so the two outputs
		// can be compared byte for byte.
		t.initializeFrom(tag("3DES/ECB/PKCS5Padding", null, null));
		ServicioDES d = new ServicioDES();
		d.initializeFrom(tag("DES/ECB/PKCS5Padding", null, null));
		byte[] claro = "mensaje de prueba 3DES".getBytes("ISO-8859-1");
		// All three parts are equal, so the triple-DES output must equal single DES with one copy
		// of the key.
		byte[] cifrado = t.cifrar(claro, CLAVE + CLAVE + CLAVE);
		assertArrayEquals(d.cifrar(claro, CLAVE), cifrado);
		assertArrayEquals(claro, t.descifrar(cifrado, CLAVE + CLAVE + CLAVE));
	}

	@Test
	public void tripleDesConMascaraYClaveErronea() throws Exception {
		ServicioTripleDES t = new ServicioTripleDES();
		// Key and mask come from the tag, so the calls below without a key use it.
		t.initializeFrom(tag("DESede/CBC/PKCS5Padding", "TEST_MASK", "0123456789ABCDEFFEDCBA987654321089ABCDEF01234567"));
		byte[] claro = "importe=100,00".getBytes("ISO-8859-1");
		byte[] cifrado = t.cifrar(claro);
		// The leading bytes must differ from the plaintext, showing the data was actually
		// enciphered.
		assertFalse(Arrays.equals(claro, Arrays.copyOf(cifrado, claro.length)));
		assertArrayEquals(claro, t.descifrar(cifrado));
		// A different 48-character key may either throw, and the exception is caught, or return
		// bytes unequal to the plaintext; both outcomes pass.
		try {
			assertFalse(Arrays.equals(claro, t.descifrar(cifrado, "FEDCBA98765432100123456789ABCDEF89ABCDEF01234567")));
		} catch (com.meltenix.ii.sf.base.BbvaARQException e) {
			// a wrong key usually shows up as bad padding
		}
	}
}
