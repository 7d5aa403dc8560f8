/*
 * Each test gets a fresh setup. The test naming factory is installed, an in-memory H2 data source
 * is bound as jdbc/framework, a table is created and filled through a connection kept open,
 * Settings is pointed at the test configuration, and ConsultaBD's cached resources are released.
 * Teardown closes that connection and unbinds every name, so no test sees another test's binding.
 */
package com.meltenix.ii.sf.modelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.dse.base.Settings;
import com.meltenix.ii.sf.base.BbvaARQException;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * ConsultaBD.getConexion reaches the H2 DataSource bound as jdbc/framework through ConsultaBDMultiple,
 * with the access data of dse/consultabd/data.xml.
 */
public class ConsultaBDTest {

	/**
	 * Held open for the whole test because a named H2 in-memory database exists only while at
	 * least one connection to it is open; without it the table would vanish between connections.
	 */
	private Connection creadora;

	@Before
	public void arranca() throws Exception {
		System.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY, ContextoJndiPruebas.class.getName());
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:mem:framework");
		ContextoJndiPruebas.NOMBRES.put("jdbc/framework", ds);
		// The first connection creates the database and its admin user with these credentials, so
		// access data with another password is refused.
		creadora = ds.getConnection("sa", "clave");
		try (Statement st = creadora.createStatement()) {
			st.execute("create table literales (codigo varchar(10), texto varchar(40))");
			st.execute("insert into literales values ('SALUDO', 'Hola')");
		}
		// The path goes through toURI so that escaped characters in the resource URL are decoded.
		Settings.reset(new File(ConsultaBDTest.class.getResource("/dse/consultabd/dse.xml").toURI()).getPath());
		// ConsultaBD keeps data sources it has looked up, so they are released before each test to
		// force a lookup in the new binding.
		ConsultaBD.liberarRecursos();
	}

	@After
	public void para() throws Exception {
		creadora.close();
		ContextoJndiPruebas.NOMBRES.clear();
		System.clearProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY);
	}

	@Test
	public void laConexionPorDefectoLeeDeLaBaseDeDatos() throws Exception {
		try (Connection con = ConsultaBD.getConexionBBVNet();
				PreparedStatement ps = con.prepareStatement("select texto from literales where codigo = ?")) {
			ps.setString(1, "SALUDO");
			ResultSet rs = ps.executeQuery();
			rs.next();
			assertEquals("Hola", rs.getString(1));
		}
	}

	@Test
	public void ejecutaQueryDevuelveFilasLegibles() throws Exception {
		ResultSet rs = new ConsultaBD().ejecutaQuery("select texto from literales where codigo = 'SALUDO'");
		rs.next();
		assertEquals("Hola", rs.getString(1));
	}

	@Test
	public void elDataSourceSeGuardaHastaLiberarRecursos() throws Exception {
		// The first call looks up and keeps the data source. The second call still works after the
		// binding is removed, because it uses the kept one. After liberarRecursos the lookup runs
		// again, fails, and gives the naming error code.
		ConsultaBD.getConexion("BDFramework").close();
		ContextoJndiPruebas.NOMBRES.remove("jdbc/framework");
		ConsultaBD.getConexion("BDFramework").close();

		ConsultaBD.liberarRecursos();
		assertCodigo("BDFramework", "ARQ1507000");
	}

	@Test
	public void unNombreSinDataSourceEsErrorDeNaming() throws Exception {
		assertCodigo("BDSinPool", "ARQ1507000");
	}

	@Test
	public void unaClaveErroneaEsErrorDeConexion() throws Exception {
		// The password in this resource's access data differs from the one the database was
		// created with.
		assertCodigo("BDClaveMala", "ARQ0301000");
	}

	/**
	 * Any other exception becomes an AssertionError, so the test fails instead of ending in an
	 * error.
	 */
	private static void assertCodigo(String recurso, String codigo) {
		try {
			ConsultaBD.getConexion(recurso).close();
			fail("conexion obtenida con " + recurso);
		} catch (BbvaARQException e) {
			assertEquals(codigo, e.getCodeError());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
