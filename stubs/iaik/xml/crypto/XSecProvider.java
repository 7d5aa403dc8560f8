// Stand-in for XSECT iaik.xml.crypto.XSecProvider (the commercial library can't be had): a JSR-105 provider
// named "XSECT" that serves the "DOM" XMLSignatureFactory, KeyInfoFactory and the transforms and
// canonicalizations by handing out the JDK's own (provider "XMLDSig").
package iaik.xml.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

public class XSecProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public XSecProvider() {
		super("XSECT", "1.0", "XSECT stand-in: XML signatures served by the JDK (XMLDSig)");
		Provider jdk = Security.getProvider("XMLDSig");
		for (final Provider.Service s : jdk.getServices()) {
			Map<String, String> atributos = null;
			if (s.getAttribute("MechanismType") != null) {
				atributos = new HashMap<String, String>();
				atributos.put("MechanismType", s.getAttribute("MechanismType"));
			}
			putService(new Provider.Service(this, s.getType(), s.getAlgorithm(), s.getClassName(), null, atributos) {
				public Object newInstance(Object param) throws NoSuchAlgorithmException {
					return s.newInstance(param);
				}
			});
		}
	}
}
