package jex.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * String helpers used across JEX. All methods are static; isNull, toInt and toBoolean are the
 * ones of {@link JexUtil}.
 */
public class StringUtil
{
	/**
	 * True for null, or when toString() is empty after trim.
	 */
	public static boolean isBlank(Object obj) {
		return obj == null || obj.toString().trim().length() == 0;
	}

	/**
	 * @see JexUtil#isNull(Object)
	 */
	public static boolean isNull(Object obj) {
		return JexUtil.isNull(obj);
	}

	/**
	 * Default for a value read from parsed JSON, where a JSON null arrives as null.
	 *
	 * @return value, or def when value is null
	 */
	public static Object jsonNull2Def(Object value, Object def) {
		return value == null ? def : value;
	}

	/**
	 * Item id to accessor name: each '_'-separated part starts upper case and goes on lower case,
	 * e.g. TRSC_SEQ_NO becomes TrscSeqNo and EXT_CTT1 ExtCtt1.
	 */
	public static String makeCamel(String id) {
		StringBuilder sb = new StringBuilder();
		for (String part : id.split("_")) {
			if (part.length() == 0) {
				continue;
			}
			sb.append(Character.toUpperCase(part.charAt(0)));
			sb.append(part.substring(1).toLowerCase());
		}
		return sb.toString();
	}

	/**
	 * @return str, or "" when str is null
	 */
	public static String null2void(String str) {
		return null2void(str, "");
	}

	/**
	 * @return str, or def when str is null
	 */
	public static String null2void(String str, String def) {
		return str == null ? def : str;
	}

	/**
	 * Replaces every occurrence of find in src with rep.
	 */
	public static String replace(String src, String find, String rep) {
		return replace(src, find, rep, true);
	}

	/**
	 * Replaces every occurrence of find in src with rep, or only the first one when all is
	 * false. A null src or an empty find leaves src as it is.
	 */
	public static String replace(String src, String find, String rep, boolean all) {
		if (src == null || find == null || find.length() == 0) {
			return src;
		}
		StringBuilder sb = new StringBuilder();
		int nFrom = 0;
		int nPos;
		while ((nPos = src.indexOf(find, nFrom)) != -1) {
			sb.append(src, nFrom, nPos).append(rep);
			nFrom = nPos + find.length();
			if (!all) {
				break;
			}
		}
		sb.append(src.substring(nFrom));
		return sb.toString();
	}

	/**
	 * Pads or cuts str (null as "") to len characters. Align 'R' pads on the left and, when too
	 * long, keeps the rightmost characters; 'C' centres (an odd pad goes to the right); any other
	 * align ('L') pads on the right and keeps the leftmost characters.
	 */
	public static String setMaskString(String str, int len, char pad, char align) {
		String value = str == null ? "" : str;
		if (value.length() >= len) {
			return align == 'R' ? value.substring(value.length() - len) : value.substring(0, len);
		}
		int nPad = len - value.length();
		int nLeft = align == 'R' ? nPad : (align == 'C' ? nPad / 2 : 0);
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < nLeft; i++) {
			sb.append(pad);
		}
		sb.append(value);
		for (int i = nLeft; i < nPad; i++) {
			sb.append(pad);
		}
		return sb.toString();
	}

	/**
	 * @see #setMaskString(String, int, char, char)
	 */
	public static String setMask(String str, int len, char pad, char align) {
		return setMaskString(str, len, pad, align);
	}

	/**
	 * @see #setMessageDump(String, byte[], Date, boolean)
	 */
	public static String setMessageDump(String title, byte[] data, Date when) {
		return setMessageDump(title, data, when, true);
	}

	/**
	 * Dump for debug logs: a line with the title, time and length, then either 16 bytes a line as
	 * offset, hex and ASCII (hex true; other bytes show as '.'), or the data as text (hex false).
	 */
	public static String setMessageDump(String title, byte[] data, Date when, boolean hex) {
		String strLine = JexUtil.getLineSeparator();
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(title).append("] ");
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(when == null ? new Date() : when));
		sb.append(" length=").append(data == null ? 0 : data.length).append(strLine);
		if (data == null) {
			return sb.toString();
		}
		if (!hex) {
			return sb.append(new String(data)).append(strLine).toString();
		}
		for (int nOffset = 0; nOffset < data.length; nOffset += 16) {
			sb.append(String.format("%08X  ", nOffset));
			StringBuilder sbText = new StringBuilder();
			for (int i = nOffset; i < nOffset + 16; i++) {
				if (i < data.length) {
					int b = data[i] & 0xFF;
					sb.append(String.format("%02X ", b));
					sbText.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
				} else {
					sb.append("   ");
				}
			}
			sb.append(" ").append(sbText).append(strLine);
		}
		return sb.toString();
	}

	/**
	 * @return the remaining elements in natural order
	 */
	public static Iterator<String> sort(Iterator<String> ite) {
		List<String> list = new ArrayList<String>();
		while (ite.hasNext()) {
			list.add(ite.next());
		}
		Collections.sort(list);
		return list.iterator();
	}

	/**
	 * @see JexUtil#toBoolean(Object)
	 */
	public static boolean toBoolean(Object obj) {
		return JexUtil.toBoolean(obj);
	}

	/**
	 * @see JexUtil#toBoolean(Object, boolean)
	 */
	public static boolean toBoolean(Object obj, boolean def) {
		return JexUtil.toBoolean(obj, def);
	}

	/**
	 * A "0x"-prefixed hex code gives that character ("0x20" is a space); other text its first
	 * character.
	 */
	public static char toChar(String str) {
		String value = str.trim();
		if (value.length() > 2 && (value.startsWith("0x") || value.startsWith("0X"))) {
			return (char) Integer.parseInt(value.substring(2), 16);
		}
		return str.charAt(0);
	}

	/**
	 * Half-width to full-width: ASCII '!'..'~' move to U+FF01..U+FF5E and a space becomes
	 * U+3000; other characters stay.
	 */
	public static char toFullChar(char c) {
		if (c == ' ') {
			return '\u3000';
		}
		if (c >= '!' && c <= '~') {
			return (char) (c + 0xFEE0);
		}
		return c;
	}

	/**
	 * @see #toFullChar(char)
	 */
	public static String toFullChar(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = toFullChar(chars[i]);
		}
		return new String(chars);
	}

	/**
	 * @see JexUtil#toInt(Object)
	 */
	public static int toInt(Object obj) {
		return JexUtil.toInt(obj);
	}

	/**
	 * @see JexUtil#toInt(Object, int)
	 */
	public static int toInt(Object obj, int def) {
		return JexUtil.toInt(obj, def);
	}

	/**
	 * @return the stack trace of t as text
	 */
	public static String toString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
