package jex.json.parser;

/**
 * JSON 파싱 이벤트를 받는 Adapter. 필요한 이벤트만 재정의하여 사용한다.
 * <pre>
 * startDocument()
 *   startMapElement(key) ... endMapElement(key)       : { ... }
 *   startArrayElement(key) ... endArrayElement(key)   : [ ... ]
 *   elementValue(key, value)                          : 문자열, 숫자, true/false, null
 * endDocument()
 * </pre>
 * key는 값이 속한 객체 멤버의 이름이며 최상위 값과 배열의 원소는 null이다.
 * 문자열 값은 escape가 풀리지 않은 상태로 전달되므로 JSONUtil.toJexValue()로 변환하여 사용한다.
 * 숫자는 Integer, Long, BigInteger 또는 Double, true/false는 Boolean, null은 null로 전달된다.
 */
public abstract class JexJSONParserAdapter {

	public JexJSONParserAdapter() {
	}

	/**
	 * 파싱 시작
	 */
	public void startDocument() {
	}

	/**
	 * 파싱 종료
	 */
	public void endDocument() {
	}

	/**
	 * 객체 시작
	 * @param id 멤버 이름, 최상위 또는 배열의 원소이면 null
	 */
	public void startMapElement(String id) {
	}

	/**
	 * 객체 종료
	 * @param id 멤버 이름, 최상위 또는 배열의 원소이면 null
	 */
	public void endMapElement(String id) {
	}

	/**
	 * 배열 시작
	 * @param id 멤버 이름, 최상위 또는 배열의 원소이면 null
	 */
	public void startArrayElement(String id) {
	}

	/**
	 * 배열 종료
	 * @param id 멤버 이름, 최상위 또는 배열의 원소이면 null
	 */
	public void endArrayElement(String id) {
	}

	/**
	 * 단일 값
	 * @param id 멤버 이름, 최상위 또는 배열의 원소이면 null
	 * @param value 값
	 */
	public void elementValue(String id, Object value) {
	}
}
