package jex.util.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jex.util.BASE64;
import jex.util.JexUtil;

// 메시지 지문 생성기

public class JexMessageDigest
{
	/**
	 * JEX 메시지 지문 생성 알고리즘 설정
	 */
	public enum Algorithm {
		MD5,
		SHA_1,
		SHA_256,
		SHA_384,
		SHA_512
	}

	/**
	 * 메시지 지문 생성 알고리즘에 따라 생성된 MessageDigest 객체 반환
	 *
	 * @param algorithm
	 * @return MessageDigest 객체
	 */
	private static MessageDigest getMessageDigest(Algorithm algorithm) {
		MessageDigest md;
		try {
			// Enum names use underscores because hyphens are not legal in identifiers; the replace
			// turns SHA_256 into the standard name SHA-256, and MD5 passes through unchanged.
			md = MessageDigest.getInstance(algorithm.toString().replace('_', '-'));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		return md;
	}

	/**
	 * 메시지 지문을 생성하여 바이트 배열로 반환
	 *
	 * @param algorithm 메시지 지문 생성 알고리즘
	 * @param value 메시지 지문을 생성할 데이트
	 * @return 메시지 지문 바이트 배열
	 */
	public static byte[] getHash(Algorithm algorithm, byte[] value) {
		// A new MessageDigest is made per call, so concurrent callers never share digest state.
		MessageDigest hash = getMessageDigest(algorithm);
		return hash.digest(value);
	}

	/**
	 * 메시지 지문을 생성하여 BASE64 형태의 문자열로 반환
	 *
	 * @param algorithm 메시지 지문 생성 알고리즘
	 * @param value 메시지 지문을 생성할 데이트
	 * @return 메시지 지문의 BASE64 문자열 변환 값
	 */
	public static String getHashString(Algorithm algorithm, byte[] value) {
		return BASE64.encodeBuffer(getHash(algorithm, value));
	}

	/**
	 * 메시지 지문을 생성하여 BASE64 형태의 문자열로 반환
	 *
	 * @param algorithm 메시지 지문 생성 알고리즘
	 * @param s 메시지 지문을 생성할 데이트
	 * @return 메시지 지문의 BASE64 문자열 변환 값
	 */
	public static String getHashString(Algorithm algorithm, String s) {
		// getBytes() uses the platform default charset, so a non-ASCII string may hash differently
		// on JVMs with different defaults.
		return BASE64.encodeBuffer(getHash(algorithm, s.getBytes()));
	}

	/**
	 * 메시지 지문을 생성하여 바이트 배열로 반환
	 *
	 * @param algorithm 메시지 지문 생성 알고리즘
	 * @param input 메시지 지문을 생성할 데이트 InputStream
	 * @return 메시지 지문 바이트 배열
	 * @throws IOException
	 */
	public static byte[] getHash(Algorithm algorithm, InputStream input) throws IOException {
		MessageDigest hash = getMessageDigest(algorithm);
		// Reads to the end of the stream in 1024-byte chunks; the stream is left open for the
		// caller to close.
		byte[] buff = new byte[1024];
		int read;
		while ((read = input.read(buff)) != -1) {
			hash.update(buff, 0, read);
		}
		return hash.digest();		
	}

	/**
	 * 메시지 지문을 생성하여 BASE64 형태의 문자열로 반환
	 *
	 * @param algorithm 메시지 지문 생성 알고리즘
	 * @param input 메시지 지문을 생성할 데이트 InputStream
	 * @return 메시지 지문의 BASE64 문자열 변환 값
	 * @throws IOException
	 */
	public static String getHashString(Algorithm algorithm, InputStream input) throws IOException {
		return BASE64.encodeBuffer(getHash(algorithm, input));
	}

	/**
	 * 메시지 지문을 생성하여 바이트 배열로 반환
	 *
	 * @param algorithm 메시지 지문 생성 알고리즘
	 * @param file 메시지 지문을 생성할 데이트 File
	 * @return 메시지 지문 바이트 배열
	 * @throws IOException
	 */
	public static byte[] getHash(Algorithm algorithm, File file) throws IOException {
		FileInputStream input = null;
		try {
			// This overload owns the stream it opens and closes it even when reading throws.
			input = new FileInputStream(file);
			return getHash(algorithm, input);
		} finally {
			JexUtil.close(input);
		}
	}

	/**
	 * 메시지 지문을 생성하여 BASE64 형태의 문자열로 반환
	 *
	 * @param algorithm 메시지 지문 생성 알고리즘
	 * @param file 메시지 지문을 생성할 데이트 File
	 * @return 메시지 지문의 BASE64 문자열 변환 값
	 * @throws IOException
	 */
	public static String getHashString(Algorithm algorithm, File file) throws IOException {
		return BASE64.encodeBuffer(getHash(algorithm, file));
	}
}
