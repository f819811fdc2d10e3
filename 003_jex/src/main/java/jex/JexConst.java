package jex;

import jex.exception.JexRuntimeException;
import jex.util.DateTime;
import jex.util.StringUtil;
import jex.util.crypto.JexCryptoUtil;

/**
 * JEX에서 사용하는 상수를 제공하는 클래스
 */
public class JexConst {

	public static final String JEX_HOME = "JEX_HOME";
	public static final String JEX_CONTEXT_HOME = "JEX_CONTEXT_HOME";

	public static final String KEY_EXTEND_PREFIX = "${";
	public static final String KEY_EXTEND_SUFFIX = "}";

	/**
	 * Returns the previous value, as System.setProperty does.
	 */
	public static String setProperty(String key, String value) {

		return System.setProperty(key, value);
	}

	public static String getProperty(String key) {

		return getProperty(key, null);
	}

	public static String getProperty(String key, String def) {

		// The default is expanded too, since makeValue runs on whatever System.getProperty
		// returns.
		return makeValue(System.getProperty(key, def));
	}

	/**
	 * 값에 포함된 ${...} 키를 암호 해제(ENC:), 날짜(DATE:), 시스템 속성 값으로 치환한다.
	 */
	private static String makeValue(String value) {

		if (value == null || value.indexOf(KEY_EXTEND_PREFIX) == -1) {
			return value;
		}

		String strKey = value;
		String strValue = null;
		String strResult = value;
		String strRest = value;

		// A key resolved through getProperty is itself expanded, so property values may contain
		// further placeholders.
		while ((strKey = getExtendKey(strRest)) != null) {

			strRest = strRest.substring(strRest.indexOf(KEY_EXTEND_PREFIX) + KEY_EXTEND_PREFIX.length()
					+ strKey.length() + KEY_EXTEND_SUFFIX.length());

			if (strKey.startsWith("ENC:")) {

				try {
					strValue = JexCryptoUtil.getInstance().decryptConfig(strKey);

				} catch (Throwable t) {

					// A config decryption failure surfaces as JexRuntimeException.
					throw new JexRuntimeException("iTMSS3000005", t);
				}

			} else if (strKey.startsWith("DATE:")) {

				// substring(5) drops the "DATE:" prefix.
				strValue = DateTime.getInstance().getDate(strKey.substring(5));

			} else {
				strValue = getProperty(strKey, null);

				if (strValue == null) {

					strValue = System.getProperty(strKey);

					if (strValue == null) {
						// An unresolved key keeps its ${...} text; the loop then searches the text
						// after it for another placeholder.
						continue;
					}
				}
			}

			strResult = StringUtil.replace(strResult, new StringBuilder(KEY_EXTEND_PREFIX).append(strKey)
					.append(KEY_EXTEND_SUFFIX).toString(), strValue);
		}

		return strResult;
	}

	/**
	 * 첫 ${ 와 그 뒤 첫 } 사이의 문자열을 반환한다.
	 */
	private static String getExtendKey(String s) {

		if (s == null) {
			return null;
		}

		// Uses the first prefix and the first suffix after it: for "a${X}b${Y}" the key is "X".
		int nBeginIndex = s.indexOf(KEY_EXTEND_PREFIX);

		if (nBeginIndex == -1) {
			return null;
		}

		int nEndIndex = s.indexOf(KEY_EXTEND_SUFFIX, nBeginIndex + KEY_EXTEND_PREFIX.length());

		if (nEndIndex == -1) {
			return null;
		}

		return s.substring(nBeginIndex + KEY_EXTEND_PREFIX.length(), nEndIndex);
	}

}
