/*
 * Tests JexCryptoUtil: round trips of DESede and DES with a caller-given key, through Base64
 * strings and raw bytes, and decryptConfig on an "ENC:"-marked value. It also checks that
 * instances holding the built-in keys throw JexRuntimeException on every call, and that SEED is
 * refused with any key.
 */
package jex.util.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import jex.exception.JexRuntimeException;
import jex.util.BASE64;

public class JexCryptoUtilTest {

	@Test
	public void encryptsAndDecryptsWithGivenKey() throws Exception {
		byte[] data = "계좌 1234-5678".getBytes(StandardCharsets.UTF_8);
		byte[] key24 = "0123456789abcdefghijklmn".getBytes(StandardCharsets.US_ASCII);
		// One instance serves every call in this test, so the same key is used for DESede, DES and
		// decryptConfig.
		JexCryptoUtil crypto = JexCryptoUtil.createInstance(key24);

		String strDESede = crypto.encryptDESedeString(data);
		assertArrayEquals(data, crypto.decryptDESedeString(strDESede));
		// The String form is Base64 of the cipher bytes, so decoding it by hand and calling
		// decryptDESede gives the same plain bytes.
		assertArrayEquals(data, crypto.decryptDESede(BASE64.decode(strDESede.getBytes())));
		// decryptConfig takes the marked value and returns the plain text as a String; Hangul in
		// the data checks that multibyte characters survive.
		assertEquals("계좌 1234-5678", crypto.decryptConfig("ENC:" + strDESede));
		// a 16-byte key is K1 K2 K1
		byte[] key16 = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		byte[] key16as24 = "0123456789abcdef01234567".getBytes(StandardCharsets.US_ASCII);
		// Equal cipher text from both instances shows that the short key is widened into the
		// 24-byte form.
		assertEquals(JexCryptoUtil.createInstance(key16as24).encryptDESedeString(data),
				JexCryptoUtil.createInstance(key16).encryptDESedeString(data));

		String strDES = crypto.encryptDESString(data);
		// Same key, different algorithm, so the two cipher texts must differ.
		assertNotEquals(strDESede, strDES);
		assertArrayEquals(data, crypto.decryptDESString(strDES));
		// DES uses the first 8 bytes: the FIPS 81 example block "Now is t" under 0123456789ABCDEF
		JexCryptoUtil des = JexCryptoUtil.createInstance(new byte[] { 0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF });
		// Only the first eight cipher bytes are compared, since what follows the first block
		// depends on the padding.
		byte[] encrypted = BASE64.decode(des.encryptDESString("Now is t".getBytes()).getBytes());
		assertArrayEquals(new byte[] { 0x3F, (byte) 0xA4, 0x0E, (byte) 0x8A, (byte) 0x98, 0x4D, 0x48, 0x15 }, Arrays.copyOf(encrypted, 8));
	}

	@Test
	public void builtInKeysRefuseEveryOperation() throws Exception {
		// getInstance itself does not throw (a field initialiser calls it)
		JexCryptoUtil[] builtIn = { JexCryptoUtil.getInstance(), JexCryptoUtil.createJexInstance() };
		// Cipher text made with a separate key given by the test, so the decrypt calls get
		// well-formed input and can fail only because of the instance's key.
		String strEncrypted = JexCryptoUtil.createInstance(new byte[24]).encryptDESedeString("x".getBytes());
		for (JexCryptoUtil crypto : builtIn) {
			Executable[] calls = { () -> crypto.encryptDESedeString("x".getBytes()), () -> crypto.decryptDESedeString(strEncrypted),
					() -> crypto.encryptDESString("x".getBytes()), () -> crypto.decryptDESString(strEncrypted),
					() -> crypto.decryptConfig("ENC:" + strEncrypted), () -> crypto.encryptSEEDString("x".getBytes()),
					() -> crypto.decryptSEEDString("AAAA"), () -> crypto.decryptSEED(new byte[16]) };
			// Each call is asserted on its own, so one refusal cannot hide another call that goes
			// through.
			for (Executable call : calls) {
				assertThrows(JexRuntimeException.class, call);
			}
		}
		// SEED is refused with a given key too
		assertThrows(JexRuntimeException.class, () -> JexCryptoUtil.createInstance(new byte[24]).encryptSEEDString("x".getBytes()));
	}
}
