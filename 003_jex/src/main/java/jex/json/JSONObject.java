package jex.json;

import java.util.LinkedHashMap;

/**
 * JSON 객체. 입력 순서를 유지하는 Map이며 toString()은 JSON 문자열을 반환한다.
 */
public class JSONObject extends LinkedHashMap<Object, Object> {

	/** serialVersionUID*/
	private static final long serialVersionUID = -3612405841127398154L;

	public JSONObject() {
	}

	/**
	 * JSON 문자열을 JSONObject로 변환한다. 내부 객체는 JSONObject, 배열은 JSONArray, JSON null은 null이 된다.
	 * @param object JSON 문자열
	 * @return JSONObject, object가 null이면 null
	 * @throws IllegalArgumentException JSON 형식 오류이거나 최상위 값이 객체가 아닌 경우
	 */
	public static JSONObject fromObject(Object object) {
		if (object == null) return null;

		Object result = JSONUtil.parse(object.toString());
		if (result instanceof JSONObject) return (JSONObject) result;

		throw new IllegalArgumentException("JSON text is not an object : " + object);
	}

	/**
	 * JSON 문자열 반환
	 * @return JSON
	 */
	public String toJSONString() {
		return JSONUtil.toJSONString(this);
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
