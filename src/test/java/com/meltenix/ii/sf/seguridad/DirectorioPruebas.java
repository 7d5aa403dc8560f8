package com.meltenix.ii.sf.seguridad;

import java.io.File;
import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * The directory of the tests, as the README starts it with UnboundID's in-memory directory server tool:
 * base DNs o=igrupobbva and secAuthority=Default, no schema, bind cn=root/secreto, 127.0.0.1:1389 (the
 * URI of ATAE.TATAELDS in sql/seguridad.sql), entries from the shipped ldap/directorio.ldif.
 */
public class DirectorioPruebas {

	public static InMemoryDirectoryServer arranca() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=igrupobbva", "secAuthority=Default");
		config.setSchema(null);
		config.addAdditionalBindCredentials("cn=root", "secreto");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 1389, null));
		InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
		ldap.importFromLDIF(true, new File(DirectorioPruebas.class.getResource("/ldap/directorio.ldif").toURI()));
		ldap.startListening();
		return ldap;
	}
}
