/*
 * Base for JexData types that keeps a lazily created attribute map and a separately stored system
 * attribute map, finds declared methods by reflection, and hands every JSON and map conversion to
 * JexJSONParser with this object. Subclasses supply the identity values and data items.
 */
package jex.data;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jex.data.item.JexDataItem;
import jex.enums.JexType;
import jex.json.JSONObject;
import jex.json.parser.JexJSONParser;

public abstract class JexDataAbstractImpl implements JexData {

	private static final long serialVersionUID = 2471731454431425374L;
	
	/**
	 * Both maps start null. _attribute is created on the first setAttribute, so reads before that
	 * return null, and getAttributes returns null rather than an empty iterator.
	 */
	private Map<String, Object> _attribute = null;
	private Map<String, Object> _systemAttribte = null;
	
	public abstract String get_Version();
	public abstract String get_Id();
	public abstract String get_Creator();
	public abstract String get_Target();
	public abstract JexDataItem[] get_JexDataItems();

	
	public Object getAttribute(String key) {
		if (_attribute == null) return null;
		return _attribute.get(key);
	}

	public Object removeAttribute(String key) {
		if (_attribute == null) return null;
		return _attribute.remove(key);
	}

	public void setAttribute(String key, Object value) {
		if (_attribute == null) _attribute = new HashMap<String, Object>();
		_attribute.put(key, value);
	}

	public Iterator<String> getAttributes() {
		if (_attribute == null) return null;
		return _attribute.keySet().iterator();
	}
	
	public void setSystemAttribute(Map<String, Object> att){
		// The given map is stored by reference, not copied.
		_systemAttribte = att;
	}

	public Map<String, Object> getSystemAttribute(){
		return _systemAttribte;
	}

	public Method[] get_Methods() {
		Method[] methods = null;
		Class<?> dataClass = getClass();
		// The declared-method lookup is synchronized on the concrete class object, so instances of
		// one class take turns.
		synchronized (dataClass) {
			methods = dataClass.getDeclaredMethods();
		}
		return methods;
	}
	
	public void invokeValue(Object target, Method method, Object...value) 
			throws Exception
	{
		method.invoke(target, value);
	}
	
	public JexType get_JexDataType(){
		// Subclasses that do not override this report TYPE_UNKNOWN.
		return JexType.TYPE_UNKNOWN;
	}

	public String toJSONString() {
		return JexJSONParser.toJSONString(this);
	}
	
	public String toJSONJexString() {
		return JexJSONParser.toJSONJexString(this);
	}

	public String toJSONMaskString() {
		return JexJSONParser.toJSONMaskString(this);
	}

	public Map<Object, Object> toMap() {
		return JexJSONParser.toMap(this);
	}
	
	public void toMap(Map<?, ?> map) {
		JexJSONParser.toMap(this, map);
	}

	public JSONObject toJSON() {
		return JexJSONParser.toJSONObject(this);
	}

	public void setJSONData(String jsonString) {
		JexJSONParser.parser(this, jsonString);
	}
	
	public void setJSONData(Map<?, ?> map) {
		JexJSONParser.parser(this, map);
	}
}
