/*
 * Describes a test data type for the jex.json.parser package through a static table of items
 * parsed from JSON text, and holds one value per item in a field with a getter and setter. The
 * item table and the method-info map derived from it are static, so all instances share them,
 * while each instance keeps its own values. The remaining get_ methods report fixed metadata, and
 * invokeValue calls a reflected method on a given bean.
 */
package jex.json.parser;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.JexDataList;
import jex.data.ido.JexIDOData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Test data: scalars, one masked item, a nested data and a record list.
 */
public class TestAcct extends JexIDOData {
	private static final long serialVersionUID = 1L;
	/**
	 * SUB and RECS name a resource class in place of a type_ido, and PIN alone carries the mask
	 * flag.
	 */
	private static JexIDODataItem[] ITEMS = {
		JexDomainUtil.parseIDODataItem("{\"id\":\"NAME\",\"name\":\"NAME\",\"type_ido\":\"String\"}"),
		JexDomainUtil.parseIDODataItem("{\"id\":\"PIN\",\"name\":\"PIN\",\"type_ido\":\"String\",\"mask\":\"true\"}"),
		JexDomainUtil.parseIDODataItem("{\"id\":\"MEMO\",\"name\":\"MEMO\",\"type_ido\":\"String\"}"),
		JexDomainUtil.parseIDODataItem("{\"id\":\"SUB\",\"name\":\"SUB\",\"resource\":\"jex.json.parser.TestSub\"}"),
		JexDomainUtil.parseIDODataItem("{\"id\":\"RECS\",\"name\":\"RECS\",\"resource\":\"jex.json.parser.TestRec\"}")
	};
	/**
	 * Must come after ITEMS because static initializers run in text order; placed above it, ITEMS
	 * would still be null here.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, TestAcct.class);

	String Name = null;
	String Pin = null;
	String Memo = null;
	TestSub Sub = null;
	JexDataList Recs = null;

	public String getName(){ return Name; }
	public String getPin(){ return Pin; }
	public String getMemo(){ return Memo; }
	public TestSub getSub(){ return Sub; }
	public JexDataList getRecs(){ return Recs; }
	public void setName(String name){ Name = name; }
	public void setPin(String pin){ Pin = pin; }
	public void setMemo(String memo){ Memo = memo; }
	public void setSub(TestSub sub){ Sub = sub; }
	public void setRecs(JexDataList recs){ Recs = recs; }

	public JexMethodInfo get_MethodInfo(String name){ return _methodInfoMap.get(name); }
	public JexIDODataItem[] get_JexDataItems(){ return ITEMS; }
	public String get_Id(){ return "TEST_ACCT"; }
	public String get_Version(){ return "1"; }
	public String get_Creator(){ return "test"; }
	public String get_Target(){ return null; }
	public String get_PackgeName(){ return "jex.json.parser"; }
	public Class<?> get_ReverseClass(){ return null; }
	public void invokeValue(Object bean, Method method, Object... values) throws Exception { method.invoke(bean, values); }
}
