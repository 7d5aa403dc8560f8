// Stand-in for IXSIL iaik.ixsil.core.SignerReference (the commercial library can't be had): one ds:Reference
// of a signature being built (URI, transforms in order, digest algorithm), turned into a JDK Reference.
package iaik.ixsil.core;

import iaik.ixsil.algorithms.DigestAlgorithmImplSHA1;
import iaik.ixsil.algorithms.TransformImplXPath2;
import iaik.ixsil.util.URI;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;

public class SignerReference {

	private URI uri;
	private final List<TransformImplXPath2> transformaciones = new ArrayList<TransformImplXPath2>();
	private DigestAlgorithmImplSHA1 digest = new DigestAlgorithmImplSHA1();

	SignerReference() {
	}

	public void setURI(URI uri) {
		this.uri = uri;
	}

	public void insertTransformAt(TransformImplXPath2 transformacion, int posicion) {
		transformaciones.add(posicion, transformacion);
	}

	public void setDigestAlgorithm(DigestAlgorithmImplSHA1 digest) {
		this.digest = digest;
	}

	Reference toReference(XMLSignatureFactory fac) throws GeneralSecurityException {
		List<Transform> ts = new ArrayList<Transform>();
		for (TransformImplXPath2 t : transformaciones)
			ts.add(fac.newTransform(t.getURI(), t.getParameterSpec()));
		return fac.newReference(uri == null ? null : uri.toString(), fac.newDigestMethod(digest.getURI(), null), ts,
				null, null);
	}
}
