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

	@Test
	public void firmaYVerifica() throws Exception {
		Tag t = new Tag("servicioXSECT");
		ServicioXSECT s = new ServicioXSECT();
		// An empty definition. The signer is set on the fields below instead of through a
		// configured certificate.
		s.initializeFrom(t);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = getClass().getResourceAsStream("firma.p12");
		ks.load(in, "secreto".toCharArray());
		in.close();
		String alias = (String) ks.aliases().nextElement();
		// The field takes an iaik certificate, so the keystore's certificate is re-read from its
		// DER encoding.
		s.defaultSignerKey_ = (RSAPrivateKey) ks.getKey(alias, "secreto".toCharArray());
		s.defaultSignerCertificate_ = new iaik.x509.X509Certificate(new ByteArrayInputStream(ks.getCertificate(alias).getEncoded()));
		// Keys are the Id values in the XML. Values are the element names.
		Properties nodos = new Properties();
		nodos.setProperty("cab", "CABECERA");
		nodos.setProperty("con", "CONTENIDO");
		String firmado = s.firma(XML, nodos);
		assertTrue(firmado, firmado.contains("rsa-sha1"));
		String[] nombres = { "CABECERA", "CONTENIDO" };
		assertTrue(s.validarFirma(firmado, nombres));
		// Altered signed content must make validation return false rather than throw.
		assertFalse(s.validarFirma(firmado.replace("<IMPORTE>100<", "<IMPORTE>900<"), nombres));
	}
}
