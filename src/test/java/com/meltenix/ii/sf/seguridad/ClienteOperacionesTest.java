/*
 * Exercises ClienteOperaciones against an in-memory LDAP directory that is started once for the
 * class, and checks both the integer codes it returns and the entries it leaves in the directory.
 * The class setup builds a client while the BATCH property is set, then clears the property so the
 * first transaction runs without it, records that result and sets the property again for the
 * tests. Each test registers its own alias through alta, so the tests share the directory but each
 * one works on its own user. The teardown clears the property and stops the directory.
 */
package com.meltenix.ii.sf.seguridad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * ClienteOperaciones contra el directorio de las pruebas (DirectorioPruebas) y las tablas ATAE de la BD
 * de framework en H2, en modo BATCH (aplicacion ABAD de sql/seguridad.sql, conexion JDBC de
 * BatchDBConnector, contextos creados por InitMdO).
 */
public class ClienteOperacionesTest {

	/**
	 * This bank DN is passed to most client calls, and it is also the parent of the user, group
	 * and policy entries the tests read.
	 */
	private static final String BANCO = "ou=bbvamexico,o=igrupobbva";
	private static final String GRUPO = "BBVANET_MX";
	/**
	 * Shared by all tests: started in arranca and shut down in para.
	 */
	private static InMemoryDirectoryServer ldap;
	/** Result of the JVM's first transaction, run while the application id (BATCH) was not yet known. */
	private static int primeraSinIdentificador;

	@BeforeClass
	public static void arranca() throws Exception {
		ldap = DirectorioPruebas.arranca();
		System.setProperty("BATCH", "ABAD");
		ClienteOperaciones cliente = new ClienteOperaciones();
		// The property is cleared after construction but before the first call, so
		// checkstateUserAPI runs without the application id. Its result is asserted later in
		// trasUnaCargaFallidaLaSiguienteOperacionCargaLosDatos.
		System.clearProperty("BATCH");
		primeraSinIdentificador = cliente.checkstateUserAPI("5000000000000010");
		// Set again so that every later client and call in this class sees the application id.
		System.setProperty("BATCH", "ABAD");
	}

	@AfterClass
	public static void para() {
		System.clearProperty("BATCH");
		ldap.shutDown(true);
	}

	private static ClienteOperaciones alta(String alias, String pwd) {
		ClienteOperaciones cliente = new ClienteOperaciones();
		// Every user is created with operations password 4321, country MX, the bank DN and group
		// GRUPO, and creation must return 0. The tests reuse 4321 later when they check the
		// operations password.
		assertEquals(0, cliente.newUserAPI(alias, pwd, "4321", "MX", BANCO, GRUPO));
		return cliente;
	}

	private static boolean enGrupo(String grupo, String alias) throws Exception {
		// Membership is read directly from the directory: the group entry cn=<grupo> under the
		// bank must list cn=<alias>,<bank> in its member attribute. For example, alias
		// 5000000000000001 is looked for as cn=5000000000000001,ou=bbvamexico,o=igrupobbva.
		return ldap.getEntry("cn=" + grupo + "," + BANCO).hasAttributeValue("member", "cn=" + alias + "," + BANCO);
	}

	@Test
	public void altaYValidacionDePassword() throws Exception {
		ClienteOperaciones cliente = alta("5000000000000001", "clave001");
		assertTrue(enGrupo(GRUPO, "5000000000000001"));
		// The user's password policy entry is created under the user's own secAuthority entry with
		// passwordMaxAge 90.
		assertEquals("90", ldap.getEntry("cn=Policy,secAuthority=Default,cn=5000000000000001," + BANCO).getAttributeValue("passwordMaxAge"));
		assertEquals(0, cliente.checkpwdUserAPI("5000000000000001", "clave001", "MX", BANCO));
		// A wrong password and an unknown user both return -8, while an empty password returns -5.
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
		// Once blockUserAPI has run, the password check, the state check and the common check all
		// return -9.
		assertEquals(0, cliente.blockUserAPI("5000000000000002", "MX", BANCO));
		assertEquals(-9, cliente.checkPasswordUserAPI("5000000000000002", "clave002", "MX", BANCO, 3));
		assertEquals(-9, cliente.checkstateUserAPI("5000000000000002"));
		assertEquals(-9, cliente.checkUserCommon_API("5000000000000002", "clave002", BANCO));
		assertEquals(0, cliente.unblockUserAPI("5000000000000002", "MX", BANCO));
		assertEquals(0, cliente.checkPasswordUserAPI("5000000000000002", "clave002", "MX", BANCO, 3));
		assertEquals(0, cliente.blockUserAPI("5000000000000002", "MX", BANCO));
		// Reactivating a blocked user with a new password leaves secPwdValid false on the entry,
		// yet the new password is then accepted.
		assertEquals(0, cliente.reactivateUserSimplePwdChgAPI("5000000000000002", "nueva002", BANCO));
		assertEquals("false", ldap.getEntry("secAuthority=Default,cn=5000000000000002," + BANCO).getAttributeValue("secPwdValid"));
		assertEquals(0, cliente.checkPasswordUserAPI("5000000000000002", "nueva002", "MX", BANCO, 3));
	}

	@Test
	public void intentosFallidosBloqueanLaCuenta() throws Exception {
		ClienteOperaciones cliente = alta("5000000000000003", "clave003");
		// With a limit of 3, the first two wrong passwords return -8 and the third returns -9,
		// which also sets secAcctValid to false. After that, even the right password returns -9.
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
		// The PIN generated by addUserMovilPinAPI is read back from the same client instance.
		String pin = cliente.getMovilPin();
		assertNotNull(pin);
		assertEquals(0, cliente.checkUserMovilPinAPI("5000000000000004", BANCO, pin));
		assertEquals(-8, cliente.checkUserMovilPinAPI("5000000000000004", BANCO, pin + "0"));
		// Adding a PIN for an alias that was never registered returns -8.
		assertEquals(-8, cliente.addUserMovilPinAPI("5000000000000098", BANCO));

		assertEquals(0, cliente.checkoperpwdUserAPI("5000000000000004", "4321", "MX", BANCO, 3));
		assertEquals(0, cliente.blockOperPwdAPI("5000000000000004", "MX", BANCO));
		// A blocked operations password gives -10 on its check, while a blocked account gives -9.
		assertEquals(-10, cliente.checkoperpwdUserAPI("5000000000000004", "4321", "MX", BANCO, 3));
		assertEquals(0, cliente.unblockOperPwdAPI("5000000000000004", "MX", BANCO));
		assertEquals(0, cliente.checkoperpwdUserAPI("5000000000000004", "4321", "MX", BANCO, 3));
	}

	@Test
	public void fallosDePinMovilLoBloquean() {
		ClienteOperaciones cliente = alta("5000000000000010", "clave010");
		assertEquals(0, cliente.addUserMovilPinAPI("5000000000000010", BANCO));
		String pin = cliente.getMovilPin();
		assertEquals(-8, cliente.checkUserMovilPinAPI("5000000000000010", BANCO, pin + "0"));
		assertEquals(0, cliente.checkUserMovilPinAPI("5000000000000010", BANCO, pin));
		// The sequence is one wrong PIN, one right PIN, then four more wrong ones. After that, the
		// right PIN is refused with -10.
		for (int i = 0; i < 4; i++)
			assertEquals(-8, cliente.checkUserMovilPinAPI("5000000000000010", BANCO, pin + "0"));
		assertEquals(-10, cliente.checkUserMovilPinAPI("5000000000000010", BANCO, pin));
	}

	@Test
	public void bajaVirtualYCambioDeDN() throws Exception {
		ClienteOperaciones cliente = alta("5000000000000005", "clave005");
		assertEquals(0, cliente.setTipoAutenticacionAPI("5000000000000005", BANCO, "2"));
		assertEquals(2, cliente.getTipoAutenticacionAPI("5000000000000005", BANCO));

		// Renaming the DN moves both the password and the group membership to the new alias.
		// Renaming the old alias again afterwards returns -10.
		assertEquals(0, cliente.modificaUserDNAPI("5000000000000005", "5000000000000006", BANCO));
		assertEquals(0, cliente.checkpwdUserAPI("5000000000000006", "clave005", "MX", BANCO));
		assertEquals(-8, cliente.checkpwdUserAPI("5000000000000005", "clave005", "MX", BANCO));
		assertTrue(enGrupo(GRUPO, "5000000000000006"));
		assertFalse(enGrupo(GRUPO, "5000000000000005"));
		assertEquals(-10, cliente.modificaUserDNAPI("5000000000000005", "5000000000000007", BANCO));

		// Virtual deletion puts the user in the BBVANET_BAJAS group, and afterwards the password
		// check returns -9.
		assertEquals(0, cliente.delUserVirtualAPI("5000000000000006", "MX", BANCO, "BBVANET_BAJAS"));
		assertTrue(enGrupo("BBVANET_BAJAS", "5000000000000006"));
		assertEquals(-9, cliente.checkPasswordUserAPI("5000000000000006", "clave005", "MX", BANCO, 3));
	}

	/** Certificate entries under their authority: both DNs carry commas and equals signs, as DNs do. */
	@Test
	public void certificadoConDNs() throws Exception {
		String ca = "CN=AC BBVA,O=BBVA,C=MX", cert = "CN=Ana Lopez,O=BBVA,C=MX";
		// The commas and equals signs of the certificate DNs are escaped with backslashes, so each
		// whole DN stays one RDN value. The CA entry sits under ou=bbvamexico.
		String dnCa = "bbva-cadn=CN\\=AC BBVA\\,O\\=BBVA\\,C\\=MX,ou=bbvamexico";
		String dnCert = "bbva-cerdn=CN\\=Ana Lopez\\,O\\=BBVA\\,C\\=MX," + dnCa;
		// The parent entry is added first because the CA and certificate entries are created
		// beneath it.
		ldap.add("dn: ou=bbvamexico", "objectClass: organizationalUnit", "ou: bbvamexico");
		ldap.add("dn: " + dnCa, "objectClass: top", "bbva-cadn: " + ca);
		// bbva-tuso holds the application and the user id joined by a semicolon.
		// getCertificateUserAPI must expose that user id through getIdUsuario.
		ldap.add("dn: " + dnCert, "objectClass: bbva-cert", "cn: 5000000000000009", "bbva-tuso: ABAD;5000000000000009");
		ClienteOperaciones cliente = new ClienteOperaciones();
		assertEquals(0, cliente.getCertificateUserAPI(ca, cert, "ABAD", BANCO));
		assertEquals("5000000000000009", cliente.getIdUsuario());
		assertEquals(0, cliente.delCertificateUserAPI(ca, cert, "ABAD", BANCO));
		assertNull(ldap.getEntry(dnCert));
		// Adding the certificate back must recreate the same entry DN with its bbva-tuso value.
		assertEquals(0, cliente.addCertificateUserAPI(ca, cert, "ABAD", "5000000000000009", "5000000000000009", BANCO));
		assertTrue(ldap.getEntry(dnCert).hasAttributeValue("bbva-tuso", "ABAD;5000000000000009"));
	}

	/** A first transaction that could not load the application's data fails, and the next one loads it and runs. */
	@Test
	public void trasUnaCargaFallidaLaSiguienteOperacionCargaLosDatos() {
		// The setup call made without BATCH returned -3, and alta here shows that a later
		// transaction with the property set succeeds.
		assertEquals(-3, primeraSinIdentificador);
		alta("5000000000000011", "clave011");
	}

	@Test
	public void altaEnOtroGrupo() throws Exception {
		ClienteOperaciones cliente = alta("5000000000000008", "clave008");
		assertEquals(0, cliente.addUserGroupAPI("5000000000000008", "BBVANET_BAJAS"));
		assertTrue(enGrupo("BBVANET_BAJAS", "5000000000000008"));
	}
}
