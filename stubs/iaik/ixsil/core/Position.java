// Stand-in for IXSIL iaik.ixsil.core.Position (the commercial library can't be had): where a new signature
// goes: as a child of the element the XPath expression selects (namespaces as "prefix uri ..."), before its
// element child number indice (counted from 0), or last when it has no more element children.
package iaik.ixsil.core;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Position {

	private final String xpath;
	private final String nsDecls;
	private final int indice;

	public Position(String xpath, String nsDecls, int indice) {
		this.xpath = xpath;
		this.nsDecls = nsDecls;
		this.indice = indice;
	}

	Node padre(Document doc) throws XPathExpressionException {
		return XPaths.nodo(doc, xpath, nsDecls);
	}

	Node siguiente(Node padre) {
		int n = 0;
		for (Node h = padre.getFirstChild(); h != null; h = h.getNextSibling())
			if (h.getNodeType() == Node.ELEMENT_NODE && n++ == indice)
				return h;
		return null;
	}
}
