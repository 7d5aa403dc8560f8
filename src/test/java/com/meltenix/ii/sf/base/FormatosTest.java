/*
 * Unit tests of the project's formats and decorators, run against the test start file
 * dse/formatos/dse.xml. Before each test, arranca resets the settings and builds a Movimiento
 * record with fixed values and two lines. The tests format it, unformat it into a fresh record and
 * compare the values. They also check name=value reading into a context, a date that can't be
 * read, a serialized long text field and an over-long office code.
 */
package com.meltenix.ii.sf.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;

import java.io.File;
import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;

/** The project's formats and decorators read from dse/formatos/formats.xml (start file dse/formatos/dse.xml). */
public class FormatosTest {

	/**
	 * Rebuilt before each test, so changes made by one test, such as the office at 411, do not
	 * reach the others.
	 */
	private KeyedCollection movimiento;

	@Before
	public void arranca() throws Exception {
		Settings.reset(new File(FormatosTest.class.getResource("/dse/formatos/dse.xml").toURI()).getPath());
		movimiento = (KeyedCollection) DataElement.readObject("Movimiento");
		movimiento.setValueAt("fecha", new SimpleDateFormat("dd/MM/yyyy").parse("15/03/2024"));
		movimiento.setValueAt("oficina", "0182");
		movimiento.setValueAt("importe", Double.valueOf(-1234.5));
		movimiento.setValueAt("concepto", "Nomina");
		movimiento.setValueAt("canal", "tpv");
		IndexedCollection lineas = (IndexedCollection) movimiento.getElementAt("lineas");
		String[] textos = { "uno", "dos" };
		for (int i = 0; i < textos.length; i++) {
			// Each line is a clone of the collection's template element, so it has the line's
			// defined fields.
			KeyedCollection linea = (KeyedCollection) lineas.getDataElement().clone();
			linea.setValueAt("texto", textos[i]);
			lineas.addElement(linea);
		}
	}

	@Test
	public void elRegistroSeFormateaYSeDesformatea() throws Exception {
		FormatElement fmt = (FormatElement) FormatElement.readObject("MovimientoFmt");

		String texto = fmt.format(movimiento);
		// fixed-length date and office, signed overpunched amount, delimited text, two rows; canal is not written
		assertEquals("20240315" + "0182" + "12345};" + "Nomina;" + "uno|dos|", texto);

		KeyedCollection leido = (KeyedCollection) DataElement.readObject("Movimiento");
		fmt.unformat(texto, leido);
		assertEquals(movimiento.getValueAt("fecha"), leido.getValueAt("fecha"));
		assertEquals("0182", leido.getValueAt("oficina"));
		assertEquals(-1234.5, ((Number) leido.getValueAt("importe")).doubleValue(), 0);
		assertEquals("Nomina", leido.getValueAt("concepto"));
		assertEquals("dos", leido.getValueAt("lineas.1.texto"));
		assertEquals(2, ((IndexedCollection) leido.getElementAt("lineas")).size());
		// canal is not in the text, so the freshly read record keeps its defined value "web" and
		// not the "tpv" set before formatting.
		assertEquals("web", leido.getValueAt("canal"));
	}

	@Test
	public void psmcLeeNombreIgualValorEnElContexto() throws Exception {
		FormatElement fmt = (FormatElement) FormatElement.readObject("PeticionPsmcFmt");
		Context ctx = new Context();
		ctx.setKeyedCollection((KeyedCollection) DataElement.readObject("PeticionPsmc"));

		// The names in the text are upper case and the context fields lower case, yet each value
		// lands in its field; format writes only the values, separated by "|".
		fmt.unformat("USUARIO=ana|CANAL=movil", ctx);
		assertEquals("ana", ctx.getValueAt("usuario"));
		assertEquals("movil", ctx.getValueAt("canal"));
		assertEquals("ana|movil", fmt.format(ctx));
	}

	@Test
	public void psmcNoDaPorLeidaUnaFechaQueNoSeDesformatea() throws Exception {
		Context ctx = new Context();
		ctx.setKeyedCollection(movimiento);
		try {
			((FormatElement) FormatElement.readObject("MovimientoPsmcFmt")).unformat("CONCEPTO=Recibo|FECHA=marzo", ctx);
			fail("leida la fecha \"marzo\" con el patron yyyyMMdd");
		} catch (DSEInvalidArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("marzo") >= 0);
		}
	}

	/** A long text field leaves the stream open: the fields after it are written and read back too. */
	@Test
	public void unCampoLargoNoCierraElStreamDeLosCamposSiguientes() throws Exception {
		KeyedCollection registro = new KeyedCollection();
		LongDataField texto = new LongDataField();
		texto.setName("texto");
		texto.setValue("Nomina");
		registro.addElement(texto);
		DataField oficina = new DataField();
		oficina.setName("oficina");
		oficina.setValue("0182");
		registro.addElement(oficina);

		KeyedCollection leido = new KeyedCollection();
		// The record is written to a serialized form and read back into an empty collection. The
		// field after the LongDataField must survive this round trip too.
		ObjetoSerializable.readObjectSerializable(leido, ObjetoSerializable.writeObjectSerializable(registro));
		assertEquals("Nomina", leido.getValueAt("texto"));
		assertEquals("0182", leido.getValueAt("oficina"));
	}

	@Test
	public void unaOficinaDemasiadoLargaNoSeFormatea() throws Exception {
		// Six characters against a maximum length of 4 must fail when formatting, not be cut
		// short.
		movimiento.setValueAt("oficina", "018299");
		try {
			((FormatElement) FormatElement.readObject("MovimientoFmt")).format(movimiento);
			fail("formateada una oficina de 6 caracteres con maxLength 4");
		} catch (DSEInvalidArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("MaximunLength (4)") > 0);
		}
	}
}
