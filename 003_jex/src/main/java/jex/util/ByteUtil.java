package jex.util;

/**
 * Byte array helpers. All methods are static.
 */
public class ByteUtil
{
	/**
	 * @return a new array holding first followed by second (null counts as empty)
	 */
	public static byte[] appendByte(byte[] first, byte[] second) {
		int nFirst = first == null ? 0 : first.length;
		int nSecond = second == null ? 0 : second.length;
		byte[] result = new byte[nFirst + nSecond];
		if (nFirst > 0) {
			System.arraycopy(first, 0, result, 0, nFirst);
		}
		if (nSecond > 0) {
			System.arraycopy(second, 0, result, nFirst, nSecond);
		}
		return result;
	}

	/**
	 * @see #appendByte(byte[], byte[])
	 */
	public static byte[] mergeByte(byte[] first, byte[] second) {
		return appendByte(first, second);
	}
}
