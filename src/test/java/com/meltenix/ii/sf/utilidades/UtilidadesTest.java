/*
 * Exercises small helpers with fixed inputs: account and IBAN building, string padding and
 * splitting, date arithmetic across month, year and leap-day edges, amount and euro conversions,
 * sorting of indexed collections by comma-decimal amounts, PIBEE URL building from a map or from a
 * context chain, WML URL encoding through a proxy response, and context dumping. Collections are
 * built by hand from DataField rows made by campo.
 */
package com.meltenix.ii.sf.utilidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.meltenix.ii.sf.base.DumpContext;
import com.meltenix.ii.sf.base.EuroConverter;
import com.meltenix.ii.sf.base.UtilWap;
import com.meltenix.ii.sf.utilsabad.PIBEEUtil;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** The small utilities: sf/utilidades, PIBEEUtil, DumpContext, UtilWap and EuroConverter. */
public class UtilidadesTest {

	@Test
	public void cuentasYCadenas() {
		Cuentas cuentas = new Cuentas();
		String ccc = cuentas.bbvccc("0182", "1234", "0011", "12345678");
		String[] partes = ccc.split("-");
		assertEquals(Arrays.asList("0182", "1234"), Arrays.asList(partes[0], partes[1]));
		assertEquals(10, partes[3].length());
		// The split yields bank, branch, check digits and a 10-digit account; validarDC accepts
		// them and rejects the account once its first digit is replaced by 9.
		assertTrue(ccc, cuentas.validarDC("0182", "1234", partes[2], partes[3]));
		assertFalse(cuentas.validarDC("0182", "1234", partes[2], "9" + partes[3].substring(1)));

		// ISO 13616: the account, then "ES" as 1428 and the check digits, is 1 modulo 97
		String iban = cuentas.iban("0182", "1234", "0011", "12345678");
		assertEquals("ES", iban.substring(0, 2));
		// Past ES and its two check digits, the IBAN holds the account with the dashes removed.
		assertEquals(ccc.replace("-", ""), iban.substring(4));
		assertEquals(1, new BigInteger(iban.substring(4) + "1428" + iban.substring(2, 4)).mod(BigInteger.valueOf(97)).intValue());

		// Empty pieces between separators are kept: "a,,b" gives three items.
		assertEquals(Arrays.asList("a", "", "b"), Cadena.substrings("a,,b", ','));
		assertEquals("007", Util.prefijar(7, '0', 3));
		// A value longer than the width comes back unchanged, not cut.
		assertEquals("1234", Util.prefijar("1234", '0', 3));
	}

	@Test
	public void fechasEImportes() {
		assertEquals("05-04-2006", Fechas.cambiaOrden("2006-04-05"));
		// The arguments are day, month, year and days to subtract: 10 March 2006 minus 3 is 7
		// March, and 5 March 2006 minus 5 is 28 February because 2006 is not a leap year.
		assertEquals("20060307", Fechas.fechaRestaDias(10, 3, 2006, 3));
		assertEquals("20060228", Fechas.fechaRestaDias(5, 3, 2006, 5));
		// The year rolls back (2 January 2024 minus 2 is 31 December 2023); in leap year 2024, 5
		// March minus 5 lands on 29 February.
		assertEquals("20231231", Fechas.fechaRestaDias(2, 1, 2024, 2));
		assertEquals("20240229", Fechas.fechaRestaDias(5, 3, 2024, 5));
		assertEquals("15/03/2024", FormatearFechas.getFecha("yyyyMMdd", "dd/MM/yyyy", "20240315"));
		// Text that does not parse with the input pattern yields an empty string.
		assertEquals("", FormatearFechas.getFecha("yyyyMMdd", "dd/MM/yyyy", "marzo"));

		assertEquals("1234567.89", Importe.arreglarImporte("1.234.567,89"));
		// 10.5 × 166.386 = 1747.053, and the delta of 0 shows the result is rounded to whole
		// pesetas.
		assertEquals(1747.0, new Importe().eurosAPesetas(10.5), 0);
		assertEquals(1.0, new Importe().pesetasAEuros(166.386), 1e-12);
		assertEquals(1.0, EuroConverter.aEuros(166.386), 1e-12);
		assertEquals(166.386, EuroConverter.aPesetas(Double.valueOf(1)).doubleValue(), 1e-12);
	}

	@Test
	public void listas() throws Exception {
		IndexedCollection lista = new IndexedCollection();
		String[] importes = { "12,5", "3", "7,25" };
		for (int i = 0; i < importes.length; i++) {
			KeyedCollection fila = new KeyedCollection();
			fila.addElement(campo("importe", importes[i]));
			fila.addElement(campo("s_clave_asunto", "A" + i));
			lista.addElement(fila);
		}
		// Sorting by numeric value gives 3, 7.25, 12.5; sorting the text would put "12,5" first.
		Ordenar.bubleDouble(lista, "importe");
		assertEquals("3", ((KeyedCollection) lista.getElementAt(0)).getValueAt("importe"));
		assertEquals("12,5", ((KeyedCollection) lista.getElementAt(2)).getValueAt("importe"));

		// verificar looks for the key among the rows' s_clave_asunto fields: A2 was added for i =
		// 2, A9 never.
		assertTrue(new ValidarAsuntosForm1().verificar("A2", lista));
		assertFalse(new ValidarAsuntosForm1().verificar("A9", lista));
	}

	@Test
	public void urlsYContextos() throws Exception {
		HashMap parametros = new HashMap();
		parametros.put("PB_SENTENCIA", "/pibee");
		parametros.put("PB_PARAM", "p");
		parametros.put("PB_COD_PROD", "01");
		String url = PIBEEUtil.generarUrl(parametros, false);
		// Keys absent from the map come out as the text null, and the parameters follow in a fixed
		// order, not the map's.
		assertTrue(url, url.startsWith("/pibee?PB_PARAM=p&PB_COD_PROD=01&PB_COD_SERV=null&"));
		assertTrue(PIBEEUtil.generarUrl(parametros, true).endsWith("&PB_F=null"));

		Context raiz = new Context();
		raiz.setName("raiz");
		raiz.setKeyedCollection(new KeyedCollection());
		KeyedCollection pibee = new KeyedCollection();
		pibee.setName("kcollpibee");
		String[] codigos = { "PB_COD_PROD", "PB_COD_SERV", "PB_LOCALE", "PB_COD_FFECHA", "PB_COD_FIMPORTE", "PB_COD_HUSOHORA" };
		for (int i = 0; i < codigos.length; i++)
			pibee.addElement(campo(codigos[i], "v" + i));
		raiz.addElement(pibee);
		// With a context, the codes come from its kcollpibee collection in the order PROD, SERV,
		// LOCALE, FFECHA, FIMPORTE, HUSOHORA.
		assertEquals("/s?PB_PARAM=x&PB_COD_PROD=v0&PB_COD_SERV=v1&PB_LOCALE=v2&PB_COD_FFECHA=v3&PB_COD_FIMPORTE=v4&PB_COD_HUSOHORA=v5",
				PIBEEUtil.generarUrl("/s", "x", null, false, raiz));
		// A context with no kcollpibee collection gives an empty URL.
		assertEquals("", PIBEEUtil.generarUrl("/s", "x", null, false, new Context()));

		// WML: the session id goes in, each '$' outside the query string is doubled and the query string goes last
		HttpServletResponse respuesta = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, (p, m, args) -> ((String) args[0]).replace("?", ";jsessionid=7?"));
		assertEquals("/menu.wml;jsessionid=7$$(nombre)?op=1", UtilWap.encodeURL(respuesta, "/menu.wml?op=1$(nombre)"));
		assertEquals("/menu.wml;jsessionid=7?op=1", UtilWap.encodeURL(respuesta, "/menu.wml?op=1"));

		Context hijo = new Context();
		hijo.setName("hijo");
		hijo.setKeyedCollection(new KeyedCollection());
		hijo.chainTo(raiz);
		String volcado = DumpContext.dumpContext(raiz, 0);
		assertTrue(volcado, volcado.startsWith("DUMP DE CONTEXTOS\n"));
		// Each chained child appears on its own line, indented three spaces, by the first line of
		// its toString.
		assertTrue(volcado, volcado.indexOf("\n   " + hijo.toString().split("\n")[0] + "\n") > 0);
		assertEquals("&#60&#47 <b>kColl</b>&#62", DumpContext.scapeSlash("</kColl>"));
	}

	/**
	 * Builds a named DataField holding valor, used as a row or collection element.
	 */
	private static DataField campo(String nombre, Object valor) {
		DataField f = new DataField();
		f.setName(nombre);
		f.setValue(valor);
		return f;
	}
}
