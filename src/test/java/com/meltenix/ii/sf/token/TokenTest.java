package com.meltenix.ii.sf.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import otc.servidor.ServidorOTC;

import org.junit.Test;

/** The OTC client generates a code on the OTC server and validates it; a wrong or used code is refused. */
public class TokenTest {

	@Test
	public void generaYValidaElCodigoYRechazaUnoErroneo() throws Exception {
		ServidorOTC servidor = new ServidorOTC("127.0.0.1", 0);
		servidor.start();
		try {
			token t = new token();
			t.setid("12345678");
			t.seturi("http://127.0.0.1:" + servidor.getPort() + "/vtAuthServer");
			String codigo = t.solicitatoken();
			assertTrue(codigo, codigo.matches("[0-9]{8}"));

			// This picks a wrong code that can never equal the generated one.
			t.setotc(codigo.equals("00000000") ? "00000001" : "00000000");
			assertEquals("INVALID_OTC", t.validatoken());
			t.setotc(codigo);
			assertEquals("OK", t.validatoken());
			// A code is accepted only once, so a second validation of the same code fails.
			assertEquals("INVALID_OTC", t.validatoken());
		} finally {
			servidor.stop();
		}
	}
}
