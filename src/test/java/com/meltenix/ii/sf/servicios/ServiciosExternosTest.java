/*
 * Checks the services that talk to other systems, fetched from the root context, against local
 * servers on loopback ports. arranca starts the mail server, the SMSC and the message broker, then
 * the web application with its queue names, and only then the PDF server and the mainframe host on
 * queue manager QM1. para stops them in nearly the reverse order. Most tests call one service once
 * and then read what the server received or returned. The mail tests share one GreenMail, so they
 * either count messages relative to the current total or purge the mailboxes.
 */
package com.meltenix.ii.sf.servicios;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.meltenix.ii.sf.aos.AOSClient;
import com.meltenix.ii.sf.aos.AOSService;
import com.meltenix.ii.sf.docweb.DocWebOutput;
import com.meltenix.ii.sf.docweb.OnlineMailpostService;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Tag;
import com.ibm.dse.base.TagAttribute;
import com.meltenix.ii.sf.comunicaciones.nocbtf.Message;
import com.meltenix.ii.sf.servicios.latam.ServicioCorreo;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;
import java.security.Signature;
import java.util.Base64;
import java.util.Properties;
import java.util.Vector;

import org.apache.activemq.broker.BrokerService;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.smpp.smsc.ServidorSMSC;

import mainframe.HostMainframe;
import seglog.FirmanteSegLog;
import servidorpdf.ServidorPDF;

/**
 * The services of services.xml that talk to other systems, as the start of the web application creates them in the
 * root context, against their hosts on the loopback ports of the definitions: GreenMail (SMTP 3025), the SMSC
 * stand-in (2775), the MQ stand-in QM1 (1414) with the PDF server stand-in, ActiveMQ (61616) with the SegLog signer,
 * and the mainframe stand-in, which answers the NoCBTF group of MQPoolServlet's configuration (WEB-INF/ServiceNoCBTF.xml).
 */
public class ServiciosExternosTest {

	private static GreenMail correo;
	private static ServidorSMSC smsc;
	private static ServidorPDF servidorPDF;
	private static BrokerService broker;
	private static FirmanteSegLog firmante;
	private static HostMainframe host;

	@BeforeClass
	public static void arranca() throws Exception {
		// SMTP on 3025 is the port every mail test expects to reach. Port 3026 is left without a
		// server so tests can force a failed send.
		correo = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"));
		correo.start();
		smsc = new ServidorSMSC("127.0.0.1", 2775);
		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://127.0.0.1:61616");
		broker.start();
		firmante = new FirmanteSegLog("tcp://127.0.0.1:61616", "SEGLOG.PETICION");
		// The application is started after the broker and the SegLog signer and before the PDF
		// server and host, which then serve the queues named here.
		AplicacionWebPruebas.arranca("PDF.FOP.PETICION", "PDF.FOP.RESPUESTA", "AOS.PETICION", "AOS.RESPUESTA", "NOCBTF.PETICION",
				"NOCBTF.RESPUESTA");
		servidorPDF = new ServidorPDF("127.0.0.1", 1414, "QM1");
		servidorPDF.atiende("PDF.FOP.PETICION", "PDF.FOP.RESPUESTA");
		servidorPDF.atiende("AOS.PETICION", "AOS.RESPUESTA");
		// The host is given a single NOCBTF.PETICION entry, whose reply is checked by the last
		// test.
		host = new HostMainframe("127.0.0.1", 1414, "QM1", new String[] { "NOCBTF.PETICION:0:00" });
		host.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		servidorPDF.para();
		host.para();
		AplicacionWebPruebas.para();
		firmante.para();
		broker.stop();
		broker.waitUntilStopped();
		smsc.para();
		correo.stop();
	}

	/**
	 * Builds a named DataField. It is used for mail data, attachment paths and the DocWeb records.
	 */
	static DataField campo(String nombre, Object valor) {
		DataField f = new DataField();
		f.setName(nombre);
		f.setValue(valor);
		return f;
	}

	static String texto(byte[] pdf) throws Exception {
		try (PDDocument doc = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(doc);
		}
	}

	@Test
	public void elCorreoLlegaAlServidorSMTPConSuAsuntoYSusAdjuntos() throws Exception {
		File adjunto = File.createTempFile("extracto", ".txt");
		adjunto.deleteOnExit();
		Files.write(adjunto.toPath(), "saldo 100".getBytes());
		KeyedCollection datos = new KeyedCollection();
		datos.addElement(campo("de", "abad@localhost"));
		datos.addElement(campo("a", "cliente@banco.example"));
		datos.addElement(campo("asunto", "Extracto de diciembre"));
		datos.addElement(campo("texto", "Adjuntamos su extracto."));
		IndexedCollection ficheros = new IndexedCollection();
		ficheros.addElement(campo("fichero", adjunto.getPath()));
		// The attachments go into the mail data as an IndexedCollection named LISTA-FICHEROS,
		// whose fields hold file paths.
		ficheros.setName("LISTA-FICHEROS");
		datos.addElement(ficheros);
		ServicioCorreoCBTF servicio = (ServicioCorreoCBTF) Context.getRoot().getService("ServicioCorreo");

		// inicializar builds the message from the keyed data, and enviarCorreo must return a
		// positive value when the mail is sent.
		assertTrue(servicio.enviarCorreo(servicio.inicializar(datos)) > 0);

		assertEquals(1, correo.getReceivedMessages().length);
		assertEquals("Extracto de diciembre", correo.getReceivedMessages()[0].getSubject());
		String mensaje = GreenMailUtil.getWholeMessage(correo.getReceivedMessages()[0]);
		assertTrue(mensaje, mensaje.contains("Adjuntamos su extracto."));
		// The attachment is checked both by its file name in the MIME headers and by its content.
		assertTrue(mensaje, mensaje.contains("filename=" + adjunto.getName()) && mensaje.contains("saldo 100"));
	}

	/** A second mail service with another SMTP port keeps its own session: neither takes the other's server. */
	@Test
	public void cadaServicioDeCorreoEnviaASuServidor() throws Exception {
		Tag t = new Tag("servicioCorreo");
		t.addAttribute(new TagAttribute("tipoServidor", "mail.smtp.host"));
		t.addAttribute(new TagAttribute("nombreServidor", "127.0.0.1"));
		t.addAttribute(new TagAttribute("puertoServidorSMTP", "3026"));
		ServicioCorreoCBTF otro = new ServicioCorreoCBTF();
		otro.initializeFrom(t);
		ServicioCorreoCBTF servicio = (ServicioCorreoCBTF) Context.getRoot().getService("ServicioCorreo");
		Properties mensaje = new Properties();
		mensaje.put("a", "cliente@banco.example");
		mensaje.put("asunto", "Aviso");
		mensaje.put("texto", "x");
		int recibidos = correo.getReceivedMessages().length;

		// The second service points to port 3026, where nothing listens, so it returns 0. The
		// configured service still reaches 3025, and exactly one new message arrives there.
		assertEquals(0, otro.enviarCorreo(otro.inicializar(mensaje)));
		assertTrue(servicio.enviarCorreo(servicio.inicializar(mensaje)) > 0);

		assertEquals(recibidos + 1, correo.getReceivedMessages().length);
		correo.purgeEmailFromAllMailboxes();
	}

	static Properties mensaje(String... pares) {
		Properties p = new Properties();
		// Arguments are read as key and value pairs, so an odd number of arguments throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pares.length; i += 2)
			p.put(pares[i], pares[i + 1]);
		return p;
	}

	/** One latam ServicioCorreo reused: the second mail, without CC or CCO, goes to its own recipient only. */
	@Test
	public void elCorreoSinCopiaNoVaALaCopiaDelAnterior() throws Exception {
		ServicioCorreo servicio = new ServicioCorreo();
		int recibidos = correo.getReceivedMessages().length;

		servicio.enviarCorreo(servicio.inicializar(mensaje("a", "ana@banco.example", "cc", "copia@banco.example", "cco",
				"oculta@banco.example", "asunto", "Primero", "texto", "x"), "mail.smtp.host", "127.0.0.1", 3025));
		servicio.enviarCorreo(servicio.inicializar(mensaje("a", "luis@banco.example", "asunto", "Segundo", "texto", "y"),
				"mail.smtp.host", "127.0.0.1", 3025));

		// Four messages are expected: the first mail reaches its to, cc and bcc recipients
		// (three), and the second reaches only its own recipient. A copy to the earlier cc would
		// make the count five.
		assertEquals(recibidos + 4, correo.getReceivedMessages().length);
		correo.purgeEmailFromAllMailboxes();
	}

	/** A reused latam ServicioCorreo: the second mail, given no files, carries none of the first's. */
	@Test
	public void elCorreoSinAdjuntosNoLlevaLosDelAnterior() throws Exception {
		File adjunto = File.createTempFile("recibo", ".txt");
		adjunto.deleteOnExit();
		Vector ficheros = new Vector();
		ficheros.add(adjunto.getPath());
		ServicioCorreo servicio = new ServicioCorreo();
		correo.purgeEmailFromAllMailboxes();

		servicio.enviarCorreo(servicio.inicializar(mensaje("a", "ana@banco.example", "asunto", "Primero", "texto", "x"),
				"mail.smtp.host", "127.0.0.1", 3025, ficheros, false));
		// Purging between the two sends leaves only the second mail, so index 0 below is that
		// mail.
		correo.purgeEmailFromAllMailboxes();
		servicio.enviarCorreo(servicio.inicializar(mensaje("a", "luis@banco.example", "asunto", "Segundo", "texto", "y"),
				"mail.smtp.host", "127.0.0.1", 3025, new Vector(), false));

		String segundo = GreenMailUtil.getWholeMessage(correo.getReceivedMessages()[0]);
		assertFalse(segundo, segundo.contains(adjunto.getName()));
		correo.purgeEmailFromAllMailboxes();
	}

	/** A reused latam ServicioCorreo whose second mail cannot be sent (no server on 3026) returns 0 for it. */
	@Test
	public void elCorreoNoEnviadoDevuelveCeroAunqueElAnteriorSeEnviara() throws Exception {
		ServicioCorreo servicio = new ServicioCorreo();
		Properties m = mensaje("a", "ana@banco.example", "asunto", "Aviso", "texto", "x");

		assertTrue(servicio.enviarCorreo(servicio.inicializar(m, "mail.smtp.host", "127.0.0.1", 3025)) > 0);
		// Port 3026 has no server, so this send returns 0 even though the same instance sent
		// successfully just before.
		assertEquals(0, servicio.enviarCorreo(servicio.inicializar(m, "mail.smtp.host", "127.0.0.1", 3026)));
		correo.purgeEmailFromAllMailboxes();
	}

	@Test
	public void elSMSLlegaAlSMSCYDevuelveSuIdentificadorEnDecimal() throws Exception {
		ServicioSMPPTransmiter servicio = (ServicioSMPPTransmiter) Context.getRoot().getService("ServicioSMPP");

		String id = servicio.sendMsg("Su clave es 1234", "600111222");

		// The SMSC records each message it receives, and this test expects exactly one.
		assertEquals(1, smsc.getRecibidos().size());
		assertEquals("Su clave es 1234", smsc.getRecibidos().get(0).getShortMessage());
		assertEquals("600111222", smsc.getRecibidos().get(0).getDestAddr().getAddress());
		// The source address comes from the service's configuration, and the returned id must be
		// the decimal string 1.
		assertEquals("2287", smsc.getRecibidos().get(0).getSourceAddr().getAddress());
		assertEquals("1", id);
	}

	@Test
	public void elServidorFOPDevuelveElPDFDelXMLTransformadoPorElXSL() throws Exception {
		ServicioPDFFOP servicio = (ServicioPDFFOP) Context.getRoot().getService("ServicioPDFFOP");
		// The stylesheet outputs plain text, so the text extracted from the PDF must equal the
		// transformed string exactly.
		String xsl = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"text\"/>"
				+ "<xsl:template match=\"/recibo\">Recibo de <xsl:value-of select=\"titular\"/>: <xsl:value-of select=\"importe\"/> EUR</xsl:template>"
				+ "</xsl:stylesheet>";

		byte[] pdf = servicio.generaPDFFOP("<recibo><titular>Ana Ruiz</titular><importe>12,50</importe></recibo>", xsl);

		assertEquals("Recibo de Ana Ruiz: 12,50 EUR", texto(pdf).trim());
	}

	@Test
	public void elServidorAOSDevuelveElPDFDeLosDatosAlServicioYAlClienteYSuErrorAlCliente() throws Exception {
		ServicioPDFAOS servicio = (ServicioPDFAOS) Context.getRoot().getService("ServicioPDFAOS");

		// The service form takes the text and a user separately, and the PDF must carry the text
		// unchanged.
		assertEquals("Contrato 0042\nFirmado", texto(servicio.generaPDFAOS("Contrato 0042\nFirmado", "u01")).trim());

		// Configuration is loaded from a file that does not exist, and the client must still
		// generate PDFs after that.
		AOSClient.cargarConfiguracion("no-hay-fichero.properties");
		// The raw request carries the user and the text separated by '&'. A request with no user
		// fails with a message that starts with 005.
		assertEquals("Poliza 7", texto(AOSClient.getUniqueInstance().generatePDF("u02&Poliza 7".getBytes())).trim());
		try {
			AOSClient.getUniqueInstance().generatePDF("sin usuario".getBytes());
			throw new AssertionError("sin error");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("005 - Error en el WT de AOS - "));
		}
	}

	@Test
	public void elServicioAOSReescribeElPredat() throws Exception {
		AOSService servicio = (AOSService) Context.getRoot().getService("ServicioAOS");

		// Trace of the expected output: the @CARTA,x JF=P1@ header becomes a ^job line with
		// CARTA.mdf and P1, and each input line is followed by a ^field line. Inside "la
		// page\tdos", the p of page turns into ^ and the tab into a space.
		String predat = servicio.parsePredat("@CARTA,x JF=P1@\nla page\tdos\n");

		assertEquals("^job CARTA.mdf P1\n^field\nla ^age dos\n^field\n", predat);
	}

	@Test
	public void elDocumentoDocWebSeEscribeEnLaCarpetaDeSalida() throws Exception {
		OnlineMailpostService servicio = (OnlineMailpostService) Context.getRoot().getService("ServicioDocWeb");
		// The page is 210 by 297 in MM units. The page, text and logo tables are added as lists
		// named ListaTB-*.
		KeyedCollection documento = registro("QNU-XPAPEL", 210, "QNU-YPAPEL", 297, "COD-UNIPAPEL", "MM", "IND-ENTFICH", 0, "DAT-CONTROL", "");
		documento.addElement(lista("ListaTB-SECUENCIA", registro("NUM-PAGINA", 1, "XSN-LOGFICH2", 0, "NOM-FICHLOGO", "logos", "CLAVE-LOGO", "L1", "DES-OVERLAY", null,
				"DES-PAGEFORM", null, "IND-LITFICH", 0, "IND-CAN3FICH", 1, "DAT-CANAL3", "C3", "NOM-LITFICH", "canal1", "CLV-LITFICH", "K1")));
		documento.addElement(lista("ListaTB-VERIF", registro("XSN-ENTFICH", 1, "DES-DATVERIF", "Certificado de saldo", "QNU-ROTAC", 0,
				"QNU-RED", 0, "QNU-BLUE", 0, "QNU-GREEN", 0, "COD-FUENTE", "Helvetica,12", "COD-UNIDATO", "MM", "QNU-XDATO", 20, "QNU-YDATO", 30)));
		documento.addElement(lista("ListaTB-LOGOTIPOS", registro("XSN-LOGFICH", 1, "DES-NOMLOGO", "logo.png", "XTI-TIPOIMAG", "PNG",
				"COD-UNILOGO", "MM", "QNU-XLOGO", 20, "QNU-YLOGO", 10, "QNU-ESCALA", 1, "QNU-ROTLOGO", 0)));
		File salida = new File("target/certificado.pdf");
		// The old output is deleted so the file read afterwards is the one this call writes under
		// target.
		salida.delete();

		DocWebOutput resultado = servicio.execute(documento, true, "certificado.pdf");

		// 4: warnings (page format and logo kept in DocWeb's own files, which the PDF generator stand-in does not render)
		assertEquals(4, resultado.getReturnCode());
		try (PDDocument doc = PDDocument.load(salida)) {
			assertEquals("Certificado de saldo", new PDFTextStripper().getText(doc).trim());
			// The first page must carry exactly one XObject resource, and its only text must be
			// the verification field.
			assertEquals(1, doc.getPage(0).getResources().getXObjectNames().spliterator().getExactSizeIfKnown());
		}
	}

	/** A kColl of the fields named and valued in pairs (int values as Integer). */
	static KeyedCollection registro(Object... pares) {
		KeyedCollection k = new KeyedCollection();
		// Pairs are read as name then value. Names must be Strings, and values may be null, as the
		// DocWeb records show.
		for (int i = 0; i < pares.length; i += 2)
			k.addElement(campo((String) pares[i], pares[i + 1]));
		return k;
	}

	static IndexedCollection lista(String nombre, KeyedCollection... elementos) {
		IndexedCollection i = new IndexedCollection();
		i.setName(nombre);
		for (KeyedCollection e : elementos)
			i.addElement(e);
		return i;
	}

	@Test
	public void elSegLogDevuelveLosDatosConSuFirma() throws Exception {
		ServicioSegLog servicio = (ServicioSegLog) Context.getRoot().getService("ServicioSegLog");
		KeyedCollection datos = (KeyedCollection) DataElement.getExternalizer().readObject("SegLogData");
		datos.setValueAt("datos", "transferencia 500 a ES01");

		// firmar runs through AplicacionWebPruebas.conLaAplicacion with the SegLogFmt format.
		AplicacionWebPruebas.conLaAplicacion(() -> servicio.firmar(datos, (FormatElement) FormatElement.readObject("SegLogFmt"), null));

		Signature s = Signature.getInstance("SHA256withRSA");
		s.initVerify(firmante.getClavePublica());
		// The signed bytes are the data field followed by '|' in UTF-8, verified as SHA256withRSA
		// with the signer's public key. The signature comes back Base64-encoded in the firma
		// field, and the data field must be left unchanged.
		s.update("transferencia 500 a ES01|".getBytes("UTF-8"));
		assertEquals("transferencia 500 a ES01", datos.getValueAt("datos"));
		assertTrue(s.verify(Base64.getDecoder().decode((String) datos.getValueAt("firma"))));
	}

	@Test
	public void laPeticionNoCBTFDelGrupoDeMQPoolServletLaContestaElHost() throws Exception {
		// The reply returned by the host is expected to be the request text prefixed with 00.
		assertEquals("00CONSULTA 0182", new Message("NOCBTF", "CONSULTA 0182").getResponse());
	}
}
