// Stand-in for the signature object of IXSIL's iaik.ixsil.core.Verifier (the commercial library can't be
// had): verify() validates the ds:Signature with the JDK's javax.xml.crypto.dsig, taking the key from its
// KeyInfo, and throws SignatureException naming what does not match. Like the old library it accepts SHA-1
// (the JDK's secure validation, which refuses it, is turned off for this check).
package iaik.ixsil.core;

import iaik.ixsil.exceptions.SignatureException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;
import iaik.xml.crypto.utils.KeySelectorImpl;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Element;

public class VerifierSignature {

	private final Element elemento;
	private final URI baseURI;

	VerifierSignature(Element elemento, URI baseURI) {
		this.elemento = elemento;
		this.baseURI = baseURI;
	}

	public void verify() throws SignatureException, MarshalException, XMLSignatureException {
		DOMValidateContext ctx = new DOMValidateContext(new KeySelectorImpl(), elemento);
		ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		if (baseURI != null)
			try {
				ctx.setBaseURI(baseURI.toString());
			} catch (IllegalArgumentException e) {
				// not a usable base (e.g. a "data" URI holding the document); same-document references need none
			}
		XMLSignature firma = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
		if (firma.validate(ctx)) {
			IXSILInit.log("Signature verified");
			return;
		}
		StringBuffer sb = new StringBuffer("Signature verification failed:");
		if (!firma.getSignatureValue().validate(ctx))
			sb.append(" signature value does not match;");
		List refs = firma.getSignedInfo().getReferences();
		for (int i = 0; i < refs.size(); i++) {
			Reference r = (Reference) refs.get(i);
			if (!r.validate(ctx))
				sb.append(" digest of reference ").append(i).append(" (URI=\"").append(r.getURI()).append("\") does not match;");
		}
		IXSILInit.log(sb.toString());
		throw new SignatureException(sb.toString());
	}
}
