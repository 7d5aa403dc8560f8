/*
 * Signs a small XML message with ServicioXMLSign using the firma.p12 key store from the test
 * resources, and checks the result with ServicioVerificacionXMLdsig. firma signs the CONTENIDO and
 * CABECERA_MENSAJE nodes selected by XPath under /MSG and turns the returned DOM back into text.
 * verifica checks that text: element 0 of the verifier's array is the verdict and element 1 is a
 * detail message.
 */
package com.meltenix.ii.sf.servicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltenix.ii.sf.base.BbvaARQException;

import java.io.File;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Document;

/** XML signature with ServicioXMLSign (PKCS#12 under src/test/resources), checked with ServicioVerificacionXMLdsig. */
public class ServicioXMLSignTest {

	private static final String XML = "<MSG><CABECERA_MENSAJE><ID>1</ID></CABECERA_MENSAJE>"
			+ "<CONTENIDO><IMPORTE>100</IMPORTE></CONTENIDO></MSG>";

	private static ServicioXMLSign firmante(String clave) throws Exception {
		ServicioXMLSign s = new ServicioXMLSign();
		// The key store is located next to this class on the classpath and passed as a file path.
		s.setCertificateFile_(new File(ServicioXMLSignTest.class.getResource("firma.p12").toURI()).getPath());
		s.setCertificatePwd_(clave);
		return s;
	}

	private static String firma() throws Exception {
		return firma(XML);
	}

	private static String firma(String xml) throws Exception {
		Vector nodos = new Vector();
		nodos.add("//CONTENIDO");
		nodos.add("//CABECERA_MENSAJE");
		// The signer is opened with password secreto. The signed DOM is then written to text by an
		// identity transformer, so tests can alter the string before verifying it.
		Document d = firmante("secreto").firmaXML(xml, "/MSG", 2, nodos);
		StringWriter sw = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(sw));
		return sw.toString();
	}

	private static String[] verifica(String xml) throws Exception {
		// The namespace, schema name and signature XPath are the same for every verification here.
		return new ServicioVerificacionXMLdsig().execute(xml, "urn:pruebas", "pruebas.xsd", "//ds:Signature");
	}

	@Test
	public void firmaYVerifica() throws Exception {
		String firmado = firma();
		assertTrue(firmado.contains("Id=\"sig1\""));
		assertTrue(firmado.contains("<dsig:X509Certificate>"));
		assertEquals("_FIRMA_VALIDA", verifica(firmado)[0]);
	}

	@Test
	public void documentoAlteradoSeRechaza() throws Exception {
		// Changing the amount after signing must make the verdict _FIRMA_INCORRECTA, with a detail
		// that mentions reference 0.
		String alterado = firma().replace("<IMPORTE>100</IMPORTE>", "<IMPORTE>900</IMPORTE>");
		String[] r = verifica(alterado);
		assertEquals("_FIRMA_INCORRECTA", r[0]);
		assertTrue(r[1], r[1].contains("reference 0"));
	}

	/** A document with letters outside ASCII is signed as it was given, and its signature checks. */
	@Test
	public void firmaYVerificaLetrasNoAscii() throws Exception {
		// The non-ASCII letters must appear unchanged in the signed text, and the signature must
		// still verify.
		String firmado = firma(XML.replace("100", "Bego\u00f1a Ib\u00e1\u00f1ez"));
		assertTrue(firmado, firmado.contains("Bego\u00f1a Ib\u00e1\u00f1ez") && firmado.contains("<dsig:X509Certificate>"));
		assertEquals("_FIRMA_VALIDA", verifica(firmado)[0]);
	}

	@Test
	public void claveDeCertificadoErronea() throws Exception {
		try {
			// Any password other than the one of firma.p12 must make firmaXML throw
			// BbvaARQException, even when there are no nodes to sign.
			firmante("otra").firmaXML(XML, "/MSG", 2, new Vector());
			fail("a wrong PKCS#12 password must fail");
		} catch (BbvaARQException e) {
			// expected
		}
	}
}
