package jex.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.regex.Pattern;

import jex.resource.net.socket.nio.server.ext.JexNIOChannel;

/**
 * Value conversion and stream helpers used across JEX. All methods are static.
 */
public class JexUtil
{
	private static final int BUFFER_SIZE = 8192;

	/**
	 * True only for null.
	 */
	public static boolean isNull(Object obj) {
		return obj == null;
	}

	/**
	 * @return the value as int, or 0 when it is null or not an integer.
	 */
	public static int toInt(Object obj) {
		return toInt(obj, 0);
	}

	/**
	 * A Number gives its intValue; anything else is trimmed and parsed as a decimal integer.
	 *
	 * @return the value as int, or def when it is null or not an integer.
	 */
	public static int toInt(Object obj, int def) {
		if (obj == null) {
			return def;
		}
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		try {
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * @return the value as long, or 0 when it is null or not an integer.
	 */
	public static long toLong(Object obj) {
		return toLong(obj, 0L);
	}

	/**
	 * @return the value as long, or def when it is null or not an integer.
	 */
	public static long toLong(Object obj, long def) {
		if (obj == null) {
			return def;
		}
		if (obj instanceof Number) {
			return ((Number) obj).longValue();
		}
		try {
			return Long.parseLong(obj.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * @return the value as double, or 0 when it is null or not a number.
	 */
	public static double toDouble(Object obj) {
		if (obj == null) {
			return 0d;
		}
		if (obj instanceof Number) {
			return ((Number) obj).doubleValue();
		}
		try {
			return Double.parseDouble(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0d;
		}
	}

	/**
	 * @return the value as float, or 0 when it is null or not a number.
	 */
	public static float toFloat(Object obj) {
		return (float) toDouble(obj);
	}

	/**
	 * @return toBoolean(obj, false)
	 */
	public static boolean toBoolean(Object obj) {
		return toBoolean(obj, false);
	}

	/**
	 * A Boolean gives itself; "true" and "Y" (any case, trimmed) are true, any other text false;
	 * null or blank gives def.
	 */
	public static boolean toBoolean(Object obj, boolean def) {
		if (obj instanceof Boolean) {
			return ((Boolean) obj).booleanValue();
		}
		if (obj == null) {
			return def;
		}
		String str = obj.toString().trim();
		if (str.length() == 0) {
			return def;
		}
		return "true".equalsIgnoreCase(str) || "Y".equalsIgnoreCase(str);
	}

	/**
	 * True when the text is one or more ASCII digits.
	 */
	public static boolean isNumber(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) < '0' || str.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when obj is an array of any component type.
	 */
	public static boolean isArray(Object obj) {
		return obj != null && obj.getClass().isArray();
	}

	/**
	 * The platform line separator.
	 */
	public static String getLineSeparator() {
		return System.getProperty("line.separator");
	}

	/**
	 * Closes quietly; null and errors are ignored.
	 */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// ignored
		}
	}

	/**
	 * Copies up to max bytes (max below 0: everything up to the end of the input).
	 *
	 * @return the number of bytes copied
	 */
	public static long copyStream(InputStream in, OutputStream out, int max) throws IOException {
		byte[] buff = new byte[BUFFER_SIZE];
		long lTotal = 0;
		int nRead;
		while (max < 0 || lTotal < max) {
			int nWant = max < 0 ? buff.length : (int) Math.min(buff.length, max - lTotal);
			nRead = in.read(buff, 0, nWant);
			if (nRead < 0) {
				break;
			}
			out.write(buff, 0, nRead);
			lTotal += nRead;
		}
		out.flush();
		return lTotal;
	}

	/**
	 * Reads len bytes, or with len 0 or less everything up to the end of the input. If the input
	 * ends first, the bytes read so far are returned (an empty array at the end of the input).
	 */
	public static byte[] loadStream(InputStream in, int len) throws IOException {
		if (len <= 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copyStream(in, out, -1);
			return out.toByteArray();
		}
		byte[] buff = new byte[len];
		int nOffset = 0;
		int nRead;
		while (nOffset < len && (nRead = in.read(buff, nOffset, len - nOffset)) >= 0) {
			nOffset += nRead;
		}
		if (nOffset < len) {
			byte[] result = new byte[nOffset];
			System.arraycopy(buff, 0, result, 0, nOffset);
			return result;
		}
		return buff;
	}

	/**
	 * Reads len bytes from the channel, or with len 0 or less whatever is available now: reading
	 * stops at the end of the input, when a read brings nothing (non-blocking channel) or when a
	 * read does not fill the buffer. If the input ends first, the bytes read so far are returned.
	 * With len above 0, a non-blocking JexNIOChannel that has nothing to read yet is waited on
	 * (a selector of its own) until it is readable, without spinning; an interrupt ends the wait
	 * with an InterruptedIOException.
	 */
	public static byte[] loadChannel(ByteChannel channel, int len) throws IOException {
		if (len <= 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteBuffer buff = ByteBuffer.allocate(BUFFER_SIZE);
			int nRead;
			while ((nRead = channel.read(buff)) > 0) {
				out.write(buff.array(), 0, nRead);
				boolean bFull = !buff.hasRemaining();
				buff.clear();
				if (!bFull) {
					break;
				}
			}
			return out.toByteArray();
		}
		ByteBuffer buff = ByteBuffer.allocate(len);
		Selector selector = null;
		try {
			int nRead;
			while (buff.hasRemaining() && (nRead = channel.read(buff)) >= 0) {
				if (nRead == 0 && channel instanceof JexNIOChannel) {
					// a TLS channel shows the end of its input only through isOpen()
					if (!channel.isOpen()) {
						break;
					}
					if (selector == null) {
						selector = Selector.open();
						((JexNIOChannel) channel).getSocketChannel().register(selector, SelectionKey.OP_READ);
					}
					if (selector.select() == 0 && Thread.currentThread().isInterrupted()) {
						throw new InterruptedIOException();
					}
					selector.selectedKeys().clear();
				}
			}
		} finally {
			if (selector != null) {
				selector.close();
			}
		}
		if (buff.hasRemaining()) {
			byte[] result = new byte[buff.position()];
			System.arraycopy(buff.array(), 0, result, 0, result.length);
			return result;
		}
		return buff.array();
	}

	/**
	 * Matches an address against an allowed pattern: the same text (case ignored), where '*'
	 * stands for any run of characters, e.g. "192.168.*" or "10.0.*.1".
	 */
	public static boolean checkIP(String allowed, String ip) {
		if (allowed == null || ip == null) {
			return false;
		}
		String[] parts = allowed.trim().split("\\*", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(".*");
			}
			sb.append(Pattern.quote(parts[i]));
		}
		return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE).matcher(ip.trim()).matches();
	}
}
