/*
 * Starts the embedded web application once for the class, then fetches each local service by its
 * id from the root context and checks it end to end. Hashes are compared with the JDK digest, the
 * triple-DES service is round-tripped, keys are rebuilt from a properties file, user numbering is
 * checked, signed XML is verified, bar codes are decoded again with ZXing, the session cache is
 * exercised, and the statistics file is written. Every lookup goes through servicio, which depends
 * on the application that arranca has started.
 */
package com.meltenix.ii.sf.servicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.ServicioEstadisticas;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Properties;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The local services of services.xml, taken from the root context of the started web application. */
public class ServiciosLocalesTest {

	@BeforeClass
	public static void arranca() throws Exception {
		AplicacionWebPruebas.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		AplicacionWebPruebas.para();
	}

	private static Object servicio(String id) throws Exception {
		// Looks the service up by its id in the root context and returns it untyped. Each test
		// casts it to the class it expects.
		return Context.getRoot().getService(id);
	}

	@Test
	public void sha1() throws Exception {
		// The expected value is the JDK SHA-1 of the same text, using the platform default
		// charset. Both sides are rendered as lowercase hex, so the strings match only if the
		// digest bytes match.
		byte[] h = ((ServicioSHA1) servicio("ServicioSHA1")).calculaSHA1("transferencia 100");
		assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest("transferencia 100".getBytes())),
				HexFormat.of().formatHex(h));
	}

	/** The OTMA operation numbers: 9 digits, none repeated by calls in the same millisecond. */
	@Test
	public void generadorDeIdsNoRepiteIdentificador() throws Exception {
		ServicioGeneracionIds g = (ServicioGeneracionIds) servicio("GeneradorIdTxOTMA");
		Set<String> ids = new HashSet<String>();
		// Makes 1000 calls with the same argument. A set of size 1000 shows that none of them
		// repeated, even though many calls fall in the same millisecond.
		for (int i = 0; i < 1000; i++)
			ids.add(g.getIdAsString(1L));
		assertEquals(1000, ids.size());
		assertTrue(g.getIdAsString(1L).matches("\\d{9}"));
	}

	@Test
	public void tripleDesDinamicoCifraConLaClaveYElVectorDados() throws Exception {
		ServicioTripleDESDinamico t = (ServicioTripleDESDinamico) servicio("ServicioTripleDESDinamico");
		String clave = "clave-de-24-caracteres!!";
		byte[] cifrado = t.cifrar("importe=250,00", clave, "vector-8");
		assertEquals("importe=250,00", new String(t.descifrar(cifrado, clave, "vector-8")));
		// ISO-8859-1 maps every byte to a character, so any garbage from the wrong vector still
		// becomes a string. Decrypting with a different vector must not give back the plaintext.
		assertFalse(new String(t.descifrar(cifrado, clave, "vector-9"), "ISO-8859-1").equals("importe=250,00"));
		try {
			t.cifrar("importe", "corta", "vector-8");
			fail("a key that is not 24 characters long");
		} catch (BbvaARQException e) {
			// expected
		}
	}

	@Test
	public void clavesEsLaParteDelFicheroXorLaMascara() throws Exception {
		ServicioClaves c = (ServicioClaves) servicio("ServicioClaves");
		Properties partes = new Properties();
		partes.load(getClass().getResourceAsStream("/clavesParciales.properties"));
		byte[] parte = HexFormat.of().parseHex(partes.getProperty("ATAE_M1"));
		// Undoes the mask the service is expected to apply: even indexes are XORed with 0x0a and
		// odd ones with 0x09. For example, 0x00 at index 0 becomes 0x0a, and 0x00 at index 1
		// becomes 0x09. The result is compared as lowercase hex with the key returned for "M1",
		// which is read from property ATAE_M1.
		for (int i = 0; i < parte.length; i++)
			parte[i] ^= i % 2 == 0 ? 0x0a : 0x09;
		assertEquals(HexFormat.of().formatHex(parte), c.getKey("M1"));
		try {
			// The properties hold no part for M2, so the lookup must fail with the exception
			// rather than return something.
			c.getKey("M2");
			fail("no key M2");
		} catch (BbvaARQException e) {
			// expected
		}
	}

	@Test
	public void usuariosMemoNumeradosConSuPasswordCifrada() throws Exception {
		ServicioUsrMEMO m = (ServicioUsrMEMO) servicio("ServicioUsrMEMO");
		Properties u1 = m.createUser();
		Properties u2 = m.createUser();
		assertTrue(u1.getProperty(ServicioUsrMEMO.MEMOUSR), u1.getProperty(ServicioUsrMEMO.MEMOUSR).matches("PW\\d{6}"));
		// Consecutive users get consecutive numbers after the "PW" prefix. For example, PW000041
		// is followed by PW000042.
		assertEquals(Integer.parseInt(u1.getProperty(ServicioUsrMEMO.MEMOUSR).substring(2)) + 1,
				Integer.parseInt(u2.getProperty(ServicioUsrMEMO.MEMOUSR).substring(2)));
		// the password is the Base64 of an MD5 digest
		assertEquals(24, m.decipherPwd(u1.getProperty(ServicioUsrMEMO.MEMOPWD_CIFRADA)).length());
		try {
			m.decipherPwd("00112233");
			fail("not a ciphered password");
		} catch (BbvaARQException e) {
			// expected
		}
	}

	@Test
	public void notarioFirmaYComprueba() throws Exception {
		String xml = "<MSG><CABECERA_MENSAJE><ID>7</ID></CABECERA_MENSAJE><CONTENIDO><IMPORTE>100</IMPORTE></CONTENIDO></MSG>";
		StringWriter sw = new StringWriter();
		// firmaXML returns a DOM. The identity transformer serializes it to text, because the
		// checker takes a string.
		TransformerFactory.newInstance().newTransformer().transform(
				new DOMSource(((ServicioNotarioXMLSign) servicio("ServicioNotarioXMLSign")).firmaXML(xml)), new StreamResult(sw));
		ServicioNotarioXMLCheckS c = (ServicioNotarioXMLCheckS) servicio("ServicioNotarioXMLCheckS");
		assertTrue(c.checkSignInXML(sw.toString(), null));
		// Changing only the amount, from 100 to 900, must make the signature check fail, so the
		// signed content covers CONTENIDO.
		assertFalse(c.checkSignInXML(sw.toString().replace("<IMPORTE>100<", "<IMPORTE>900<"), null));
	}

	/** A signed document with letters outside ASCII is checked as it was signed. */
	@Test
	public void notarioCompruebaUnDocumentoConLetrasNoAscii() throws Exception {
		String xml = "<MSG><CABECERA_MENSAJE><ID>8</ID></CABECERA_MENSAJE><CONTENIDO><TITULAR>Begoña Ibáñez</TITULAR></CONTENIDO></MSG>";
		StringWriter sw = new StringWriter();
		// The serialization goes to a StringWriter, so it stays as characters and ñ and á are not
		// turned into bytes before checking.
		TransformerFactory.newInstance().newTransformer().transform(
				new DOMSource(((ServicioNotarioXMLSign) servicio("ServicioNotarioXMLSign")).firmaXML(xml)), new StreamResult(sw));
		assertTrue(((ServicioNotarioXMLCheckS) servicio("ServicioNotarioXMLCheckS")).checkSignInXML(sw.toString(), null));
	}

	@Test
	public void codigoDeBarrasSeLeeDeVuelta() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		((ServicioBarCode) servicio("ServicioBarCode")).createBC(os, "REF-2024-0042", 300, 80, 0);
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(os.toByteArray()));
		// Takes packed RGB ints for the whole image, row by row with a scan width equal to the
		// image width. This is the layout RGBLuminanceSource expects.
		int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		// HybridBinarizer turns luminance into black and white. The Code128 reader must then
		// recover exactly the text that was encoded.
		assertEquals("REF-2024-0042", new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText());
	}

	@Test
	public void intercambioDeDatosPorLaCookieNabad() throws Exception {
		ServicioIntercambioDatos s = (ServicioIntercambioDatos) servicio("ServicioIntercambioDatos");
		Context sesion = sesionNabad();
		KeyedCollection cuenta = new KeyedCollection();
		cuenta.setName("cuenta");
		DataField iban = new DataField();
		iban.setName("iban");
		iban.setValue("ES9121000418450200051332");
		cuenta.addElement(iban);

		s.putCache("cuenta", cuenta, sesion);

		assertEquals("ES9121000418450200051332", s.getCache("cuenta", sesion).getValueAt("iban"));
		// A key never stored gives null, not an exception.
		assertNull(s.getCache("otra", sesion));
		try {
			s.putCache("cuenta", cuenta, new Context("SesionContext"));
			fail("no NABAD cookie");
		} catch (BbvaARQException e) {
			// expected
		}
	}

	/**
	 * Builds a session context holding only the cookie field, with a fixed value. It is shared by
	 * both cache tests.
	 */
	private static Context sesionNabad() throws Exception {
		Context sesion = new Context("SesionContext");
		DataField c = new DataField();
		c.setName("COOKIE_SESION_NABAD");
		c.setValue("c0ffee");
		sesion.addElement(c);
		return sesion;
	}

	/** A list read back from the cache keeps its order (twelve elements, so index keys 10 and 11 are among them). */
	@Test
	public void intercambioDeDatosDevuelveLaListaEnSuOrden() throws Exception {
		ServicioIntercambioDatos s = (ServicioIntercambioDatos) servicio("ServicioIntercambioDatos");
		Context sesion = sesionNabad();
		KeyedCollection movimientos = new KeyedCollection();
		movimientos.setName("movimientos");
		IndexedCollection importes = new IndexedCollection();
		importes.setName("importes");
		for (int i = 0; i < 12; i++) {
			DataField d = new DataField();
			d.setValue("importe" + i);
			importes.addElement(d);
		}
		movimientos.addElement(importes);

		s.putCache("movimientos", movimientos, sesion);

		IndexedCollection leidos = (IndexedCollection) s.getCache("movimientos", sesion).getElementAt("importes");
		assertEquals(12, leidos.size());
		for (int i = 0; i < 12; i++)
			assertEquals("importe" + i, leidos.getElementAt(i).getValue());
	}

	@Test
	public void estadisticasEscribeUnaMuestra() throws Exception {
		ServicioEstadisticas s = (ServicioEstadisticas) servicio("ServicioEstadisticas");
		File f = new File("target/Estadisticas_Pooles_" + new SimpleDateFormat("dd_MM_yyyy").format(new Date()) + ".xml");
		// Deletes today's file first so that the count of samples starts at zero. The name holds
		// today's date in dd_MM_yyyy form.
		f.delete();
		// writeEstadisticas is not public, so it is reached through reflection.
		Method escribe = ServicioEstadisticas.class.getDeclaredMethod("writeEstadisticas");
		escribe.setAccessible(true);
		escribe.invoke(s);
		// A second write must add a second sample to the same file. It must also keep the closing
		// root tag at the end.
		escribe.invoke(s);
		String xml = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
		// Splitting on the opening tag gives one more piece than there are occurrences, so 3
		// pieces means 2 samples.
		assertEquals(2, xml.split("<Muestra ").length - 1);
		assertTrue(xml, xml.trim().endsWith("</Estadisticas>"));
	}
}
