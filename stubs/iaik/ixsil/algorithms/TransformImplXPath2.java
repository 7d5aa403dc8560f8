// Stand-in for IXSIL iaik.ixsil.algorithms.TransformImplXPath2 (the commercial library can't be had): the
// XPath Filter 2.0 transform, applied by the JDK. Filter types: 0 intersect, 1 subtract, 2 union; the
// namespace map gives the prefixes the XPath expression uses (prefix -> URI).
package iaik.ixsil.algorithms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.spec.XPathFilter2ParameterSpec;
import javax.xml.crypto.dsig.spec.XPathType;

public class TransformImplXPath2 {

	private static final XPathType.Filter[] FILTROS = { XPathType.Filter.INTERSECT, XPathType.Filter.SUBTRACT,
			XPathType.Filter.UNION };

	private final List<XPathType> filtros = new ArrayList<XPathType>();

	public void addXPathFilter(String xpath, int tipo, HashMap nsDecls) {
		if (tipo < 0 || tipo >= FILTROS.length)
			throw new IllegalArgumentException("Unknown XPath filter type " + tipo);
		Map<String, String> ns = new HashMap<String, String>();
		if (nsDecls != null)
			for (Iterator it = nsDecls.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				ns.put((String) e.getKey(), e.getValue().toString());
			}
		filtros.add(new XPathType(xpath, FILTROS[tipo], ns));
	}

	public String getURI() {
		return Transform.XPATH2;
	}

	public XPathFilter2ParameterSpec getParameterSpec() {
		return new XPathFilter2ParameterSpec(filtros);
	}
}
