// Stand-in for IXSIL iaik.ixsil.algorithms.CanonicalizationAlgorithmImplCanonicalXML (the commercial
// library can't be had): chooses Canonical XML 1.0 without comments, done by the JDK.
package iaik.ixsil.algorithms;

import javax.xml.crypto.dsig.CanonicalizationMethod;

public class CanonicalizationAlgorithmImplCanonicalXML {

	public String getURI() {
		return CanonicalizationMethod.INCLUSIVE;
	}
}
