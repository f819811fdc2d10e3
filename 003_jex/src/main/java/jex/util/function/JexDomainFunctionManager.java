/*
 * Looks up IJexDomainFunction objects by an id given as a String, JSONObject, Map or any Object,
 * though each overload here simply returns null.
 */
package jex.util.function;

import java.util.Map;

import jex.json.JSONObject;

/**
 * JexDomainFunction 을 관리하는 객체
 * 
 */
public class JexDomainFunctionManager {

	public static IJexDomainFunction getFunction(String id) {
		return null;
	}

	public static IJexDomainFunction getFunction(JSONObject id) {
		return null;
	}

	public static IJexDomainFunction getFunction(Map<?, ?> id) {
		return null;
	}

	public static IJexDomainFunction getFunction(Object id) {
		return null;
	}

}
