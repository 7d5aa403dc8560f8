// Stand-in for IXSIL iaik.ixsil.core.Verifier (the commercial library can't be had): finds the ds:Signature
// that the selector XPath picks (namespaces as "prefix uri ...") in a parsed document, or in one read from a
// stream and, when a schema file is given, validated against it; getSignature().verify() checks it.
package iaik.ixsil.core;

import iaik.ixsil.util.URI;

import java.io.File;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class Verifier {

	private final VerifierSignature firma;

	/** The last argument is not used (the project passes null). */
	public Verifier(InputStream in, URI baseURI, String selector, String nsDecls, String xsdFile, String reservado)
			throws Exception {
		this(parse(in, xsdFile), baseURI, selector, nsDecls);
	}

	public Verifier(Document doc, URI baseURI, String selector, String nsDecls) throws Exception {
		Node n = XPaths.nodo(doc, selector, nsDecls);
		if (n.getNodeType() != Node.ELEMENT_NODE)
			throw new IllegalArgumentException("Selector " + selector + " does not pick an element");
		firma = new VerifierSignature((Element) n, baseURI);
	}

	private static Document parse(InputStream in, String xsdFile) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		if (xsdFile != null)
			dbf.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(xsdFile)));
		DocumentBuilder db = dbf.newDocumentBuilder();
		db.setErrorHandler(new DefaultHandler() {
			public void error(SAXParseException e) throws SAXException {
				throw e;
			}
		});
		return db.parse(in);
	}

	public VerifierSignature getSignature() {
		return firma;
	}
}
