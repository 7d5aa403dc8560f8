/*
 * Checks the Base64 service against a fixed value and random round trips, including line breaks
 * every 76 characters using the platform separator, and null passing straight through.
 */
package com.meltenix.ii.sf.servicios;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Random;

import org.junit.Test;

public class ServicioBase64Test {

	private static final String NL = System.lineSeparator();

	@Test
	public void codificaYDecodificaTextoCorto() throws Exception {
		// "hola" is 4 bytes: one full 3-byte group gives 4 characters, and the last byte gives 2
		// more plus "==", 8 in all.
		assertEquals("aG9sYQ==", ServicioBase64.base64EncodeStr("hola"));
		assertEquals("hola", ServicioBase64.base64DecodeStr("aG9sYQ=="));
		assertEquals("hola", ServicioBase64.base64DecodeByte("aG9sYQ==".getBytes()));
	}

	@Test
	public void parteLineasDe76ComoElCodificadorAntiguo() {
		// 57 bytes is 19 groups of 3, which gives exactly 76 characters, one full line, and the
		// separator still follows it.
		byte[] b57 = new byte[57];
		String e57 = ServicioBase64.base64EncodeByte(b57);
		assertEquals(76 + NL.length(), e57.length());
		assertEquals(NL, e57.substring(76));

		// 100 bytes: the first 57 fill a 76-character line, and the other 43 give 15 groups, or 60
		// characters. With limit -1 a trailing separator would yield a third, empty part, so two
		// parts means the last short line has none.
		byte[] b100 = new byte[100];
		String e100 = ServicioBase64.base64EncodeByte(b100);
		String[] lineas = e100.split(NL, -1);
		assertEquals(2, lineas.length);
		assertEquals(76, lineas[0].length());
		assertEquals(60, lineas[1].length());
	}

	@Test
	public void decodificaTextoPartidoEnLineas() throws Exception {
		// 300 bytes spans several lines; the fixed seed 7 keeps the data the same on every run,
		// and both decoders must skip the separators.
		byte[] datos = new byte[300];
		new Random(7).nextBytes(datos);
		String codificado = ServicioBase64.base64EncodeByte(datos);
		assertArrayEquals(datos, ServicioBase64.base64DecodeStrB(codificado));
		assertArrayEquals(datos, ServicioBase64.base64DecodeByteB(codificado.getBytes()));
	}

	@Test
	public void nuloDevuelveNulo() throws Exception {
		assertNull(ServicioBase64.base64EncodeByte(null));
		assertNull(ServicioBase64.base64DecodeStrB(null));
	}
}
