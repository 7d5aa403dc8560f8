package com.meltenix.ii.sf.base;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Normaliza el documento XML recibido (notarios) antes de desformatearlo con BbvaXMLFormat:
 * el nodo nodeToMove se mueve, con todo su contenido, dentro del elemento parentKey, para que
 * quede donde lo espera el formato. El documento se modifica en el propio objeto.
 */
public class BbvaXMLFormatCBTFNormalize {

	private Document mainDoc = null;
	private String parentKey = null;
	private String nodeToMove = null;

	public BbvaXMLFormatCBTFNormalize(Document doc, String parentKey, String nodeToMove) {
		this.mainDoc = doc;
		this.parentKey = parentKey;
		this.nodeToMove = nodeToMove;
	}

	/**
	 * Mueve el primer elemento nodeToMove como ultimo hijo del primer elemento parentKey.
	 * Sin parentKey o nodeToMove configurados el documento no cambia.
	 * @exception Exception si falta alguno de los dos elementos en el documento.
	 */
	public void doNotariosTransform() throws Exception {
		if (parentKey == null || nodeToMove == null)
			return;
		// getElementsByTagName returns matches in document order, so only the first element of
		// each name is used and any later ones stay where they are.
		Element padre = primerElemento(parentKey);
		Element nodo = primerElemento(nodeToMove);
		if (padre == null || nodo == null)
			throw new Exception("No se encuentra el nodo " + (padre == null ? parentKey : nodeToMove) + " en el XML");
		// Un nodo no puede moverse dentro de si mismo
		for (Node n = padre; n != null; n = n.getParentNode())
			if (n == nodo)
				throw new Exception("El nodo " + nodeToMove + " contiene a " + parentKey);
		// A node that is already a direct child of padre is left in place, so it keeps its
		// position and does not become the last child.
		if (nodo.getParentNode() != padre) {
			nodo.getParentNode().removeChild(nodo);
			padre.appendChild(nodo);
		}
		// Taking the node out can leave two text nodes side by side; normalize merges adjacent
		// text nodes across the whole document.
		mainDoc.normalize();
	}

	public Document getMainDoc() {
		return mainDoc;
	}

	private Element primerElemento(String nombre) {
		NodeList lista = mainDoc.getElementsByTagName(nombre);
		return lista.getLength() > 0 ? (Element) lista.item(0) : null;
	}
}
