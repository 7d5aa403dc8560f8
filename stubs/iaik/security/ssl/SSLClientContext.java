// Stand-in for iSaSiLk iaik.security.ssl.SSLClientContext (the commercial library can't be had): client
// credentials, trusted server certificates and a debug stream, turned into a JSSE SSLContext ("TLS") whose
// socket factory the SSLSocket stand-in uses.
package iaik.security.ssl;

import java.io.PrintStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Keeps credentials and trusted certificates until socketFactory builds a new TLS SSLContext from
 * them on every call, storing the key in an in-memory PKCS12 store under a fixed password. A later
 * addClientCredentials call replaces earlier credentials.
 */
public class SSLClientContext {

	private static final char[] CLAVE = "isasilk".toCharArray();

	private final ChainVerifier verificador = new ChainVerifier();
	private X509Certificate[] cadena;
	private PrivateKey clave;
	PrintStream debug;

	public SSLClientContext() {
	}

	public void addClientCredentials(X509Certificate[] cadena, PrivateKey clave) {
		this.cadena = cadena;
		this.clave = clave;
	}

	public void setDebugStream(PrintStream debug) {
		this.debug = debug;
	}

	public ChainVerifier getChainVerifier() {
		return verificador;
	}

	SSLSocketFactory socketFactory() throws GeneralSecurityException, java.io.IOException {
		KeyManager[] km = null;
		if (clave != null) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			ks.setKeyEntry("cliente", clave, CLAVE, cadena);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, CLAVE);
			km = kmf.getKeyManagers();
		}
		TrustManager[] tm = null;
		if (!verificador.confianza.isEmpty()) {
			KeyStore ts = KeyStore.getInstance("PKCS12");
			ts.load(null, null);
			for (int i = 0; i < verificador.confianza.size(); i++)
				ts.setCertificateEntry("confianza" + i, verificador.confianza.get(i));
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ts);
			tm = tmf.getTrustManagers();
		}
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(km, tm, null);
		return ctx.getSocketFactory();
	}
}
