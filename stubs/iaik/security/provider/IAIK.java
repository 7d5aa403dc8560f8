// Stand-in for the IAIK-JCE provider class iaik.security.provider.IAIK (the commercial library can't be had):
// a java.security.Provider named "IAIK" that serves the ciphers the project asks it for ("DES", "DESede",
// also called "3DES" and "TripleDES") by handing the work to the JDK's SunJCE, and the digests of
// iaik.security.md (configurable by provider name, e.g. in StringSignService). Like the old provider its
// ciphers take keys of any format (e.g. "RAW"), widen a 16-byte triple-DES key to K1K2K1 and ignore an IV
// in ECB mode.
package iaik.security.provider;

import iaik.security.md.Md2;
import iaik.security.md.Md5;
import iaik.security.md.RipeMd128;
import iaik.security.md.RipeMd160;
import iaik.security.md.SHA;
import iaik.security.md.SHA224;
import iaik.security.md.SHA256;
import iaik.security.md.SHA384;
import iaik.security.md.SHA512;

import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public class IAIK extends Provider {

	private static final long serialVersionUID = 1L;

	public IAIK() {
		super("IAIK", "1.0", "IAIK stand-in: DES and triple DES served by SunJCE, digests by the JDK and BouncyCastle");
		// Only DES, triple DES and these digests are registered; IAIK-JCE also serves RSA, AES and
		// signature algorithms, which are not found through this provider.
		servicio("Cipher", "DES", null, () -> new DelegatingCipher("DES"));
		servicio("Cipher", "DESede", Arrays.asList("3DES", "TripleDES"), () -> new DelegatingCipher("DESede"));
		servicio("MessageDigest", "SHA-1", Arrays.asList("SHA", "SHA1"), SHA::new);
		servicio("MessageDigest", "SHA-224", Arrays.asList("SHA224"), SHA224::new);
		servicio("MessageDigest", "SHA-256", Arrays.asList("SHA256"), SHA256::new);
		servicio("MessageDigest", "SHA-384", Arrays.asList("SHA384"), SHA384::new);
		servicio("MessageDigest", "SHA-512", Arrays.asList("SHA512"), SHA512::new);
		servicio("MessageDigest", "MD2", null, Md2::new);
		servicio("MessageDigest", "MD5", null, Md5::new);
		servicio("MessageDigest", "RIPEMD128", Arrays.asList("RIPEMD-128"), RipeMd128::new);
		servicio("MessageDigest", "RIPEMD160", Arrays.asList("RIPEMD-160"), RipeMd160::new);
	}

	private void servicio(String tipo, String alg, List<String> alias, final Supplier<Object> fabrica) {
		putService(new Provider.Service(this, tipo, alg, getClass().getName(), alias, null) {
			public Object newInstance(Object param) {
				return fabrica.get();
			}
		});
	}

	/**
	 * Registers the provider: at the first position when primero is true, otherwise at the end.
	 * Nothing changes if a provider named "IAIK" is already installed.
	 */
	public static void addAsProvider(boolean primero) {
		if (primero)
			Security.insertProviderAt(new IAIK(), 1);
		else
			Security.addProvider(new IAIK());
	}
}
