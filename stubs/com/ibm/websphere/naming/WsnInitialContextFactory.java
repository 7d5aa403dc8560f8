// Stand-in for WebSphere's naming client com.ibm.websphere.naming.WsnInitialContextFactory (the application server
// can't be had): as CNInitialContextFactory, the server's names are looked up in the application's java:comp/env.
package com.ibm.websphere.naming;

public class WsnInitialContextFactory extends com.ibm.ejs.ns.jndi.CNInitialContextFactory {
}
