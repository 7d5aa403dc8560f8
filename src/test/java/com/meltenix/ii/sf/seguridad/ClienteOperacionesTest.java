package com.meltenix.ii.sf.seguridad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.schema.Schema;

/**
 * ClienteOperaciones contra un LDAP en memoria en 127.0.0.1 y las tablas ATAE en H2, en modo
 * BATCH (aplicacion PRUEBAS, conexion JDBC de BatchDBConnector, contextos creados por InitMdO).
 */
public class ClienteOperacionesTest {

	private static final String BANCO = "ou=bbvamexico,o=igrupobbva";
	private static final String GRUPO = "BBVANET_MX";
	private static InMemoryDirectoryServer ldap;

	@BeforeClass
	public static void arranca() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=igrupobbva", "secAuthority=Default");
		config.setSchema(Schema.mergeSchemas(Schema.getDefaultStandardSchema(), Schema.getSchema(recurso("/ldap/esquema-seguridad.ldif"))));
		config.addAdditionalBindCredentials("cn=root", "secreto");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		ldap = new InMemoryDirectoryServer(config);
		ldap.importFromLDIF(true, recurso("/ldap/directorio.ldif"));
		ldap.startListening();

		Connection cn = DriverManager.getConnection("jdbc:h2:mem:seguridad;MODE=DB2;DB_CLOSE_DELAY=-1", "seguridad", "seguridad");
		ejecuta(cn, "/sql/seguridad.sql");
		ejecuta(cn, "/sql/seguridad-pruebas.sql");
		String uri = "ldap://127.0.0.1:" + ldap.getListenPort();
		PreparedStatement pst = cn.prepareStatement("INSERT INTO ATAE.TATAELDS VALUES (?, ?, ?, ?, ?)");
		pst.setString(1, "ldap1");
		pst.setString(2, uri);
		pst.setString(3, uri);
		pst.setString(4, "cn=root");
		pst.setString(5, "secreto");
		pst.executeUpdate();
		cn.close();

		new File("target/mops-logs").mkdirs();
		System.setProperty("BATCH", "PRUEBAS");
	}

	@AfterClass
	public static void para() {
		System.clearProperty("BATCH");
		ldap.shutDown(true);
	}

	private static File recurso(String nombre) throws Exception {
		return new File(ClienteOperacionesTest.class.getResource(nombre).toURI());
	}

	private static void ejecuta(Connection cn, String script) throws Exception {
		InputStream is = ClienteOperacionesTest.class.getResourceAsStream(script);
		String sql = new String(is.readAllBytes(), StandardCharsets.UTF_8);
		is.close();
		Statement st = cn.createStatement();
		for (String sentencia : sql.split(";\\s*\n"))
			if (!sentencia.replaceAll("(?m)^--.*$", "").trim().isEmpty())
				st.execute(sentencia);
		st.close();
	}

	private static ClienteOperaciones alta(String alias, String pwd) {
		ClienteOperaciones cliente = new ClienteOperaciones();
		assertEquals(0, cliente.newUserAPI(alias, pwd, "4321", "MX", BANCO, GRUPO));
		return cliente;
	}

	private static boolean enGrupo(String grupo, String alias) throws Exception {
		return ldap.getEntry("cn=" + grupo + "," + BANCO).hasAttributeValue("member", "cn=" + alias + "," + BANCO);
	}

	@Test
	public void altaYValidacionDePassword() throws Exception {
		ClienteOperaciones cliente = alta("5000000000000001", "clave001");
		assertTrue(enGrupo(GRUPO, "5000000000000001"));
		assertEquals("90", ldap.getEntry("cn=Policy,secAuthority=Default,cn=5000000000000001," + BANCO).getAttributeValue("passwordMaxAge"));
		assertEquals(0, cliente.checkpwdUserAPI("5000000000000001", "clave001", "MX", BANCO));
		assertEquals(-8, cliente.checkpwdUserAPI("5000000000000001", "malaclave", "MX", BANCO));
		assertEquals(-8, cliente.checkpwdUserAPI("5000000000000099", "clave001", "MX", BANCO));
		assertEquals(-5, cliente.checkpwdUserAPI("5000000000000001", "", "MX", BANCO));
	}

	@Test
	public void usuarioBloqueadoRechazado() throws Exception {
		ClienteOperaciones cliente = alta("5000000000000002", "clave002");
		assertEquals(0, cliente.checkPasswordUserAPI("5000000000000002", "clave002", "MX", BANCO, 3));
		assertEquals(0, cliente.checkstateUserAPI("5000000000000002"));
		assertEquals(0, cliente.checkUserCommon_API("5000000000000002", "clave002", BANCO));
		assertEquals(0, cliente.blockUserAPI("5000000000000002", "MX", BANCO));
		assertEquals(-9, cliente.checkPasswordUserAPI("5000000000000002", "clave002", "MX", BANCO, 3));
		assertEquals(-9, cliente.checkstateUserAPI("5000000000000002"));
		assertEquals(-9, cliente.checkUserCommon_API("5000000000000002", "clave002", BANCO));
		assertEquals(0, cliente.unblockUserAPI("5000000000000002", "MX", BANCO));
		assertEquals(0, cliente.checkPasswordUserAPI("5000000000000002", "clave002", "MX", BANCO, 3));
		assertEquals(0, cliente.blockUserAPI("5000000000000002", "MX", BANCO));
		assertEquals(0, cliente.reactivateUserSimplePwdChgAPI("5000000000000002", "nueva002", BANCO));
		assertEquals("false", ldap.getEntry("secAuthority=Default,cn=5000000000000002," + BANCO).getAttributeValue("secPwdValid"));
		assertEquals(0, cliente.checkPasswordUserAPI("5000000000000002", "nueva002", "MX", BANCO, 3));
	}

	@Test
	public void intentosFallidosBloqueanLaCuenta() throws Exception {
		ClienteOperaciones cliente = alta("5000000000000003", "clave003");
		assertEquals(-8, cliente.checkPasswordUserAPI("5000000000000003", "mala", "MX", BANCO, 3));
		assertEquals(-8, cliente.checkPasswordUserAPI("5000000000000003", "mala", "MX", BANCO, 3));
		assertEquals(-9, cliente.checkPasswordUserAPI("5000000000000003", "mala", "MX", BANCO, 3));
		assertEquals("false", ldap.getEntry("secAuthority=Default,cn=5000000000000003," + BANCO).getAttributeValue("secAcctValid"));
		assertEquals(-9, cliente.checkPasswordUserAPI("5000000000000003", "clave003", "MX", BANCO, 3));
	}

	@Test
	public void pinMovilYPasswordDeOperaciones() {
		ClienteOperaciones cliente = alta("5000000000000004", "clave004");
		assertEquals(0, cliente.addUserMovilPinAPI("5000000000000004", BANCO));
		String pin = cliente.getMovilPin();
		assertNotNull(pin);
		assertEquals(0, cliente.checkUserMovilPinAPI("5000000000000004", BANCO, pin));
		assertEquals(-8, cliente.checkUserMovilPinAPI("5000000000000004", BANCO, pin + "0"));
		assertEquals(-8, cliente.addUserMovilPinAPI("5000000000000098", BANCO));

		assertEquals(0, cliente.checkoperpwdUserAPI("5000000000000004", "4321", "MX", BANCO, 3));
		assertEquals(0, cliente.blockOperPwdAPI("5000000000000004", "MX", BANCO));
		assertEquals(-10, cliente.checkoperpwdUserAPI("5000000000000004", "4321", "MX", BANCO, 3));
		assertEquals(0, cliente.unblockOperPwdAPI("5000000000000004", "MX", BANCO));
		assertEquals(0, cliente.checkoperpwdUserAPI("5000000000000004", "4321", "MX", BANCO, 3));
	}

	@Test
	public void bajaVirtualYCambioDeDN() throws Exception {
		ClienteOperaciones cliente = alta("5000000000000005", "clave005");
		assertEquals(0, cliente.setTipoAutenticacionAPI("5000000000000005", BANCO, "2"));
		assertEquals(2, cliente.getTipoAutenticacionAPI("5000000000000005", BANCO));

		assertEquals(0, cliente.modificaUserDNAPI("5000000000000005", "5000000000000006", BANCO));
		assertEquals(0, cliente.checkpwdUserAPI("5000000000000006", "clave005", "MX", BANCO));
		assertEquals(-8, cliente.checkpwdUserAPI("5000000000000005", "clave005", "MX", BANCO));
		assertTrue(enGrupo(GRUPO, "5000000000000006"));
		assertFalse(enGrupo(GRUPO, "5000000000000005"));
		assertEquals(-10, cliente.modificaUserDNAPI("5000000000000005", "5000000000000007", BANCO));

		assertEquals(0, cliente.delUserVirtualAPI("5000000000000006", "MX", BANCO, "BBVANET_BAJAS"));
		assertTrue(enGrupo("BBVANET_BAJAS", "5000000000000006"));
		assertEquals(-9, cliente.checkPasswordUserAPI("5000000000000006", "clave005", "MX", BANCO, 3));
	}
}
