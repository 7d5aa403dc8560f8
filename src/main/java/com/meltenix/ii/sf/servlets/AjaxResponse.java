package com.meltenix.ii.sf.servlets;

import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Respuesta XML de las peticiones AJAX nativas de ABaD (paginas "abadajax"): los datos de salida
 * de la operacion, como Hashtable del bean de la JSP o como KeyedCollection del contexto, se
 * escriben como
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;datos&gt;&lt;campo&gt;valor&lt;/campo&gt;&lt;registro&gt;...&lt;/registro&gt;&lt;lista&gt;&lt;elemento&gt;...&lt;/elemento&gt;&lt;/lista&gt;&lt;/datos&gt;
 * </pre>
 * (Hashtable/KeyedCollection = elemento con un hijo por clave, Vector/IndexedCollection = un
 * "elemento" por posicion, el resto = texto).
 */
public class AjaxResponse {

	/**
	 * No newline follows the header; the root element comes right after it.
	 */
	public static final String CABECERA = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	public AjaxResponse() {
	}

	public String createResponse(Hashtable datos) {
		StringBuffer sb = new StringBuffer(CABECERA);
		escribir(sb, "datos", datos);
		return sb.toString();
	}

	public String createResponse(KeyedCollection datos) {
		StringBuffer sb = new StringBuffer(CABECERA);
		escribir(sb, "datos", datos);
		return sb.toString();
	}

	/**
	 * Recursive. nombre is written as the tag name without escaping, so keys and DataElement names
	 * must be valid XML names.
	 */
	protected void escribir(StringBuffer sb, String nombre, Object valor) {
		sb.append('<').append(nombre).append('>');
		if (valor instanceof Hashtable) {
			Hashtable tabla = (Hashtable) valor;
			// Hashtable enumeration order is unspecified, so the order of child elements can
			// change from one call to the next.
			for (Enumeration e = tabla.keys(); e.hasMoreElements();) {
				Object clave = e.nextElement();
				escribir(sb, clave.toString(), tabla.get(clave));
			}
		} else if (valor instanceof Vector) {
			for (Enumeration e = ((Vector) valor).elements(); e.hasMoreElements();) {
				escribir(sb, "elemento", e.nextElement());
			}
		} else if (valor instanceof KeyedCollection) {
			for (Enumeration e = ((KeyedCollection) valor).getElements().elements(); e.hasMoreElements();) {
				DataElement elemento = (DataElement) e.nextElement();
				escribir(sb, elemento.getName(), elemento);
			}
		} else if (valor instanceof IndexedCollection) {
			for (Enumeration e = ((IndexedCollection) valor).getElements().elements(); e.hasMoreElements();) {
				escribir(sb, "elemento", e.nextElement());
			}
		} else if (valor instanceof DataElement) {
			escribirTexto(sb, ((DataElement) valor).getValue());
		} else {
			escribirTexto(sb, valor);
		}
		sb.append("</").append(nombre).append('>');
	}

	protected void escribirTexto(StringBuffer sb, Object valor) {
		// A null value leaves an empty element, e.g. <campo></campo>.
		if (valor == null) {
			return;
		}
		String texto = valor.toString();
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			// Only the five predefined XML entities are escaped; e.g. a<b&"c" becomes
			// a&lt;b&amp;&quot;c&quot;. Every other character is copied unchanged.
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
	}
}
