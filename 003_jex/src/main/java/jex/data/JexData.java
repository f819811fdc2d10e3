package jex.data;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import jex.data.item.JexDataItem;
import jex.enums.JexType;
import jex.json.JSONObject;
import jex.util.JexMethodInfo;

/**
 * 데이터 구조 정의
 * 
 */
public interface JexData extends Cloneable, Serializable {
	
	/**
	 * JexData.xml의 전체 attribute 가진 JSON 객체 Key값 정의
	 */
	public static final String KEY_ATTRIBUTE 			= "attribute";
	
	/**
	 * JexData.xml의 Version 정보를 가진 JSON 객체 Key값 정의
	 */
	public static final String KEY_VERSION 				= "version";

	/**
	 * JexData의 JSON 객체에 설정하는 Resource Object의 Key값 정의
	 */
	public static final String KEY_RESOURCE 		= "_resource_";

	/**
	 * JexDataItem의 Reverse 클래스 Key값 정의
	 */
	public static final String KEY_REVERSE_CLASS = "_reverse_class_";

	/**
	 * JexData 오류 코드
	 */
	public static final String KEY_ERROR_CODE			= "_ERROR_CODE_";
	/**
	 * JexData 오류 메세지
	 */
	public static final String KEY_ERROR_MESSAGE		= "_ERROR_MESSAGE_";
	/**
	 * JexData 오류 발생시 Throwable
	 */
	public static final String KEY_ERROR_THROWABLE		= "ERROR_THROWABLE_";
	/**
	 * JexData 결과 count 정보
	 */
	public static final String KEY_RESULT_COUNT			= "_RESULT_COUNT_";
	
	/**
	 * JexData 버전정보 반환
	 * @return String
	 */
	public String get_Version();

	/**
	 * JexData 생성자 반환
	 * @return String id
	 */
	public String get_Creator();

	/**
	 * JexData Id 반환
	 * @return String id
	 */
	public String get_Id();

	/**
	 * JexData 속성 정보 반환
	 * @param key Key 값
	 * @return Object value
	 */
	public Object getAttribute(String key);

	/**
	 * JexData 속성 정보 설정
	 * @param key Key 값
	 * @param value 속성 값
	 */
	public void setAttribute(String key, Object value);

	/**
	 * JexData 속성 정보 제거 후 반환
	 * @param key Key 값
	 * @return Object value
	 */
	public Object removeAttribute(String key);

	/**
	 * JexData attribute Iterator 반환
	 * @return Iterator
	 */
	public Iterator<String> getAttributes();

	/**
	 * 실행 Method 정보 반환
	 * @param methodName Method 명
	 * @return JexMethodInfo Method 정보
	 */
	public JexMethodInfo get_MethodInfo(String methodName);

	/**
	 * JexData의 구성 데이터 item 정보 반환
	 * @return JexDataItem 배열
	 */
	public JexDataItem[] get_JexDataItems();

	/**
	 * JexData Class Method 정보 반환
	 * @return Method 배열
	 */
	public Method[] get_Methods();

	/**
	 * JexData Class 패키지 명 반환 
	 * @return String 패키지 명
	 */
	public String get_PackgeName();

	/**
	 * JexData Reverse Class 객체 반환 
	 * @return Class
	 */
	public Class<?> get_ReverseClass();

	/**
	 * JexData 항목 Value 값을 객체에 적용
	 * @param target 대상 객체
	 * @param method Method
	 * @param value 설정값
	 * @throws Exception Exception
	 */
	public void invokeValue(
			Object target, Method method, Object... value) 
					throws Exception;
	
	/**
	 * JexDataType 반환
	 * @return JexType JexDate Type
	 */
	public JexType get_JexDataType();

	/**
	 * JexData JSON String 반환
	 * @return JSON
	 */
	public String toJSONString();

	/**
	 * JexData Jex String 반환
	 * @return Jex JSON 형식의 String 
	 */
	public String toJSONJexString();

	/**
	 * JexData 마스킹 처리된 JSON String 반환
	 * @return Masking JSON 형식
	 */
	public String toJSONMaskString();

	/**
	 * JexData JSON Map 객체 반환
	 * @return Map
	 */
	public Map<Object, Object> toMap();

	/**
	 * JexData JSON Map 객체 생성
	 * @param target map 객체
	 */
	public void toMap(Map<?, ?> target);

	/**
	 * JexData JSONObject 객체 반환
	 * @return JSONObject
	 */
	public JSONObject toJSON();

	/**
	 * JSON String 객체를 JexData에 설정
	 * @param json JSON String
	 */
	public void setJSONData(String json);

	/**
	 * Map을 객체를 JSON으로 변환후 JexData에 설정
	 * @param map Map
	 */
	public void setJSONData(Map<?, ?> map);
}
