// Stand-in for the bank's CORE web-services library (core.*, not served): signs a SOAP message with an
// enveloped XML signature (RSA-SHA256, whole envelope) put first in the SOAP header, and verifies
// one, through the JDK's javax.xml.crypto.dsig.
package core.webservices.segu.firma;

import core.webservices.soap.CoreSoapUtils;

import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FirmaXMLDSig implements CoreFirmaIF {

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private String[] conectorEnvio;
	private String[] conectorRespuesta;

	public void inicializar(int envioRespuesta, String[] conectorEnvio, String[] conectorRespuesta) {
		this.conectorEnvio = conectorEnvio;
		this.conectorRespuesta = conectorRespuesta != null ? conectorRespuesta : conectorEnvio;
	}

	public SOAPMessage firmarMensaje(SOAPMessage mensaje) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		mensaje.writeTo(out);
		Document doc = CoreSoapUtils.documento(out.toByteArray());
		Element sobre = doc.getDocumentElement();
		NodeList l = doc.getElementsByTagNameNS(SOAP_ENV, "Header");
		Element cabecera = l.getLength() > 0 ? (Element) l.item(0) : null;
		if (cabecera == null) {
			cabecera = doc.createElementNS(SOAP_ENV, sobre.getPrefix() + ":Header");
			sobre.insertBefore(cabecera, sobre.getFirstChild());
		}
		KeyStore ks = CoreSoapUtils.almacen(conectorEnvio);
		PrivateKey clave = (PrivateKey) ks.getKey(conectorEnvio[2], conectorEnvio[1].toCharArray());
		X509Certificate cert = (X509Certificate) ks.getCertificate(conectorEnvio[2]);
		XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
		Reference ref = f.newReference("", f.newDigestMethod(DigestMethod.SHA256, null),
				Collections.singletonList(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
		SignedInfo si = f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				f.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), Collections.singletonList(ref));
		KeyInfoFactory kif = f.getKeyInfoFactory();
		XMLSignature firma = f.newXMLSignature(si, kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(cert)))));
		firma.sign(new DOMSignContext(clave, cabecera, cabecera.getFirstChild()));
		return CoreSoapUtils.mensaje(doc);
	}

	public void verificarMensajeFirmado(SOAPEnvelope sobre) throws Exception {
		Document doc = CoreSoapUtils.documento(CoreSoapUtils.serializar(sobre));
		NodeList l = doc.getElementsByTagNameNS(CoreSoapUtils.DSIG, "Signature");
		if (l.getLength() == 0) throw new Exception("The message is not signed");
		KeyStore ks = CoreSoapUtils.almacen(conectorRespuesta);
		DOMValidateContext ctx = new DOMValidateContext(ks.getCertificate(conectorRespuesta[2]).getPublicKey(), l.item(0));
		if (!XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx)) {
			throw new Exception("The message signature does not verify");
		}
	}
}
