// Stand-in for IXSIL iaik.ixsil.keyinfo.KeyManagerImpl (the commercial library can't be had): gathers the
// key providers whose content makes up a signature's ds:KeyInfo, built by the JDK (the document given here
// is not needed for that).
package iaik.ixsil.keyinfo;

import iaik.ixsil.keyinfo.x509.KeyProviderImplX509Data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;

import org.w3c.dom.Document;

public class KeyManagerImpl {

	private final List<KeyProviderImplX509Data> proveedores = new ArrayList<KeyProviderImplX509Data>();

	public KeyManagerImpl(Document doc) {
	}

	public void addKeyProvider(KeyProviderImplX509Data proveedor) {
		proveedores.add(proveedor);
	}

	/** The KeyInfo for the signature, or null when there is nothing to put in it. */
	public KeyInfo toKeyInfo(KeyInfoFactory kif) {
		List<XMLStructure> contenido = new ArrayList<XMLStructure>();
		for (KeyProviderImplX509Data p : proveedores)
			contenido.addAll(p.toKeyInfoContent(kif));
		return contenido.isEmpty() ? null : kif.newKeyInfo(contenido);
	}
}
