// Stand-in for the bank's CORE web-services library (core.*, not served): encrypts the content of the
// SOAP body with an AES key of a keystore (AES/CBC, base64 of IV + ciphertext in an XML-Encryption
// EncryptedData element, with an xenc:ReferenceList put first in the header), and decrypts it, through
// the JDK's javax.crypto.
package core.webservices.segu.cifrado;

import core.webservices.soap.CoreSoapUtils;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CifradoAES implements CoreCifradoIF {

	private String[] conectorEnvio;
	private String[] conectorRespuesta;

	public void inicializar(int envioRespuesta, String[] conectorEnvio, String[] conectorRespuesta) {
		this.conectorEnvio = conectorEnvio;
		this.conectorRespuesta = conectorRespuesta != null ? conectorRespuesta : conectorEnvio;
	}

	private static Key clave(String[] conector) throws Exception {
		return CoreSoapUtils.almacen(conector).getKey(conector[2], conector[1].toCharArray());
	}

	public SOAPMessage cifrarMensaje(SOAPMessage mensaje) throws Exception {
		SOAPBody body = mensaje.getSOAPBody();
		ByteArrayOutputStream claro = new ByteArrayOutputStream();
		while (body.getFirstChild() != null) {
			claro.write(CoreSoapUtils.serializar(body.getFirstChild()));
			body.removeChild(body.getFirstChild());
		}
		Key k = clave(conectorEnvio);
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
		byte[] cifrado = c.doFinal(claro.toByteArray());
		byte[] todo = new byte[iv.length + cifrado.length];
		System.arraycopy(iv, 0, todo, 0, iv.length);
		System.arraycopy(cifrado, 0, todo, iv.length, cifrado.length);
		SOAPElement datos = body.addChildElement("EncryptedData", "xenc", CoreSoapUtils.XENC);
		datos.setAttribute("Id", "cuerpo");
		datos.setAttribute("Type", CoreSoapUtils.XENC + "Content");
		datos.addChildElement("EncryptionMethod", "xenc").setAttribute("Algorithm", CoreSoapUtils.XENC + "aes" + k.getEncoded().length * 8 + "-cbc");
		datos.addChildElement("CipherData", "xenc").addChildElement("CipherValue", "xenc").addTextNode(Base64.getEncoder().encodeToString(todo));
		SOAPHeader cabecera = mensaje.getSOAPHeader() != null ? mensaje.getSOAPHeader() : mensaje.getSOAPPart().getEnvelope().addHeader();
		Element lista = mensaje.getSOAPPart().createElementNS(CoreSoapUtils.XENC, "xenc:ReferenceList");
		Element ref = mensaje.getSOAPPart().createElementNS(CoreSoapUtils.XENC, "xenc:DataReference");
		ref.setAttribute("URI", "#cuerpo");
		lista.appendChild(ref);
		cabecera.insertBefore(lista, cabecera.getFirstChild());
		mensaje.saveChanges();
		return mensaje;
	}

	public SOAPEnvelope descifrarMensaje(SOAPEnvelope sobre) throws Exception {
		SOAPBody body = sobre.getBody();
		NodeList l = body.getElementsByTagNameNS(CoreSoapUtils.XENC, "EncryptedData");
		if (l.getLength() == 0) throw new Exception("The message body is not encrypted");
		Element datos = (Element) l.item(0);
		byte[] todo = Base64.getMimeDecoder().decode(datos.getElementsByTagNameNS(CoreSoapUtils.XENC, "CipherValue").item(0).getTextContent());
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, clave(conectorRespuesta), new IvParameterSpec(todo, 0, 16));
		byte[] claro = c.doFinal(todo, 16, todo.length - 16);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		xml.write("<r>".getBytes("UTF-8"));
		xml.write(claro);
		xml.write("</r>".getBytes("UTF-8"));
		Document fragmento = CoreSoapUtils.documento(xml.toByteArray());
		body.removeChild(datos);
		for (Node n = fragmento.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			body.appendChild(body.getOwnerDocument().importNode(n, true));
		}
		SOAPHeader cabecera = sobre.getHeader();
		NodeList refs = cabecera == null ? null : cabecera.getElementsByTagNameNS(CoreSoapUtils.XENC, "ReferenceList");
		if (refs != null && refs.getLength() > 0) cabecera.removeChild(refs.item(0));
		return sobre;
	}
}
