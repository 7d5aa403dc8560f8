// Stand-in for XSECT iaik.xml.crypto.utils.KeySelectorImpl (the commercial library can't be had): a JSR-105
// KeySelector that returns the public key a ds:KeyInfo carries: that of the first certificate of an
// X509Data, or a KeyValue's key.
package iaik.xml.crypto.utils;

import java.security.Key;
import java.security.KeyException;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;

public class KeySelectorImpl extends KeySelector {

	public KeySelectorImpl() {
	}

	/**
	 * purpose, method and context are not read: the key comes from the first certificate-bearing
	 * X509Data or the first KeyValue, in KeyInfo order, whatever the signature algorithm.
	 */
	public KeySelectorResult select(KeyInfo keyInfo, KeySelector.Purpose purpose, AlgorithmMethod method,
			XMLCryptoContext context) throws KeySelectorException {
		if (keyInfo == null)
			throw new KeySelectorException("Signature has no KeyInfo");
		for (Iterator it = keyInfo.getContent().iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof X509Data) {
				for (Iterator c = ((X509Data) o).getContent().iterator(); c.hasNext();) {
					Object x = c.next();
					if (x instanceof X509Certificate)
						return resultado(((X509Certificate) x).getPublicKey());
				}
			} else if (o instanceof KeyValue) {
				try {
					return resultado(((KeyValue) o).getPublicKey());
				} catch (KeyException e) {
					throw new KeySelectorException(e);
				}
			}
		}
		throw new KeySelectorException("No key found in KeyInfo");
	}

	private static KeySelectorResult resultado(final Key clave) {
		return new KeySelectorResult() {
			public Key getKey() {
				return clave;
			}
		};
	}
}
