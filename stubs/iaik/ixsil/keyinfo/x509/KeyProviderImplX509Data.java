// Stand-in for IXSIL iaik.ixsil.keyinfo.x509.KeyProviderImplX509Data (the commercial library can't be
// had): the ds:X509Data elements a signature's KeyInfo carries, built as JDK javax.xml.crypto structures
// (the JDK writes them into the signature's document, so the document given here is not needed).
package iaik.ixsil.keyinfo.x509;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;

import org.w3c.dom.Document;

public class KeyProviderImplX509Data {

	private final List<X509Data> datos = new ArrayList<X509Data>();

	public KeyProviderImplX509Data(Document doc) {
	}

	public void insertX509DataAt(X509Data x509Data, int posicion) {
		datos.add(posicion, x509Data);
	}

	/** The X509Data elements for a KeyInfo. */
	public List<javax.xml.crypto.dsig.keyinfo.X509Data> toKeyInfoContent(KeyInfoFactory kif) {
		List<javax.xml.crypto.dsig.keyinfo.X509Data> l = new ArrayList<javax.xml.crypto.dsig.keyinfo.X509Data>();
		for (X509Data d : datos)
			l.add(kif.newX509Data(d.getCertificates()));
		return l;
	}
}
