// Stand-in for the signature object of IXSIL's iaik.ixsil.core.Signer (the commercial library can't be had):
// sign() builds the ds:Signature from the signed info, key manager and Id with the JDK's
// javax.xml.crypto.dsig and inserts it into the document at the signer's Position (prefix "dsig").
package iaik.ixsil.core;

import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.keyinfo.KeyManagerImpl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SignerSignature {

	private final Document documento;
	private final Position posicion;
	private final SignerSignedInfo signedInfo = new SignerSignedInfo();
	private KeyManagerImpl keyManager;
	private String id;

	SignerSignature(Document documento, Position posicion) {
		this.documento = documento;
		this.posicion = posicion;
	}

	public SignerSignedInfo getSignerSignedInfo() {
		return signedInfo;
	}

	public void setKeyManager(KeyManagerImpl keyManager) {
		this.keyManager = keyManager;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void sign() throws Exception {
		if (signedInfo.algoritmo == null || signedInfo.algoritmo.getSignerKey() == null)
			throw new IllegalStateException("No signature algorithm or signer key set");
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		List<Reference> refs = new ArrayList<Reference>();
		for (SignerReference r : signedInfo.referencias)
			refs.add(r.toReference(fac));
		SignedInfo si = fac.newSignedInfo(
				fac.newCanonicalizationMethod(signedInfo.canonicalizacion.getURI(), (C14NMethodParameterSpec) null),
				fac.newSignatureMethod(signedInfo.algoritmo.getURI(), null), refs);
		KeyInfo ki = keyManager == null ? null : keyManager.toKeyInfo(fac.getKeyInfoFactory());
		Node padre = posicion.padre(documento);
		Node siguiente = posicion.siguiente(padre);
		DOMSignContext ctx = siguiente == null ? new DOMSignContext(signedInfo.algoritmo.getSignerKey(), padre)
				: new DOMSignContext(signedInfo.algoritmo.getSignerKey(), padre, siguiente);
		ctx.putNamespacePrefix(XMLSignature.XMLNS, "dsig");
		fac.newXMLSignature(si, ki, null, id, null).sign(ctx);
		IXSILInit.log("Signature " + id + " created with " + refs.size() + " reference(s)");
	}
}
