package jex.json.parser;

import java.util.Map;

import jex.data.JexData;
import jex.json.JSONObject;
import jex.json.JSONUtil;
import jex.json.parser.ext.JexDataToJSONString;
import jex.json.parser.ext.JexDataToMap;
import jex.json.parser.ext.JexJSON2DomainListener;
import jex.json.parser.ext.MapToJexData;

/**
 * JexData와 JSON 문자열, Map 사이의 변환. 변환은 jex.json.parser.ext의 클래스가 처리한다.
 */
public class JexJSONParser {

	/**
	 * JexData를 표준 JSON 문자열로 변환 (null 항목 포함, escape 처리)
	 */
	public static String toJSONString(JexData data) {
		return JexDataToJSONString.toJSONString(data);
	}

	/**
	 * JexData를 Jex 형식 JSON 문자열로 변환 (null 항목 제외, escape 처리)
	 */
	public static String toJSONJexString(JexData data) {
		return JexDataToJSONString.toJSONJexString(data);
	}

	/**
	 * JexData를 마스킹 대상 항목이 MD5 값인 JSON 문자열로 변환
	 */
	public static String toJSONMaskString(JexData data) {
		return JexDataToJSONString.toJSONMaskString(data);
	}

	/**
	 * JexData를 Map(JSONObject)으로 변환
	 */
	public static Map<Object, Object> toMap(JexData data) {
		return toJSONObject(data);
	}

	/**
	 * JexData의 값을 map에 설정
	 */
	@SuppressWarnings("unchecked")
	public static void toMap(JexData data, Map<?, ?> map) {
		JexDataToMap.toMap(data, (Map<Object, Object>) map);
	}

	/**
	 * JexData를 JSONObject로 변환
	 */
	public static JSONObject toJSONObject(JexData data) {
		JSONObject result = new JSONObject();
		JexDataToMap.toMap(data, result);
		return result;
	}

	/**
	 * toJSONJexString() 형식의 JSON 문자열을 JexData에 설정
	 */
	public static void parser(JexData data, String json) {
		JSONUtil.parse(json, new JexJSON2DomainListener(data));
	}

	/**
	 * Map의 값을 JexData에 설정
	 */
	public static void parser(JexData data, Map<?, ?> map) {
		MapToJexData.toJexData(data, map);
	}

	/**
	 * JSON 문자열을 파싱하여 JSONObject, JSONArray 또는 값으로 반환
	 */
	public static Object parser(String json) {
		return JSONUtil.parse(json);
	}
}
