package com.meltenix.ii.sf.modelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltenix.ii.sf.AplicacionWebPruebas;
import com.meltenix.ii.sf.base.ConsultaBDMultiIdioma;
import com.meltenix.ii.sf.modelo.movil.ConsultaBDMovil;
import com.meltenix.tl.ne.modelo.ReferenciaTemporal;
import com.meltenix.tl.ne.modelo.generales.Banco;
import com.meltenix.tl.ne.modelo.generales.Idioma;
import com.meltenix.tl.ne.modelo.generales.Plaza;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database helpers on the started web application: the framework database (H2, WEB-INF/jetty-env.xml)
 * with the tables of sql/abad.sql, reached through the data definitions of WEB-INF/dse/data.xml.
 */
public class AyudantesBDTest {

	@BeforeClass
	public static void arranca() throws Exception {
		AplicacionWebPruebas.arranca();
	}

	@AfterClass
	public static void para() throws Exception {
		AplicacionWebPruebas.para();
	}

	@Test
	public void losAyudantesLeenYEscribenSusTablas() throws Exception {
		AplicacionWebPruebas.conLaAplicacion(() -> {
			// SQLEjecutor on jdbc/abad (WebSphere naming): a batch of two inserts, committed; Idioma reads them back
			SQLEjecutor ejecutor = new SQLEjecutor("abad", "ABAD", "abad");
			SQLBag lote = new SQLBag();
			lote.addSentencia(altaIdioma(3, "Catala"));
			lote.addSentencia(altaIdioma(4, "Euskara"));
			assertEquals(2, ejecutor.executeUpdates(lote));
			assertEquals("Euskara", descripcionIdioma(ejecutor, 4));

			// ReferenciaTemporal: insert (pooled connection), read and update of the attempts (direct connection, GlobalComun)
			ReferenciaTemporal ref = new ReferenciaTemporal();
			ref.setCodCanalDistrib(1);
			ref.setCodBancoInt(182);
			ref.setCodLogon("ana");
			ref.setPassword("hash");
			ref.setCodCdNITR("X1");
			ref.insertarReferenciaTemp();
			ref.setIntentos(3);
			ref.setFechaBloqueo(Date.valueOf("2024-05-06"));
			ref.actualizarIntentos();
			ReferenciaTemporal leida = ref.recuperarReferenciaTemporal();
			assertEquals("hash", leida.getPassword());
			assertEquals(3, leida.getIntentos());
			assertEquals(Date.valueOf("2024-05-06"), leida.getFechaBloqueo());
			assertEquals(Date.valueOf("0001-01-01"), leida.getFechaCreacion());

			// ConsultaBDMovil: default resource (BDmovilDefecto) and direct connection (ADMON_CANALES)
			try (Connection con = ConsultaBDMovil.getConexionBBVAMovil()) {
				ResultSet bancos = con.createStatement().executeQuery(Banco.getSqlLista());
				assertTrue(bancos.next());
				assertEquals("Banco de Pruebas", new Banco(bancos).getDenomComercial());
			}
			try (Connection con = ConsultaBDMovil.getConexionDirectaBBVNet()) {
				ResultSet plazas = con.createStatement().executeQuery(Plaza.getSqlLista() + " WHERE COD_PLAZA = 28079");
				assertTrue(plazas.next());
				assertEquals("Madrid", new Plaza(plazas).getDesPlaza());
			}
			// ConsultaBDMultiIdioma: the multi-language database (MultiIdiomaBD) and the default one (BDDefecto)
			try (Connection con = ConsultaBDMultiIdioma.getConexionDirectaBBVAMultiIdioma();
					Connection porDefecto = ConsultaBDMultiIdioma.getConexionBBVNet()) {
				assertEquals(1, con.createStatement().executeUpdate("UPDATE TLNE.TTGIDIOM SET DES_IDIOMA = 'Catalan' WHERE COD_IDIOMA = 3"));
				ResultSet rsIdioma = porDefecto.createStatement().executeQuery(Idioma.getSqlLista() + " WHERE COD_IDIOMA = 3");
				assertTrue(rsIdioma.next());
				assertEquals("Catalan", new Idioma(rsIdioma).getDesIdioma());
				assertFalse(rsIdioma.next());
			}
			return null;
		});
	}

	/** SQLEjecutor runs the sentences of a batch in the order they were added: the insert, then the update of its row. */
	@Test
	public void unLoteEjecutaSusSentenciasEnElOrdenEnQueSeAnadieron() throws Exception {
		AplicacionWebPruebas.conLaAplicacion(() -> {
			SQLEjecutor ejecutor = new SQLEjecutor("abad", "ABAD", "abad");
			SQLBag lote = new SQLBag();
			lote.addSentencia(altaIdioma(5, "Gallego"));
			SQLSentencia cambio = new SQLSentencia();
			cambio.setSentenciaSQL("UPDATE TLNE.TTGIDIOM SET DES_IDIOMA = ? WHERE COD_IDIOMA = ?");
			cambio.addParameter("Galego", SQLSentencia._String);
			cambio.addParameter(Integer.valueOf(5), SQLSentencia._Int);
			lote.addSentencia(cambio);
			ejecutor.executeUpdates(lote);
			assertEquals("Galego", descripcionIdioma(ejecutor, 5));
			return null;
		});
	}

	/** ConsultaBDMultiIdioma.ejecutaQuery answers the rows of a query, and a query that fails reaches the caller as an SQLException. */
	@Test
	public void unaConsultaMultiIdiomaQueFallaLanzaSQLException() throws Exception {
		AplicacionWebPruebas.conLaAplicacion(() -> {
			assertTrue(ConsultaBDMultiIdioma.ejecutaQuery(Idioma.getSqlLista()).next());
			try {
				ConsultaBDMultiIdioma.ejecutaQuery(Idioma.getSqlLista() + " WHERE COD_IDIOM = 1");
				fail("consulta sobre una columna que no existe sin SQLException");
			} catch (SQLException e) {
			}
			return null;
		});
	}

	/** The description of the language read back by its code through the executor. */
	private static String descripcionIdioma(SQLEjecutor ejecutor, int codigo) throws Exception {
		SQLBag consulta = new SQLBag();
		SQLSentencia porCodigo = new SQLSentencia();
		porCodigo.setSentenciaSQL(Idioma.getSqlLista() + " WHERE COD_IDIOMA = ?");
		porCodigo.addParameter(Integer.valueOf(codigo), SQLSentencia._Int);
		consulta.addSentencia(porCodigo);
		ResultSet rs = ejecutor.executeQuery(consulta);
		assertTrue(rs.next());
		return new Idioma(rs).getDesIdioma();
	}

	private static SQLSentencia altaIdioma(int codigo, String descripcion) {
		SQLSentencia s = new SQLSentencia();
		s.setSentenciaSQL("INSERT INTO TLNE.TTGIDIOM (COD_IDIOMA, DES_IDIOMA) VALUES (?, ?)");
		s.addParameter(Integer.valueOf(codigo), SQLSentencia._Int);
		s.addParameter(descripcion, SQLSentencia._String);
		return s;
	}
}
