package jex.json;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jex.data.JexData;
import jex.json.parser.JexJSONParserAdapter;

/**
 * JSON 문자열의 파싱, 생성 및 값 변환
 */
public class JSONUtil {

	/**
	 * JSON 객체 문자열을 Map으로 변환
	 * @param json JSON 문자열
	 * @return JSONObject, json이 null이면 null
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(String json) {
		return (Map<String, Object>) (Map<?, ?>) JSONObject.fromObject(json);
	}

	/**
	 * JSON 배열 문자열을 List로 변환
	 * @param json JSON 문자열
	 * @return JSONArray, json이 null이면 null
	 * @throws IllegalArgumentException JSON 형식 오류이거나 최상위 값이 배열이 아닌 경우
	 */
	public static List<Object> toList(String json) {
		if (json == null) return null;

		Object result = parse(json);
		if (result instanceof JSONArray) return (JSONArray) result;

		throw new IllegalArgumentException("JSON text is not an array : " + json);
	}

	/**
	 * Map을 JSON 문자열로 변환
	 * @param map Map
	 * @return JSON 문자열
	 */
	public static String toJSONString(Map<?, ?> map) {
		StringBuilder buff = new StringBuilder();
		write(buff, map);
		return buff.toString();
	}

	/**
	 * 서비스 호출용 JSON 문자열 {"id":{...}} 생성
	 * @param id 서비스 id
	 * @param map 입력 데이터
	 * @return JSON 문자열
	 */
	public static String toJexServiceJSONString(String id, Map<?, ?> map) {
		StringBuilder buff = new StringBuilder("{");
		write(buff, id);
		buff.append(":");
		write(buff, map);
		return buff.append("}").toString();
	}

	/**
	 * 시스템 로그(I/O 로그)용 JSON 문자열. 마스킹 대상 항목은 MD5 값으로 출력된다.
	 * @param data JexData
	 * @return JSON 문자열
	 */
	public static String toJexSystemLogJSONString(JexData data) {
		return data.toJSONMaskString();
	}

	/**
	 * 문자열을 JSON escape 하여 buff에 추가한다. 앞뒤 따옴표는 붙이지 않는다.
	 * @param buff 대상 buffer
	 * @param value 문자열
	 */
	public static void escape(StringBuilder buff, String value) {
		char c;
		for (int i = 0; i < value.length(); i++) {
			c = value.charAt(i);
			switch (c) {
			case '"'  : buff.append("\\\""); break;
			case '\\' : buff.append("\\\\"); break;
			case '\b' : buff.append("\\b"); break;
			case '\f' : buff.append("\\f"); break;
			case '\n' : buff.append("\\n"); break;
			case '\r' : buff.append("\\r"); break;
			case '\t' : buff.append("\\t"); break;
			default :
				if (c < 0x20) buff.append(String.format("\\u%04x", (int) c));
				else buff.append(c);
			}
		}
	}

	/**
	 * 값을 JSON 문자열 값으로 변환 (escape 처리, 앞뒤 따옴표 없음)
	 * @param value 값
	 * @return escape된 문자열
	 */
	public static String toJSONValue(Object value) {
		StringBuilder buff = new StringBuilder();
		escape(buff, String.valueOf(value));
		return buff.toString();
	}

	/**
	 * 파서가 전달한 값을 Jex 값으로 변환한다. toJSONValue()의 역변환으로 문자열은 escape를 풀고
	 * 그 외의 값은 그대로 반환한다.
	 * @param value 파서가 전달한 값
	 * @return 변환된 값
	 */
	public static Object toJexValue(Object value) {
		if (!(value instanceof String)) return value;

		String strValue = (String) value;
		if (strValue.indexOf('\\') == -1) return strValue;

		StringBuilder buff = new StringBuilder(strValue.length());
		char c;
		for (int i = 0; i < strValue.length(); i++) {
			c = strValue.charAt(i);
			if (c != '\\' || i + 1 >= strValue.length()) {
				buff.append(c);
				continue;
			}
			c = strValue.charAt(++i);
			switch (c) {
			case 'b' : buff.append('\b'); break;
			case 'f' : buff.append('\f'); break;
			case 'n' : buff.append('\n'); break;
			case 'r' : buff.append('\r'); break;
			case 't' : buff.append('\t'); break;
			case 'u' :
				if (i + 4 < strValue.length()) {
					buff.append((char) Integer.parseInt(strValue.substring(i + 1, i + 5), 16));
					i += 4;
				} else {
					buff.append(c);
				}
				break;
			default : buff.append(c);
			}
		}
		return buff.toString();
	}

	/**
	 * JSON 문자열을 파싱한다. 객체는 JSONObject, 배열은 JSONArray, JSON null은 null이 된다.
	 * @param json JSON 문자열
	 * @return 파싱 결과
	 * @throws IllegalArgumentException JSON 형식 오류
	 */
	public static Object parse(String json) {
		JSONBuilder builder = new JSONBuilder();
		parse(json, builder);
		return builder._result;
	}

	/**
	 * JSON 문자열을 파싱하며 adapter에 이벤트를 전달한다.
	 * @param json JSON 문자열
	 * @param adapter 이벤트를 받을 adapter
	 * @throws IllegalArgumentException JSON 형식 오류
	 */
	public static void parse(String json, JexJSONParserAdapter adapter) {
		if (json == null) throw new IllegalArgumentException("JSON text is null");

		JSONReader reader = new JSONReader(json, adapter);
		adapter.startDocument();
		reader.skipSpace();
		reader.value(null);
		reader.skipSpace();
		if (reader._nPos < json.length()) throw reader.error("unexpected text after the value");
		adapter.endDocument();
	}

	/**
	 * 값을 JSON 형식으로 buff에 추가한다.
	 */
	static void write(StringBuilder buff, Object value) {
		if (value == null) {
			buff.append("null");
		} else if (value instanceof Number || value instanceof Boolean) {
			buff.append(value);
		} else if (value instanceof Map) {
			buff.append("{");
			boolean bFirst = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!bFirst) buff.append(",");
				write(buff, String.valueOf(entry.getKey()));
				buff.append(":");
				write(buff, entry.getValue());
				bFirst = false;
			}
			buff.append("}");
		} else if (value instanceof Collection || value instanceof Object[]) {
			Iterator<?> ite = value instanceof Collection ? ((Collection<?>) value).iterator() : java.util.Arrays.asList((Object[]) value).iterator();
			buff.append("[");
			while (ite.hasNext()) {
				write(buff, ite.next());
				if (ite.hasNext()) buff.append(",");
			}
			buff.append("]");
		} else {
			buff.append("\"");
			escape(buff, value.toString());
			buff.append("\"");
		}
	}

	/**
	 * 파싱 이벤트로 JSONObject, JSONArray를 구성한다.
	 */
	private static class JSONBuilder extends JexJSONParserAdapter {
		private LinkedList<Object> _listParent = new LinkedList<Object>();
		private Object _result = null;

		@Override
		public void startMapElement(String id) {
			Object obj = new JSONObject();
			add(id, obj);
			_listParent.add(obj);
		}

		@Override
		public void endMapElement(String id) {
			_listParent.removeLast();
		}

		@Override
		public void startArrayElement(String id) {
			Object obj = new JSONArray();
			add(id, obj);
			_listParent.add(obj);
		}

		@Override
		public void endArrayElement(String id) {
			_listParent.removeLast();
		}

		@Override
		public void elementValue(String id, Object value) {
			add(id, toJexValue(value));
		}

		private void add(String id, Object value) {
			if (_listParent.isEmpty()) {
				_result = value;
			} else if (_listParent.getLast() instanceof JSONArray) {
				((JSONArray) _listParent.getLast()).add(value);
			} else {
				((JSONObject) _listParent.getLast()).put(id, value);
			}
		}
	}

	/**
	 * JSON 문자열을 읽으며 adapter에 이벤트를 전달하는 recursive descent parser
	 */
	private static class JSONReader {
		private String _strText;
		private int _nPos = 0;
		private JexJSONParserAdapter _adapter;

		JSONReader(String text, JexJSONParserAdapter adapter) {
			_strText = text;
			_adapter = adapter;
		}

		IllegalArgumentException error(String message) {
			return new IllegalArgumentException("JSON parse error at " + _nPos + " : " + message);
		}

		void skipSpace() {
			char c;
			while (_nPos < _strText.length()) {
				c = _strText.charAt(_nPos);
				if (c != ' ' && c != '\t' && c != '\n' && c != '\r') break;
				_nPos++;
			}
		}

		char peek() {
			if (_nPos >= _strText.length()) throw error("unexpected end of text");
			return _strText.charAt(_nPos);
		}

		char next() {
			char c = peek();
			_nPos++;
			return c;
		}

		void value(String key) {
			char c = peek();
			if (c == '{') {
				object(key);
			} else if (c == '[') {
				array(key);
			} else if (c == '"') {
				_adapter.elementValue(key, string());
			} else if (c == 't') {
				literal("true");
				_adapter.elementValue(key, Boolean.TRUE);
			} else if (c == 'f') {
				literal("false");
				_adapter.elementValue(key, Boolean.FALSE);
			} else if (c == 'n') {
				literal("null");
				_adapter.elementValue(key, null);
			} else if (c == '-' || (c >= '0' && c <= '9')) {
				_adapter.elementValue(key, number());
			} else {
				throw error("unexpected character '" + c + "'");
			}
		}

		void object(String key) {
			_nPos++;
			_adapter.startMapElement(key);
			skipSpace();
			if (peek() == '}') {
				_nPos++;
			} else {
				char c;
				while (true) {
					skipSpace();
					if (peek() != '"') throw error("member name expected");
					String strName = (String) toJexValue(string());
					skipSpace();
					if (next() != ':') throw error("':' expected");
					skipSpace();
					value(strName);
					skipSpace();
					c = next();
					if (c == '}') break;
					if (c != ',') throw error("',' or '}' expected");
				}
			}
			_adapter.endMapElement(key);
		}

		void array(String key) {
			_nPos++;
			_adapter.startArrayElement(key);
			skipSpace();
			if (peek() == ']') {
				_nPos++;
			} else {
				char c;
				while (true) {
					skipSpace();
					value(null);
					skipSpace();
					c = next();
					if (c == ']') break;
					if (c != ',') throw error("',' or ']' expected");
				}
			}
			_adapter.endArrayElement(key);
		}

		/**
		 * 문자열 값을 escape를 풀지 않은 채 반환한다. escape 형식은 검사한다.
		 */
		String string() {
			int nStart = ++_nPos;
			char c;
			while (true) {
				if (_nPos >= _strText.length()) throw error("unterminated string");
				c = _strText.charAt(_nPos++);
				if (c == '"') return _strText.substring(nStart, _nPos - 1);
				if (c < 0x20) throw error("control character in string");
				if (c == '\\') {
					c = next();
					if (c == 'u') {
						for (int i = 0; i < 4; i++) {
							if (Character.digit(next(), 16) == -1) throw error("bad unicode escape");
						}
					} else if ("\"\\/bfnrt".indexOf(c) == -1) {
						throw error("bad escape '\\" + c + "'");
					}
				}
			}
		}

		void literal(String word) {
			if (!_strText.startsWith(word, _nPos)) throw error("unexpected literal");
			_nPos += word.length();
		}

		Number number() {
			int nStart = _nPos;
			boolean bInteger = true;
			if (peek() == '-') _nPos++;
			if (peek() == '0') _nPos++;
			else digits();
			if (_nPos < _strText.length() && _strText.charAt(_nPos) == '.') {
				_nPos++;
				digits();
				bInteger = false;
			}
			if (_nPos < _strText.length() && (_strText.charAt(_nPos) == 'e' || _strText.charAt(_nPos) == 'E')) {
				_nPos++;
				if (peek() == '+' || peek() == '-') _nPos++;
				digits();
				bInteger = false;
			}
			String strNumber = _strText.substring(nStart, _nPos);
			if (!bInteger) return Double.valueOf(strNumber);

			BigInteger number = new BigInteger(strNumber);
			if (number.bitLength() < 32) return Integer.valueOf(number.intValue());
			if (number.bitLength() < 64) return Long.valueOf(number.longValue());
			return number;
		}

		private void digits() {
			char c = peek();
			if (c < '0' || c > '9') throw error("digit expected");
			while (_nPos < _strText.length() && (c = _strText.charAt(_nPos)) >= '0' && c <= '9') _nPos++;
		}
	}
}
