// Stand-in for the bank's CORE web-services library (core.*, not served): SOAP helpers shared by the
// stand-in cipher and signature wrappers.
package core.webservices.soap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CoreSoapUtils {

	public static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";
	public static final String XENC = "http://www.w3.org/2001/04/xmlenc#";

	// Security elements are put first in the header, so the first one found was applied last: when it
	// is the signature, the signature is checked before decrypting.
	public static boolean isValidarPrimero(SOAPEnvelope sobre) {
		try {
			SOAPHeader cabecera = sobre.getHeader();
			for (Node n = cabecera == null ? null : cabecera.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (DSIG.equals(n.getNamespaceURI()) && "Signature".equals(n.getLocalName())) return true;
				if (XENC.equals(n.getNamespaceURI()) && "ReferenceList".equals(n.getLocalName())) return false;
			}
		} catch (Exception e) {
			// no header: nothing to check first
		}
		return false;
	}

	// Connector: 0 keystore file, 1 password, 2 alias, 3 type (default PKCS12).
	public static KeyStore almacen(String[] conector) throws Exception {
		KeyStore ks = KeyStore.getInstance(conector.length > 3 && conector[3].length() > 0 ? conector[3] : "PKCS12");
		try (InputStream in = new FileInputStream(conector[0])) {
			ks.load(in, conector[1].toCharArray());
		}
		return ks;
	}

	public static byte[] serializar(Node nodo) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.transform(new DOMSource(nodo), new StreamResult(out));
		return out.toByteArray();
	}

	public static Document documento(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	public static SOAPMessage mensaje(Document doc) throws Exception {
		MimeHeaders cabeceras = new MimeHeaders();
		cabeceras.addHeader("Content-Type", "text/xml; charset=utf-8");
		SOAPMessage m = MessageFactory.newInstance().createMessage(cabeceras, new ByteArrayInputStream(serializar(doc)));
		m.saveChanges();
		return m;
	}
}
