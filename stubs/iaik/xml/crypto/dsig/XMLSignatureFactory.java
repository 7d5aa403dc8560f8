// Stand-in for XSECT iaik.xml.crypto.dsig.XMLSignatureFactory (the commercial library can't be had): the
// provider's JSR-105 factory type; the project only calls the getInstance it inherits from
// javax.xml.crypto.dsig.XMLSignatureFactory, which hands out the factory of the provider given.
package iaik.xml.crypto.dsig;

public abstract class XMLSignatureFactory extends javax.xml.crypto.dsig.XMLSignatureFactory {

	protected XMLSignatureFactory() {
	}
}
