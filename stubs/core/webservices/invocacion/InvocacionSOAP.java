// Stand-in for the bank's CORE web-services library (core.*, not served): SOAP 1.1 client. The request
// is built with SAAJ from the WSDL and the input map, posted over HTTP with java.net, and the response
// is read back with SAAJ into nested maps.
// Input map: "OPERACION" names the operation; a String value is a child element with that text, a map
// a child element with those children, and a map keyed "0", "1", ... repeats the element once per entry.
// Result map: { body element name -> content }, where content is the text of a leaf element, or a map
// of its children; an element whose children (two or more) share one name becomes a map keyed
// "0", "1", ... of { child name -> content }.
package core.webservices.invocacion;

import com.meltenix.de.herramienta.ImportadorWSDL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InvocacionSOAP implements CoreInvocacionIF {

	public String getSoapAction(ImportadorWSDL wsdl, String operacion) {
		return wsdl.getSoapAction(operacion);
	}

	public Object getMensajeSOAP(String url, HashMap entrada, ImportadorWSDL wsdl) throws Exception {
		QName elemento = wsdl.getElementoEntrada((String) entrada.get("OPERACION"));
		SOAPMessage mensaje = MessageFactory.newInstance().createMessage();
		SOAPElement raiz = mensaje.getSOAPBody().addChildElement(new QName(elemento.getNamespaceURI(), elemento.getLocalPart(), "ns1"));
		String nsHijos = wsdl.isCualificado(elemento.getNamespaceURI()) ? elemento.getNamespaceURI() : "";
		for (Iterator it = entrada.keySet().iterator(); it.hasNext();) {
			String clave = (String) it.next();
			if (!"OPERACION".equals(clave)) anadir(raiz, nsHijos, clave, entrada.get(clave));
		}
		mensaje.saveChanges();
		return mensaje;
	}

	private void anadir(SOAPElement padre, String ns, String nombre, Object valor) throws SOAPException {
		QName qn = ns.length() > 0 ? new QName(ns, nombre, "ns1") : new QName(nombre);
		if (valor instanceof Map && ((Map) valor).containsKey("0")) {
			Map indexado = (Map) valor;
			for (int i = 0; indexado.containsKey(String.valueOf(i)); i++) anadir(padre, ns, nombre, indexado.get(String.valueOf(i)));
		} else if (valor instanceof Map) {
			SOAPElement e = padre.addChildElement(qn);
			for (Iterator it = ((Map) valor).entrySet().iterator(); it.hasNext();) {
				Map.Entry h = (Map.Entry) it.next();
				anadir(e, ns, (String) h.getKey(), h.getValue());
			}
		} else {
			padre.addChildElement(qn).addTextNode(valor == null ? "" : valor.toString());
		}
	}

	private static int entero(String[] conf, int i) {
		try {
			return Integer.parseInt(conf[i].trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String dato(String[] conf, int i) {
		return conf != null && conf.length > i && conf[i] != null ? conf[i].trim() : "";
	}

	public String invocar(String url, Object mensaje, String[] conf, String soapAction, String[] custodio) throws Exception {
		Proxy proxy = Proxy.NO_PROXY;
		String proxyHost = dato(conf, 0);
		if (proxyHost.length() > 0) {
			int dp = proxyHost.indexOf(':');
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(dp > 0 ? proxyHost.substring(0, dp) : proxyHost,
					dp > 0 ? Integer.parseInt(proxyHost.substring(dp + 1)) : 80));
		}
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection(proxy);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setConnectTimeout(conf != null && conf.length > 7 ? entero(conf, 7) : 0);
		con.setReadTimeout(conf != null && conf.length > 6 ? entero(conf, 6) : 0);
		con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		con.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
		if (dato(conf, 1).length() > 0) con.setRequestProperty("Proxy-Authorization", basic(dato(conf, 1), dato(conf, 2)));
		if (dato(conf, 3).length() > 0) con.setRequestProperty("Authorization", basic(dato(conf, 3), dato(conf, 4)));
		try (OutputStream out = con.getOutputStream()) {
			((SOAPMessage) mensaje).writeTo(out);
		}
		// A SOAP fault comes with status 500: its body is the answer too.
		InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
		if (in == null) throw new java.io.IOException("HTTP " + con.getResponseCode() + " without body from " + url);
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
			con.disconnect();
		}
	}

	private static String basic(String usuario, String clave) {
		return "Basic " + Base64.getEncoder().encodeToString((usuario + ":" + clave).getBytes(StandardCharsets.UTF_8));
	}

	public String getContenidoMensajeSOAP(Object mensaje) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((SOAPMessage) mensaje).writeTo(out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	private static SOAPEnvelope leer(String respuesta) throws Exception {
		MimeHeaders cabeceras = new MimeHeaders();
		cabeceras.addHeader("Content-Type", "text/xml; charset=utf-8");
		SOAPMessage m = MessageFactory.newInstance().createMessage(cabeceras, new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.UTF_8)));
		return m.getSOAPPart().getEnvelope();
	}

	public boolean isRespuestaValida(String respuesta) {
		try {
			return !leer(respuesta).getBody().hasFault();
		} catch (Exception e) {
			return false;
		}
	}

	public Object string2SOAPEnvelope(String respuesta, boolean devolverSobre) throws Exception {
		SOAPEnvelope sobre = leer(respuesta);
		SOAPBody body = sobre.getBody();
		if (body.hasFault()) {
			SOAPFault f = body.getFault();
			return new Object[] {f.getFaultCode(), f.getFaultString(), f.getFaultActor(),
					f.getDetail() == null ? null : f.getDetail().getTextContent()};
		}
		if (!devolverSobre) throw new SOAPException("The response holds no SOAP fault");
		return sobre;
	}

	public Map getResultado(Object sobre, String operacion, String respuesta) throws Exception {
		TreeMap resultado = new TreeMap();
		NodeList hijos = ((SOAPEnvelope) sobre).getBody().getChildNodes();
		for (int i = 0; i < hijos.getLength(); i++) {
			if (hijos.item(i) instanceof Element) {
				Element e = (Element) hijos.item(i);
				resultado.put(e.getLocalName(), contenido(e));
				break;
			}
		}
		return resultado;
	}

	private Object contenido(Element e) {
		LinkedHashMap hijos = new LinkedHashMap();
		int n = 0;
		String nombreComun = null;
		boolean repetidos = true;
		for (Node h = e.getFirstChild(); h != null; h = h.getNextSibling()) {
			if (h instanceof Element) {
				String nombre = h.getLocalName();
				if (nombreComun == null) nombreComun = nombre;
				else if (!nombreComun.equals(nombre)) repetidos = false;
				LinkedHashMap uno = new LinkedHashMap();
				uno.put(nombre, contenido((Element) h));
				hijos.put(String.valueOf(n++), uno);
			}
		}
		if (n == 0) return e.getTextContent();
		if (n > 1 && repetidos) return hijos;
		LinkedHashMap campos = new LinkedHashMap();
		for (Iterator it = hijos.values().iterator(); it.hasNext();) campos.putAll((Map) it.next());
		return campos;
	}
}
