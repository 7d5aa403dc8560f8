// Stand-in for WebSphere's naming client com.ibm.ejs.ns.jndi.CNInitialContextFactory (the application server can't be
// had): the server's names ("jdbc/abad") are looked up in the application's own java:comp/env, where the container
// binds the resource references of web.xml. The provider URL is not used.
package com.ibm.ejs.ns.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class CNInitialContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable environment) throws NamingException {
		return (Context) new InitialContext().lookup("java:comp/env");
	}
}
