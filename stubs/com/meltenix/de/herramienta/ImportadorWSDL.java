// Stand-in for the WSDL reader of the bank's CORE web-services library (com.meltenix.de.herramienta, not
// served): reads a WSDL 1.1 file (SOAP 1.1 binding) with the JDK's DOM parser.
package com.meltenix.de.herramienta;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImportadorWSDL {

	private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";
	private static final String SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";

	private Document wsdl;

	public ImportadorWSDL(String ficheroWSDL) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		wsdl = f.newDocumentBuilder().parse(new java.io.File(ficheroWSDL));
	}

	public void liberar() {
		wsdl = null;
	}

	private Element hijo(Element padre, String ns, String nombre, String atributoName) {
		NodeList l = padre.getElementsByTagNameNS(ns, nombre);
		for (int i = 0; i < l.getLength(); i++) {
			Element e = (Element) l.item(i);
			if (atributoName == null || atributoName.equals(e.getAttribute("name"))) return e;
		}
		return null;
	}

	private String local(String qname) {
		return qname.substring(qname.indexOf(':') + 1);
	}

	public String getTargetNamespace() {
		return wsdl.getDocumentElement().getAttribute("targetNamespace");
	}

	// SOAPAction of the operation in the SOAP binding; "" when none is declared.
	public String getSoapAction(String operacion) {
		NodeList l = wsdl.getElementsByTagNameNS(WSDL, "binding");
		for (int i = 0; i < l.getLength(); i++) {
			Element op = hijo((Element) l.item(i), WSDL, "operation", operacion);
			Element soapOp = op == null ? null : hijo(op, SOAP, "operation", null);
			if (soapOp != null) return soapOp.getAttribute("soapAction");
		}
		return "";
	}

	// Element that the request body holds: the input part's element (document style), else the
	// operation itself in the namespace of soap:body (rpc style).
	public QName getElementoEntrada(String operacion) {
		Element tipoPuerto = hijo(wsdl.getDocumentElement(), WSDL, "portType", null);
		Element op = tipoPuerto == null ? null : hijo(tipoPuerto, WSDL, "operation", operacion);
		if (op == null) throw new IllegalArgumentException("Operation " + operacion + " not in the WSDL");
		Element input = hijo(op, WSDL, "input", null);
		Element mensaje = input == null ? null : hijo(wsdl.getDocumentElement(), WSDL, "message", local(input.getAttribute("message")));
		Element parte = mensaje == null ? null : hijo(mensaje, WSDL, "part", null);
		if (parte != null && parte.hasAttribute("element")) {
			String qn = parte.getAttribute("element");
			String prefijo = qn.indexOf(':') > 0 ? qn.substring(0, qn.indexOf(':')) : null;
			return new QName(parte.lookupNamespaceURI(prefijo), local(qn));
		}
		Element body = hijo(wsdl.getDocumentElement(), SOAP, "body", null);
		String ns = body != null && body.hasAttribute("namespace") ? body.getAttribute("namespace") : getTargetNamespace();
		return new QName(ns, operacion);
	}

	// True when the schema of that namespace qualifies its local elements.
	public boolean isCualificado(String namespace) {
		NodeList l = wsdl.getElementsByTagNameNS(XSD, "schema");
		for (int i = 0; i < l.getLength(); i++) {
			Element s = (Element) l.item(i);
			if (namespace.equals(s.getAttribute("targetNamespace"))) return "qualified".equals(s.getAttribute("elementFormDefault"));
		}
		return false;
	}

	// Name of the schema element declared as clave, written as the WSDL writes it (case may differ);
	// null when the types don't declare it. padre (a record index) doesn't change the answer.
	public String getHijoCorrecto(String padre, String clave) {
		NodeList l = wsdl.getElementsByTagNameNS(XSD, "element");
		for (int i = 0; i < l.getLength(); i++) {
			String nombre = ((Element) l.item(i)).getAttribute("name");
			if (nombre.equalsIgnoreCase(clave)) return nombre;
		}
		return null;
	}
}
