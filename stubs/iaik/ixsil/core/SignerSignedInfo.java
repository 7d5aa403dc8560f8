// Stand-in for IXSIL iaik.ixsil.core.SignerSignedInfo (the commercial library can't be had): the ds:SignedInfo
// of a signature being built: canonicalization (Canonical XML by default), signature algorithm and references.
package iaik.ixsil.core;

import iaik.ixsil.algorithms.CanonicalizationAlgorithmImplCanonicalXML;
import iaik.ixsil.algorithms.SignatureAlgorithmImplRSA;

import java.util.ArrayList;
import java.util.List;

public class SignerSignedInfo {

	CanonicalizationAlgorithmImplCanonicalXML canonicalizacion = new CanonicalizationAlgorithmImplCanonicalXML();
	SignatureAlgorithmImplRSA algoritmo;
	final List<SignerReference> referencias = new ArrayList<SignerReference>();

	SignerSignedInfo() {
	}

	public void setCanonicalizationAlgorithm(CanonicalizationAlgorithmImplCanonicalXML c14n) {
		canonicalizacion = c14n;
	}

	public void setSignatureAlgorithm(SignatureAlgorithmImplRSA algoritmo) {
		this.algoritmo = algoritmo;
	}

	public SignerReference createReference() {
		return new SignerReference();
	}

	public void addReference(SignerReference referencia) {
		referencias.add(referencia);
	}
}
