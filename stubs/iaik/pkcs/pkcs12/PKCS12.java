// Stand-in for IAIK-JCE iaik.pkcs.pkcs12.PKCS12 (the commercial library can't be had): a PKCS#12 file read
// into memory and opened with the JDK's KeyStore "PKCS12". decrypt gives the first private key (RSA keys
// as iaik.security.rsa.RSAPrivateKey) and the certificates: that key's chain, signer first, then any
// other certificate entries.
package iaik.pkcs.pkcs12;

import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class PKCS12 {

	private final byte[] datos;
	private KeyBag keyBag;
	private CertificateBag[] certificateBags;

	public PKCS12(InputStream in) throws PKCSParsingException, IOException {
		datos = in.readAllBytes();
		// PKCS#12 is a DER SEQUENCE (PFX)
		if (datos.length < 2 || datos[0] != 0x30)
			throw new PKCSParsingException("Not a PKCS#12 structure");
	}

	public void decrypt(char[] clave) throws PKCSException {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new ByteArrayInputStream(datos), clave);
			List<CertificateBag> bolsas = new ArrayList<CertificateBag>();
			List<Certificate> otros = new ArrayList<Certificate>();
			for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
				String alias = e.nextElement();
				if (keyBag == null && ks.isKeyEntry(alias)) {
					keyBag = new KeyBag((PrivateKey) ks.getKey(alias, clave));
					Certificate[] cadena = ks.getCertificateChain(alias);
					for (int i = 0; cadena != null && i < cadena.length; i++)
						bolsas.add(new CertificateBag(cadena[i]));
				} else if (ks.isCertificateEntry(alias)) {
					otros.add(ks.getCertificate(alias));
				}
			}
			for (Certificate c : otros)
				bolsas.add(new CertificateBag(c));
			certificateBags = bolsas.toArray(new CertificateBag[0]);
		} catch (IOException e) {
			throw new PKCSException("Cannot decrypt PKCS#12: " + e.getMessage());
		} catch (GeneralSecurityException e) {
			throw new PKCSException("Cannot decrypt PKCS#12: " + e);
		}
		if (keyBag == null)
			throw new PKCSException("PKCS#12 holds no private key");
	}

	public KeyBag getKeyBag() {
		return keyBag;
	}

	public CertificateBag[] getCertificateBags() {
		return certificateBags;
	}
}
