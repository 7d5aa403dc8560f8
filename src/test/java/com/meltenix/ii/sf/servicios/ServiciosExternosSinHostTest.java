/*
 * Starts the test application once, then calls each service that talks to another system, each
 * taken from the root context, with none of their hosts reachable. It checks what each reports.
 * The mail service returns 0, while the SMPP and PDF services throw BbvaARQException, whose code
 * codigo extracts. The AOS client, the queue message and the signing log each fail with their own
 * message or exception.
 */
package com.meltenix.ii.sf.servicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.meltenix.ii.sf.aos.AOSClient;
import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.comunicaciones.nocbtf.Message;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;

import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The services of services.xml that talk to other systems, with none of their hosts listening. */
public class ServiciosExternosSinHostTest {

	@BeforeClass
	public static void arranca() throws Exception {
		AplicacionWebPruebas.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		AplicacionWebPruebas.para();
	}

	/**
	 * Runs the call and returns the code of a BbvaARQException. Any other exception propagates
	 * out, and a call that does not throw ends in an AssertionError.
	 */
	static String codigo(Callable<?> llamada) throws Exception {
		try {
			llamada.call();
		} catch (BbvaARQException e) {
			return e.getCodeError();
		}
		throw new AssertionError("sin error");
	}

	@Test
	public void cadaServicioDaSuErrorSinSuHost() throws Exception {
		Context raiz = Context.getRoot();
		ServicioCorreoCBTF correo = (ServicioCorreoCBTF) raiz.getService("ServicioCorreo");
		Properties mensaje = new Properties();
		mensaje.put("a", "cliente@banco.example");
		mensaje.put("asunto", "x");
		mensaje.put("texto", "x");
		// With no mail host, sending still returns 0 according to this assertion, unlike the
		// services below.
		assertEquals(0, correo.enviarCorreo(correo.inicializar(mensaje)));

		// SMPP reports ARQ0400000, while both PDF services report ARQ0200505.
		assertEquals("ARQ0400000", codigo(() -> ((ServicioSMPPTransmiter) raiz.getService("ServicioSMPP")).sendMsg("x", "600111222")));
		assertEquals("ARQ0200505", codigo(() -> ((ServicioPDFFOP) raiz.getService("ServicioPDFFOP")).generaPDFFOP("<a/>", "<b/>")));
		assertEquals("ARQ0200505", codigo(() -> ((ServicioPDFAOS) raiz.getService("ServicioPDFAOS")).generaPDFAOS("x", "u01")));
		// Configuration is loaded from a file name that does not exist; generatePDF must then fail
		// with the "001" MQ connection prefix.
		AOSClient.cargarConfiguracion("no-hay-fichero.properties");
		try {
			AOSClient.getUniqueInstance().generatePDF("u01&x".getBytes());
			throw new AssertionError("sin error");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("001 - Problemas de la conexión con MQ - "));
		}

		try {
			// Building the message alone already fails, with the error naming queue manager QM1.
			new Message("NOCBTF", "CONSULTA 0182");
			throw new AssertionError("sin error");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Error al intentar crear el Gestor de colas: 'QM1'"));
		}

		// Data comes from the externalizer definition; firmar, run inside the application, must
		// throw a RuntimeException.
		KeyedCollection datos = (KeyedCollection) DataElement.getExternalizer().readObject("SegLogData");
		datos.setValueAt("datos", "transferencia");
		try {
			AplicacionWebPruebas.conLaAplicacion(() -> ((ServicioSegLog) raiz.getService("ServicioSegLog")).firmar(datos,
					(FormatElement) FormatElement.readObject("SegLogFmt"), null));
			throw new AssertionError("sin error");
		} catch (RuntimeException e) {
			// Null is mapped to "" so that both no value and an empty value pass: no signature is
			// stored in the field.
			assertEquals("", datos.getValueAt("firma") == null ? "" : datos.getValueAt("firma"));
		}
	}
}
