// Stand-in for IXSIL iaik.ixsil.algorithms.DigestAlgorithmImplSHA1 (the commercial library can't be had):
// chooses the SHA-1 reference digest, computed by the JDK.
package iaik.ixsil.algorithms;

import javax.xml.crypto.dsig.DigestMethod;

public class DigestAlgorithmImplSHA1 {

	public String getURI() {
		return DigestMethod.SHA1;
	}
}
