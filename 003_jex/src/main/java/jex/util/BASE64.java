package jex.util;

import java.util.Base64;

/**
 * Base64 (RFC 4648 alphabet) to and from text.
 */
public class BASE64
{
	/**
	 * @return data as Base64 text on one line, with padding
	 */
	public static String encodeBuffer(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Decodes Base64 text given as bytes; line breaks and other characters outside the alphabet
	 * are skipped.
	 */
	public static byte[] decode(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
