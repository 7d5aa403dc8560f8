// Stand-in part of IXSIL's core (the commercial library can't be had): evaluates the XPath expressions that
// locate a signature or its parent, with namespace declarations given as "prefix uri prefix uri ...".
package iaik.ixsil.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

final class XPaths {

	private XPaths() {
	}

	static Node nodo(Node contexto, String expresion, String nsDecls) throws XPathExpressionException {
		final Map<String, String> ns = new HashMap<String, String>();
		if (nsDecls != null)
			for (StringTokenizer st = new StringTokenizer(nsDecls); st.hasMoreTokens();) {
				String prefijo = st.nextToken();
				if (!st.hasMoreTokens())
					throw new XPathExpressionException("Namespace declaration without URI: " + prefijo);
				ns.put(prefijo, st.nextToken());
			}
		XPath xp = XPathFactory.newInstance().newXPath();
		xp.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefijo) {
				String uri = ns.get(prefijo);
				return uri == null ? XMLConstants.NULL_NS_URI : uri;
			}

			public String getPrefix(String uri) {
				return null;
			}

			public Iterator<String> getPrefixes(String uri) {
				return null;
			}
		});
		Node n = (Node) xp.evaluate(expresion, contexto, XPathConstants.NODE);
		if (n == null)
			throw new XPathExpressionException("No node matches " + expresion);
		return n;
	}
}
