/*
 * Unit tests for the format and decorator plug-ins, loaded by their ids from the program's own
 * settings. The test-specific data and format files are added on top of those settings. arranca
 * runs once for the whole class. It sets the settings, registers Cambio as the currency converter
 * and binds an in-memory H2 database under the JNDI name that the DB lookup formats use. Because
 * the settings are static and shared by every test, divisasSinConversor restores the converter
 * class in a finally block. Each test formats or unformats a one-field DataField made by campo.
 * assertRechaza expects a DSEException whenever a text is refused.
 */
package com.meltenix.ii.sf.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.FormatElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;

import java.io.File;
import java.util.Hashtable;
import java.text.SimpleDateFormat;

import javax.naming.InitialContext;

import org.eclipse.jetty.jndi.NamingUtil;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The format and decorator plug-ins by the tag names of the program's start file (WEB-INF/dse/dse.xml), with
 * the definitions of dse/formatosbbva; the DB lookups read the framework database (sql/abad.sql) through the
 * program's data definitions.
 */
public class FormatosBbvaTest {

	/**
	 * Runs once per class, so every test shares these settings, the converter registration and the
	 * bound database.
	 */
	@BeforeClass
	public static void arranca() throws Exception {
		System.setProperty("DIR_CFG", "src/main/webapp/WEB-INF/dse");
		System.setProperty("DIR_LOGS", "target");
		Settings.reset(new File("src/main/webapp/WEB-INF/dse/dse.xml").getAbsolutePath());
		String pruebas = new File(FormatosBbvaTest.class.getResource("/dse/formatosbbva").toURI()).getPath();
		// data.xml is listed before the test's own data.xml, so the program's definitions load
		// first.
		Settings.getSettings().setValueAt("files.data", "data.xml;" + pruebas + "/data.xml");
		Settings.getSettings().setValueAt("files.formats", pruebas + "/formats.xml");
		// Registers the converter class name under the setting key that
		// BbvaCambioDivisasFormat.CLASE holds.
		DataField cambio = new DataField();
		cambio.setName(BbvaCambioDivisasFormat.CLASE);
		cambio.setValue(Cambio.class.getName());
		Settings.getSettings().addElement(cambio);

		// the framework database as WEB-INF/jetty-env.xml binds it
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// and INIT runs abad.sql each time a connection opens.
		ds.setURL("jdbc:h2:mem:abad;MODE=DB2;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:sql/abad.sql'");
		NamingUtil.bind((javax.naming.Context) new InitialContext().lookup("java:comp"), "env/jdbc/abad", ds);
	}

	/** Rates of the setting CambioDivisas: 1,10 from EUR to USD in ES. */
	public static class Cambio implements FactorConversion {
		/**
		 * Only the ES/EUR/USD triple has a rate, 1.10 written with a decimal comma; any other
		 * triple gets null.
		 */
		public String getFactorConversion(String pais, String origen, String destino) {
			return pais.equals("ES") && origen.equals("EUR") && destino.equals("USD") ? "1,10" : null;
		}
	}

	@Test
	public void fechas() throws Exception {
		DataField fecha = campo(null);
		formato("FechaSinCorregirFmt").unformat("28/02/2023", fecha);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").parse("28/02/2023"), fecha.getValue());
		assertRechaza("FechaSinCorregirFmt", "31/04/2024");
		assertRechaza("FechaSinCorregirFmt", "01/13/2024");
		// A Long such as 20240315 is taken as yyyyMMdd and written back as dd/MM/yyyy.
		assertEquals("15/03/2024", formato("FechaSinCorregirFmt").format(campo(Long.valueOf(20240315))));

		// 13452199 is written as 13:45:21; the last two digits do not appear in the output.
		assertEquals("13:45:21", formato("HoraFmt").format(campo(Long.valueOf(13452199))));

		// A yyyyMMdd string is written with the month as a three-letter upper-case abbreviation.
		assertEquals("15 MAR 2024", formato("FechaHostFmt").format(campo("20240315")));
		assertRechaza("FechaHostFmt", "marzo");
	}

	@Test
	public void fechaDe29DeFebreroEnBisiesto() throws Exception {
		DataField fecha = campo(null);
		formato("FechaSinCorregirFmt").unformat("29/02/2024", fecha);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").parse("29/02/2024"), fecha.getValue());
		// 29 February is valid in 2024 and refused in 2023, so the date parsing is not lenient.
		assertRechaza("FechaSinCorregirFmt", "29/02/2023");
	}

	@Test
	public void divisasDeMilesConSeparador() throws Exception {
		DataField leido = campo(null);
		formato("DivisasMilesFmt").unformat("1000", leido);
		// 1000 at 1,10 is written "1,100.00" inside unformatField before it is read back
		assertEquals(1100.0, ((Number) leido.getValue()).doubleValue(), 0.001);
	}

	@Test
	public void borradoDeCamposSeguidos() throws Exception {
		// Every field after the first ";" is replaced by *** while the delimiters are kept.
		assertEquals("TX01;***;***;", formato("BorradoFmt").format(campo("TX01;ANA;10.5;")));
	}

	@Test
	public void divisas() throws Exception {
		// 100 times the rate of 1.10 gives 110.00, prefixed with the target currency.
		assertEquals("USD 110.00", formato("DivisasFmt").format(campo("100")));
		// 1 euro is written as 166 pesetas with no decimals, and 166.386 pesetas is written back
		// as 1.00 euro.
		assertEquals("166", formato("EuroAPesetaFmt").format(campo(Double.valueOf(1))));
		assertEquals("1.00", formato("PesetaAEuroFmt").format(campo(Double.valueOf(166.386))));
	}

	/** Without the converter class of the setting CambioDivisas the amounts are refused, not converted to 0. */
	@Test
	public void divisasSinConversor() throws Exception {
		// Points the setting at a class name that the program does not define, so the formats find
		// no converter.
		Settings.getSettings().setValueAt(BbvaCambioDivisasFormat.CLASE, "com.meltenix.ii.sf.base.NoHayCambio");
		try {
			try {
				fail("formateado como " + formato("DivisasFmt").format(campo("100")));
			} catch (DSEException e) {
				// sin factor de conversión
			}
			assertRechaza("DivisasMilesFmt", "1000");
		} finally {
			// Restores Cambio, because the other tests of this class share the same static
			// settings.
			Settings.getSettings().setValueAt(BbvaCambioDivisasFormat.CLASE, Cambio.class.getName());
		}
	}

	@Test
	public void decimales() throws Exception {
		// 1234.5 is written with two implied decimals and no decimal point; reading 123450 gives
		// 1234.5 back.
		assertEquals("123450", formato("DecimalFmt").format(campo(Double.valueOf(1234.5))));
		DataField leido = campo(null);
		formato("DecimalFmt").unformat("123450", leido);
		assertEquals(1234.5, ((Number) leido.getValue()).doubleValue(), 0);

		// The integer part is zero-padded to four digits, and a five-digit integer part is refused
		// with a message naming LongEnt.
		assertEquals("0012.50", formato("FinanziaFmt").format(campo(Double.valueOf(12.5))));
		try {
			formato("FinanziaFmt").format(campo(Double.valueOf(12345.5)));
			fail("parte entera de 5 cifras con longEnt 4");
		} catch (DSEException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("LongEnt") > 0);
		}

		DataField fraccion = campo(null);
		// A whole part with a fraction, such as "-3 1/2", reads as -3.5; a fraction without a
		// whole part is refused.
		formato("FraccionFmt").unformat("-3 1/2", fraccion);
		assertEquals(-3.5, ((Number) fraccion.getValue()).doubleValue(), 0);
		assertRechaza("FraccionFmt", "1/2");
	}

	@Test
	public void xml() throws Exception {
		KeyedCollection cliente = (KeyedCollection) DataElement.readObject("Cliente");
		cliente.setValueAt("nombre", "Ana & Luis");
		cliente.setValueAt("calle", "Mayor");
		FormatElement fmt = formato("ClienteXmlFmt");
		String xml = fmt.format(cliente);
		// The "&" is escaped as &amp; in the attribute, and unformat turns it back into "&".
		assertEquals("<Cliente nombre=\"Ana &amp; Luis\" calle=\"Mayor\"></Cliente>", xml);
		KeyedCollection leido = (KeyedCollection) DataElement.readObject("Cliente");
		fmt.unformat(xml, leido);
		assertEquals("Ana & Luis", leido.getValueAt("nombre"));
		assertEquals("Mayor", leido.getValueAt("calle"));

		DataField plano = campo(null);
		formato("ParseXmlFmt").unformat("<a x=\"1\"><b>hola</b></a>", plano);
		// each element with the delimiter of its level (delimElemento at the root, +1 a level), attributes and text with delimAtributo
		assertEquals("a1x|1|b2hola|/b2/a1", plano.getValue());
	}

	/** Formatted from a context the fields of the record are the attributes of its tag, as from the collection. */
	@Test
	public void xmlDeContexto() throws Exception {
		KeyedCollection cliente = (KeyedCollection) DataElement.readObject("Cliente");
		cliente.setValueAt("nombre", "Ana");
		cliente.setValueAt("calle", "Mayor");
		Context contexto = new Context();
		contexto.setKeyedCollection(cliente);
		assertEquals("<Cliente nombre=\"Ana\" calle=\"Mayor\"></Cliente>", formato("ClienteXmlFmt").format(contexto));
	}

	/** The outcome of a parse is the calling thread's own: a wrong document read on another thread does not change it. */
	@Test
	public void xmlErrorDeOtroHilo() throws Exception {
		// A parse of well-formed XML on this thread is followed by a broken parse on another
		// thread. join makes sure that parse has finished before hayError is checked here.
		BbvaXMLDOMParser.parse("<Cliente nombre=\"Ana\"></Cliente>");
		Thread otro = new Thread(new Runnable() {
			public void run() {
				BbvaXMLDOMParser.parse("<Cliente nombre=");
			}
		});
		otro.start();
		otro.join();
		assertFalse(BbvaXMLDOMParser.hayError());
	}

	@Test
	public void busquedasEnBaseDeDatos() throws Exception {
		// A key found in the database gives its description; a key that is not found gives an
		// empty string, not an error.
		assertEquals("Madrid", formato("PlazaDBFmt").format(campo("28079")));
		assertEquals("", formato("PlazaDBFmt").format(campo("99999")));

		// one query a key field ("plaza,comunidad"), one "elem<n>" a row with the keys sought and the columns read
		KeyedCollection claves = new KeyedCollection();
		claves.addElement(campo("28079, 13"));
		Hashtable filas = ((RecordFormatDB) formato("PlazasDBFmt")).formatHashtable(claves);
		assertEquals(1, filas.size());
		Hashtable madrid = (Hashtable) filas.get("elem1");
		assertEquals("Madrid", madrid.get("DES_PLAZA"));
		assertEquals("28001", madrid.get("COD_POSTAL"));
		assertEquals("13", madrid.get("COD_COMUN"));
	}

	@Test
	public void literalesMultiidioma() throws Exception {
		// The literal for the label is appended to the field's text.
		assertEquals("Total: Current account", formato("EtiquetaFmt").format(campo("Total: ")));
		FormatElement literal = formato("LiteralFmt");
		DataField idioma = campo("1");
		// The language is read from the s_idioma field at each format call, so changing its value
		// switches the language of the next call. TARJETA has no literal in language 1 and comes
		// out empty.
		literal.setAditionalData("s_idioma", idioma);
		assertEquals("Cuenta", literal.format(campo("CUENTA")));
		idioma.setValue("2");
		assertEquals("Card", literal.format(campo("TARJETA")));
		idioma.setValue("1");
		assertEquals("", literal.format(campo("TARJETA")));
	}

	private static FormatElement formato(String id) throws Exception {
		return (FormatElement) FormatElement.readObject(id);
	}

	/**
	 * A free-standing field named "valor" holding the given value, or null for a target of
	 * unformat.
	 */
	private static DataField campo(Object valor) {
		DataField f = new DataField();
		f.setName("valor");
		f.setValue(valor);
		return f;
	}

	/**
	 * Passes only if unformat throws DSEException; an accepted text fails the test with the format
	 * and the text in the message.
	 */
	private static void assertRechaza(String formato, String texto) throws Exception {
		try {
			formato(formato).unformat(texto, campo(null));
			fail(formato + " ha aceptado " + texto);
		} catch (DSEException e) {
			// rechazado
		}
	}
}
