/*
 * Declares a one-item test data type, CODE, whose static item table and method-info map are shared
 * by all instances while each instance keeps its own Code value behind a getter and setter.
 */
package jex.json.parser;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.ido.JexIDOData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Test data nested in TestAcct as a record of RECS.
 */
public class TestRec extends JexIDOData {
	private static final long serialVersionUID = 1L;
	private static JexIDODataItem[] ITEMS = {
		JexDomainUtil.parseIDODataItem("{\"id\":\"CODE\",\"name\":\"CODE\",\"type_ido\":\"String\"}")
	};
	/**
	 * Must follow ITEMS, as static fields initialize in text order and the map is derived from
	 * that table.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, TestRec.class);

	String Code = null;

	public String getCode(){ return Code; }
	public void setCode(String code){ Code = code; }

	/**
	 * Returns null for a name not in the map.
	 */
	public JexMethodInfo get_MethodInfo(String name){ return _methodInfoMap.get(name); }
	public JexIDODataItem[] get_JexDataItems(){ return ITEMS; }
	public String get_Id(){ return "TEST_REC"; }
	public String get_Version(){ return "1"; }
	public String get_Creator(){ return "test"; }
	public String get_Target(){ return null; }
	public String get_PackgeName(){ return "jex.json.parser"; }
	public Class<?> get_ReverseClass(){ return null; }
	public void invokeValue(Object bean, Method method, Object... values) throws Exception { method.invoke(bean, values); }
}
