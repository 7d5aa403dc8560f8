// Stand-in for XSECT iaik.xml.crypto.XSecProvider (the commercial library can't be had): a JSR-105 provider
// named "XSECT" that serves the "DOM" XMLSignatureFactory, KeyInfoFactory and the transforms and
// canonicalizations by handing out the JDK's own (provider "XMLDSig"). Its XMLSignatureFactory wraps the
// JDK's: a signature unmarshalled for validation with XSECT's KeySelectorImpl is checked without the
// JDK's secure-validation policy (which forbids rsa-sha1 and sha1), as XSECT had no such policy, and a
// failed validation goes on through every reference (the JDK stops at the first bad one), as callers then
// read each reference's status and digest input.
// The provider installs itself just ahead of "XMLDSig", as callers that ask for any "DOM" factory got
// XSECT's when it was the only JSR-105 provider; callers with other key selectors keep the JDK's default.
package iaik.xml.crypto;

import iaik.xml.crypto.utils.KeySelectorImpl;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignatureProperties;
import javax.xml.crypto.dsig.SignatureProperty;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.DigestMethodParameterSpec;
import javax.xml.crypto.dsig.spec.SignatureMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

/**
 * Re-serves each XMLDSig service under this provider: only XMLSignatureFactory is wrapped, and
 * every other service keeps just the JDK's type, algorithm, class name and MechanismType attribute
 * and is created by the JDK service itself. Building an instance also installs it in the Security
 * provider list.
 */
public class XSecProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public XSecProvider() {
		super("XSECT", "1.0", "XSECT stand-in: XML signatures served by the JDK (XMLDSig)");
		final Provider jdk = Security.getProvider("XMLDSig");
		for (final Provider.Service s : jdk.getServices()) {
			Map<String, String> atributos = null;
			if (s.getAttribute("MechanismType") != null) {
				atributos = new HashMap<String, String>();
				atributos.put("MechanismType", s.getAttribute("MechanismType"));
			}
			putService(new Provider.Service(this, s.getType(), s.getAlgorithm(), s.getClassName(), null, atributos) {
				public Object newInstance(Object param) throws NoSuchAlgorithmException {
					if (getType().equals("XMLSignatureFactory"))
						return new Fabrica(javax.xml.crypto.dsig.XMLSignatureFactory.getInstance(getAlgorithm(), jdk));
					return s.newInstance(param);
				}
			});
		}
		Provider[] p = Security.getProviders();
		for (int i = 0; i < p.length; i++)
			if (p[i] == jdk)
				Security.insertProviderAt(this, i + 1);
	}

	/** The JDK's XMLSignatureFactory, unmarshalling XSECT validations without secure validation. */
	static class Fabrica extends iaik.xml.crypto.dsig.XMLSignatureFactory {
		private final javax.xml.crypto.dsig.XMLSignatureFactory jdk;

		Fabrica(javax.xml.crypto.dsig.XMLSignatureFactory jdk) {
			this.jdk = jdk;
		}

		public XMLSignature unmarshalXMLSignature(XMLValidateContext context) throws MarshalException {
			if (!(context.getKeySelector() instanceof KeySelectorImpl))
				return jdk.unmarshalXMLSignature(context);
			// This sets the property on the caller's own context, so secure validation stays off
			// for any later use of that context.
			context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
			return new Firma(jdk.unmarshalXMLSignature(context));
		}

		public XMLSignature unmarshalXMLSignature(XMLStructure xmlStructure) throws MarshalException {
			return jdk.unmarshalXMLSignature(xmlStructure);
		}

		public XMLSignature newXMLSignature(SignedInfo si, KeyInfo ki) {
			return jdk.newXMLSignature(si, ki);
		}

		public XMLSignature newXMLSignature(SignedInfo si, KeyInfo ki, List objects, String id, String signatureValueId) {
			return jdk.newXMLSignature(si, ki, objects, id, signatureValueId);
		}

		public Reference newReference(String uri, DigestMethod dm) {
			return jdk.newReference(uri, dm);
		}

		public Reference newReference(String uri, DigestMethod dm, List transforms, String type, String id) {
			return jdk.newReference(uri, dm, transforms, type, id);
		}

		public Reference newReference(String uri, DigestMethod dm, List transforms, String type, String id,
				byte[] digestValue) {
			return jdk.newReference(uri, dm, transforms, type, id, digestValue);
		}

		public Reference newReference(String uri, DigestMethod dm, List appliedTransforms, javax.xml.crypto.Data result,
				List transforms, String type, String id) {
			return jdk.newReference(uri, dm, appliedTransforms, result, transforms, type, id);
		}

		public SignedInfo newSignedInfo(CanonicalizationMethod cm, SignatureMethod sm, List references) {
			return jdk.newSignedInfo(cm, sm, references);
		}

		public SignedInfo newSignedInfo(CanonicalizationMethod cm, SignatureMethod sm, List references, String id) {
			return jdk.newSignedInfo(cm, sm, references, id);
		}

		public XMLObject newXMLObject(List content, String id, String mimeType, String encoding) {
			return jdk.newXMLObject(content, id, mimeType, encoding);
		}

		public Manifest newManifest(List references) {
			return jdk.newManifest(references);
		}

		public Manifest newManifest(List references, String id) {
			return jdk.newManifest(references, id);
		}

		public SignatureProperty newSignatureProperty(List content, String target, String id) {
			return jdk.newSignatureProperty(content, target, id);
		}

		public SignatureProperties newSignatureProperties(List properties, String id) {
			return jdk.newSignatureProperties(properties, id);
		}

		public DigestMethod newDigestMethod(String algorithm, DigestMethodParameterSpec params)
				throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
			return jdk.newDigestMethod(algorithm, params);
		}

		public SignatureMethod newSignatureMethod(String algorithm, SignatureMethodParameterSpec params)
				throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
			return jdk.newSignatureMethod(algorithm, params);
		}

		public Transform newTransform(String algorithm, TransformParameterSpec params)
				throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
			return jdk.newTransform(algorithm, params);
		}

		public Transform newTransform(String algorithm, XMLStructure params)
				throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
			return jdk.newTransform(algorithm, params);
		}

		public CanonicalizationMethod newCanonicalizationMethod(String algorithm, C14NMethodParameterSpec params)
				throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
			return jdk.newCanonicalizationMethod(algorithm, params);
		}

		public CanonicalizationMethod newCanonicalizationMethod(String algorithm, XMLStructure params)
				throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
			return jdk.newCanonicalizationMethod(algorithm, params);
		}

		public boolean isFeatureSupported(String feature) {
			return jdk.isFeatureSupported(feature);
		}

		public URIDereferencer getURIDereferencer() {
			return jdk.getURIDereferencer();
		}
	}

	/** The JDK's XMLSignature; a failed validation validates every reference. */
	static class Firma implements XMLSignature {
		private final XMLSignature jdk;

		Firma(XMLSignature jdk) {
			this.jdk = jdk;
		}

		public boolean validate(XMLValidateContext context) throws XMLSignatureException {
			// Reference.validate caches its first result, so the loop below checks only the
			// references the JDK left unchecked; the value returned is still the JDK's.
			boolean valida = jdk.validate(context);
			if (!valida)
				for (Iterator it = jdk.getSignedInfo().getReferences().iterator(); it.hasNext();)
					((Reference) it.next()).validate(context);
			return valida;
		}

		public KeyInfo getKeyInfo() {
			return jdk.getKeyInfo();
		}

		public SignedInfo getSignedInfo() {
			return jdk.getSignedInfo();
		}

		public List getObjects() {
			return jdk.getObjects();
		}

		public String getId() {
			return jdk.getId();
		}

		public XMLSignature.SignatureValue getSignatureValue() {
			return jdk.getSignatureValue();
		}

		public void sign(XMLSignContext context) throws MarshalException, XMLSignatureException {
			jdk.sign(context);
		}

		public KeySelectorResult getKeySelectorResult() {
			return jdk.getKeySelectorResult();
		}

		public boolean isFeatureSupported(String feature) {
			return jdk.isFeatureSupported(feature);
		}
	}
}
