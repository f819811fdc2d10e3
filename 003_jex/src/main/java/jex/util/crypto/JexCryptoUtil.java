package jex.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

import jex.exception.JexRuntimeException;
import jex.util.BASE64;

/**
 * DESede and DES (ECB, PKCS5 padding) with a key, string forms in Base64.
 *
 * <p>{@link #createInstance(byte[])} works with the key it is given. {@link #getInstance()} (the
 * product's key for "ENC:" config values and column encryption) and {@link #createJexInstance()}
 * (the licence key) stand for built-in keys this project does not have: they hold no key, and
 * every encrypt or decrypt on them throws a JexRuntimeException. SEED always throws: only the
 * built-in keys were ever used with it.
 */
public class JexCryptoUtil
{
	private static final String PREFIX_CONFIG = "ENC:";

	private static final JexCryptoUtil _instance = new JexCryptoUtil(null, "config");

	private static final JexCryptoUtil _jexInstance = new JexCryptoUtil(null, "licence");

	/** null for the built-in keys */
	private final byte[] _key;

	private final String _strKeyName;

	private JexCryptoUtil(byte[] key, String keyName) {
		_key = key;
		_strKeyName = keyName;
	}

	/**
	 * The instance with the built-in config and column key, which is not available: its
	 * operations throw.
	 */
	public static JexCryptoUtil getInstance() {
		return _instance;
	}

	/**
	 * The instance with the built-in licence key, which is not available: its operations throw.
	 */
	public static JexCryptoUtil createJexInstance() {
		return _jexInstance;
	}

	/**
	 * @param key DESede: 24 bytes (16 bytes are used as K1 K2 K1); DES: the first 8 bytes
	 */
	public static JexCryptoUtil createInstance(byte[] key) {
		return new JexCryptoUtil(key.clone(), null);
	}

	/**
	 * Decrypts a config value "ENC:&lt;Base64 DESede&gt;" (the prefix may be left out) to text.
	 */
	public String decryptConfig(String value) throws GeneralSecurityException {
		String strData = value.startsWith(PREFIX_CONFIG) ? value.substring(PREFIX_CONFIG.length()) : value;
		return new String(decryptDESedeString(strData), StandardCharsets.UTF_8);
	}

	public String encryptSEEDString(byte[] data) {
		throw refuseSEED();
	}

	public byte[] decryptSEEDString(String data) {
		throw refuseSEED();
	}

	public byte[] decryptSEED(byte[] data) {
		throw refuseSEED();
	}

	public String encryptDESedeString(byte[] data) throws GeneralSecurityException {
		return BASE64.encodeBuffer(doCipher("DESede", Cipher.ENCRYPT_MODE, data));
	}

	public byte[] decryptDESedeString(String data) throws GeneralSecurityException {
		return decryptDESede(BASE64.decode(data.getBytes(StandardCharsets.US_ASCII)));
	}

	public byte[] decryptDESede(byte[] data) throws GeneralSecurityException {
		return doCipher("DESede", Cipher.DECRYPT_MODE, data);
	}

	public String encryptDESString(byte[] data) throws GeneralSecurityException {
		return BASE64.encodeBuffer(doCipher("DES", Cipher.ENCRYPT_MODE, data));
	}

	public byte[] decryptDESString(String data) throws GeneralSecurityException {
		return decryptDES(BASE64.decode(data.getBytes(StandardCharsets.US_ASCII)));
	}

	public byte[] decryptDES(byte[] data) throws GeneralSecurityException {
		return doCipher("DES", Cipher.DECRYPT_MODE, data);
	}

	private byte[] doCipher(String algorithm, int mode, byte[] data) throws GeneralSecurityException {
		if (_key == null) {
			throw new JexRuntimeException("JEXS0000000",
					"JexCryptoUtil: the built-in " + _strKeyName + " key is not available");
		}
		Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance(algorithm).generateSecret(
				"DES".equals(algorithm) ? new DESKeySpec(_key) : new DESedeKeySpec(toDESedeKey(_key))));
		return cipher.doFinal(data);
	}

	/** A 16-byte key becomes K1 K2 K1; others stay as they are. */
	private static byte[] toDESedeKey(byte[] key) {
		if (key.length != 16) {
			return key;
		}
		byte[] result = new byte[24];
		System.arraycopy(key, 0, result, 0, 16);
		System.arraycopy(key, 0, result, 16, 8);
		return result;
	}

	private JexRuntimeException refuseSEED() {
		return new JexRuntimeException("JEXS0000000",
				"JexCryptoUtil: SEED works only with a built-in key, which is not available");
	}
}
