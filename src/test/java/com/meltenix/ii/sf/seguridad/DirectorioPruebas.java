package com.meltenix.ii.sf.seguridad;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import so.core.JNDIManager;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * The directory of the tests, as the README starts it with UnboundID's in-memory directory server tool:
 * base DNs o=igrupobbva and secAuthority=Default, no schema, bind cn=root/secreto, 127.0.0.1:1389 (the
 * URI of ATAE.TATAELDS in sql/seguridad.sql), entries from the shipped ldap/directorio.ldif; also the base DN ou=bbvamexico,
 * where the certificate operations look (the bank up to its first comma), left empty. The MdO keeps its LDAP
 * contexts for the life of the JVM (JNDIManager), so the ones a test class before built on its own directory are
 * closed and built anew.
 */
public class DirectorioPruebas {

	/** Replaced managers, kept: one finalized would close the contexts of the current one (JNDIManager.finalize). */
	private static final List<Object> anteriores = new ArrayList<Object>();

	public static InMemoryDirectoryServer arranca() throws Exception {
		JNDIManager.terminate();
		Field instancia = JNDIManager.class.getDeclaredField("SingInstance");
		instancia.setAccessible(true);
		anteriores.add(instancia.get(null));
		Field iniciado = JNDIManager.class.getDeclaredField("started");
		iniciado.setAccessible(true);
		iniciado.setBoolean(null, false);
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=igrupobbva", "secAuthority=Default", "ou=bbvamexico");
		config.setSchema(null);
		config.addAdditionalBindCredentials("cn=root", "secreto");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 1389, null));
		InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
		ldap.importFromLDIF(true, new File(DirectorioPruebas.class.getResource("/ldap/directorio.ldif").toURI()));
		ldap.startListening();
		return ldap;
	}
}
