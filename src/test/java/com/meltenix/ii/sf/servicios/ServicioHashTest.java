/*
 * Computes digests of "abc" with the SHA-1 service and with the hash service that picks an
 * algorithm by name. Each result is compared as lowercase hex against a fixed known value. A name
 * the hash service does not support must raise BbvaARQException.
 */
package com.meltenix.ii.sf.servicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.meltenix.ii.sf.base.BbvaARQException;

import java.util.HexFormat;

import org.junit.Test;

/** Digests of "abc" through the hash services (IAIK digest classes stand-in), against the published test vectors. */
public class ServicioHashTest {

	@Test
	public void sha1DeAbc() throws Exception {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
				HexFormat.of().formatHex(new ServicioSHA1().calculaSHA1("abc")));
	}

	@Test
	public void algoritmosDelServicioHash() throws Exception {
		ServicioHash s = new ServicioHash();
		// Algorithm names are passed in mixed case exactly as the service accepts them. Raw
		// digests are 20, 16, 20 and 32 bytes, so the hex strings are 40, 32, 40 and 64
		// characters.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HexFormat.of().formatHex(s.calculaHash("abc", "sha1")));
		assertEquals("da853b0d3f88d99b30283a69e6ded6bb", HexFormat.of().formatHex(s.calculaHash("abc", "md2")));
		assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", HexFormat.of().formatHex(s.calculaHash("abc", "RipeMd160")));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				HexFormat.of().formatHex(s.calculaHash("abc", "SHA256")));
	}

	@Test
	public void algoritmoNoSoportado() {
		try {
			// Only the exception type is checked; its message and code are not.
			new ServicioHash().calculaHash("abc", "whirlpool");
			fail("an unsupported algorithm gives no hash");
		} catch (BbvaARQException e) {
			// expected
		}
	}
}
