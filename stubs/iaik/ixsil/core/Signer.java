// Stand-in for IXSIL iaik.ixsil.core.Signer (the commercial library can't be had): parses the document to be
// signed (namespace aware) and holds the enveloped signature that sign() will insert at the given Position.
// The base URI is not used: the project's references are all same-document ("").
package iaik.ixsil.core;

import iaik.ixsil.util.URI;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Signer {

	private final Document documento;
	private final SignerSignature firma;

	public Signer(InputStream in, URI baseURI, Position posicion) throws IOException, SAXException,
			ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		documento = dbf.newDocumentBuilder().parse(in);
		firma = new SignerSignature(documento, posicion);
	}

	public SignerSignature getSignature() {
		return firma;
	}

	public Document toDocument() {
		return documento;
	}
}
