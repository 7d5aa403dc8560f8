package com.meltenix.ii.sf.servicios;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.dse.base.Tag;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.interfaces.RSAPrivateKey;
import java.util.Properties;

import org.junit.Test;

/**
 * XMLDSig (rsa-sha1, as ServicioXSECT always signs, and its default SHA-1 digests) on the "XSECT"
 * provider stand-in, key from firma.p12. The default signer is set directly: the configured
 * certificate path needs the application's password mask, which the sources don't carry.
 */
public class ServicioXSECTTest {

	private static final String XML = "<MSG><CABECERA Id=\"cab\"><ID>1</ID></CABECERA>"
			+ "<CONTENIDO Id=\"con\"><IMPORTE>100</IMPORTE></CONTENIDO></MSG>";

	private static ServicioXSECT servicio() throws Exception {
		Tag t = new Tag("servicioXSECT");
		ServicioXSECT s = new ServicioXSECT();
		s.initializeFrom(t);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = ServicioXSECTTest.class.getResourceAsStream("firma.p12");
		ks.load(in, "secreto".toCharArray());
		in.close();
		String alias = (String) ks.aliases().nextElement();
		s.defaultSignerKey_ = (RSAPrivateKey) ks.getKey(alias, "secreto".toCharArray());
		s.defaultSignerCertificate_ = new iaik.x509.X509Certificate(new ByteArrayInputStream(ks.getCertificate(alias).getEncoded()));
		return s;
	}

	@Test
	public void firmaYVerifica() throws Exception {
		ServicioXSECT s = servicio();
		Properties nodos = new Properties();
		nodos.setProperty("cab", "CABECERA");
		nodos.setProperty("con", "CONTENIDO");
		String firmado = s.firma(XML, nodos);
		assertTrue(firmado, firmado.contains("rsa-sha1"));
		String[] nombres = { "CABECERA", "CONTENIDO" };
		assertTrue(s.validarFirma(firmado, nombres));
		assertFalse(s.validarFirma(firmado.replace("<IMPORTE>100<", "<IMPORTE>900<"), nombres));
	}

	/** A document with letters outside ASCII, written out in UTF-8, is signed and checked as it was given. */
	@Test
	public void firmaYVerificaLetrasNoAscii() throws Exception {
		ServicioXSECT s = servicio();
		Properties nodos = new Properties();
		nodos.setProperty("con", "CONTENIDO");
		String firmado = s.firma("<MSG><CONTENIDO Id=\"con\"><TITULAR>Bego\u00f1a Ib\u00e1\u00f1ez</TITULAR></CONTENIDO></MSG>",
				"EXCLUSIVE", "SHA1", "UTF-8", "ds", nodos);
		assertTrue(firmado, firmado.contains("Bego\u00f1a Ib\u00e1\u00f1ez"));
		assertTrue(s.validarFirma(firmado, new String[] { "CONTENIDO" }));
	}
}
