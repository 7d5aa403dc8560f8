// Stand-in for IBM's JSSE provider com.ibm.jsse.IBMJSSEProvider (IBM's JDK-only class can't be had): a
// provider named "IBMJSSE" that serves the same SSLContext, KeyManagerFactory and TrustManagerFactory
// algorithms as the JDK's SunJSSE, handing out SunJSSE's own implementations.
package com.ibm.jsse;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

public class IBMJSSEProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public IBMJSSEProvider() {
		super("IBMJSSE", "1.0", "IBMJSSE stand-in: JSSE served by SunJSSE");
		for (final Provider.Service s : Security.getProvider("SunJSSE").getServices()) {
			putService(new Provider.Service(this, s.getType(), s.getAlgorithm(), s.getClassName(), null, null) {
				public Object newInstance(Object param) throws NoSuchAlgorithmException {
					return s.newInstance(param);
				}
			});
		}
	}
}
