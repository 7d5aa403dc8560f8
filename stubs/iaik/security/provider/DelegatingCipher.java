// Stand-in part of the IAIK-JCE provider (iaik.security.provider.IAIK): the cipher it serves for "DES" and
// "DESede". Mode and padding are kept, and each init builds a SunJCE cipher for them, re-wrapping the key
// as a DES/DESede key (a longer DES key gives its first 8 bytes, as DESKeySpec takes them) and dropping the IV
// when the mode is ECB.
package iaik.security.provider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import java.util.Arrays;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A CipherSpi that checks mode and padding as soon as they are set, by building and discarding a
 * SunJCE cipher for the combination, so an unknown mode or padding fails there and not at init.
 * The working cipher only exists after an init. Until then the output size is guessed as len + 8,
 * and the IV and parameters are null.
 */
final class DelegatingCipher extends CipherSpi {

	private final String alg;
	private String modo = "ECB";
	private String relleno = "PKCS5Padding";
	private Cipher cipher;

	DelegatingCipher(String alg) {
		this.alg = alg;
	}

	private Cipher nuevo() throws NoSuchAlgorithmException, NoSuchPaddingException {
		try {
			return Cipher.getInstance(alg + "/" + modo + "/" + relleno, "SunJCE");
		} catch (java.security.NoSuchProviderException e) {
			throw new NoSuchAlgorithmException(e.toString());
		}
	}

	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		modo = mode.toUpperCase();
		try {
			nuevo();
		} catch (NoSuchPaddingException e) {
			throw new NoSuchAlgorithmException(e.toString());
		}
	}

	protected void engineSetPadding(String padding) throws NoSuchPaddingException {
		relleno = padding;
		try {
			nuevo();
		} catch (NoSuchAlgorithmException e) {
			throw new NoSuchPaddingException(e.toString());
		}
	}

	private Key clave(Key key) throws InvalidKeyException {
		byte[] k = key.getEncoded();
		if (k == null)
			throw new InvalidKeyException("Key has no encoding");
		if (alg.equals("DESede") && k.length == 16) {
			byte[] k3 = new byte[24];
			System.arraycopy(k, 0, k3, 0, 16);
			System.arraycopy(k, 0, k3, 16, 8);
			k = k3;
		}
		if (alg.equals("DES") && k.length > 8)
			k = Arrays.copyOf(k, 8);
		return new SecretKeySpec(k, alg);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		try {
			cipher = nuevo();
		} catch (GeneralSecurityException e) {
			throw new InvalidAlgorithmParameterException(e.toString());
		}
		if (params == null || modo.equals("ECB"))
			cipher.init(opmode, clave(key), random);
		else
			cipher.init(opmode, clave(key), params, random);
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		try {
			engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e.toString());
		}
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		AlgorithmParameterSpec spec = null;
		try {
			if (params != null)
				spec = params.getParameterSpec(IvParameterSpec.class);
		} catch (InvalidParameterSpecException e) {
			throw new InvalidAlgorithmParameterException(e.toString());
		}
		engineInit(opmode, key, spec, random);
	}

	protected byte[] engineUpdate(byte[] in, int off, int len) {
		return cipher.update(in, off, len);
	}

	protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff) throws ShortBufferException {
		return cipher.update(in, off, len, out, outOff);
	}

	protected byte[] engineDoFinal(byte[] in, int off, int len) throws IllegalBlockSizeException, BadPaddingException {
		return cipher.doFinal(in, off, len);
	}

	protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff)
			throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		return cipher.doFinal(in, off, len, out, outOff);
	}

	protected int engineGetBlockSize() {
		return 8;
	}

	protected int engineGetOutputSize(int len) {
		return cipher == null ? len + 8 : cipher.getOutputSize(len);
	}

	protected byte[] engineGetIV() {
		return cipher == null ? null : cipher.getIV();
	}

	protected AlgorithmParameters engineGetParameters() {
		return cipher == null ? null : cipher.getParameters();
	}
}
