/*
 * A test IDO record built from four items described in JSON, with getters and setters plus the
 * reflective hooks that the data layer uses to read and fill it.
 */
package jex.web;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.JexDataList;
import jex.data.ido.JexIDOData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Input and result of the web tests' services (act_domain jex.web.WebAcct): NAME, PIN, MEMO and a
 * record list RECS of WebRec.
 */
public class WebAcct extends JexIDOData {
	private static final long serialVersionUID = 1L;
	/**
	 * RECS names jex.web.WebRec as its resource instead of a type_ido; the field behind it is the
	 * JexDataList Recs.
	 */
	private static JexIDODataItem[] ITEMS = {
		JexDomainUtil.parseIDODataItem("{\"id\":\"NAME\",\"name\":\"NAME\",\"type_ido\":\"String\"}"),
		JexDomainUtil.parseIDODataItem("{\"id\":\"PIN\",\"name\":\"PIN\",\"type_ido\":\"String\"}"),
		JexDomainUtil.parseIDODataItem("{\"id\":\"MEMO\",\"name\":\"MEMO\",\"type_ido\":\"String\"}"),
		JexDomainUtil.parseIDODataItem("{\"id\":\"RECS\",\"name\":\"RECS\",\"resource\":\"jex.web.WebRec\"}")
	};
	/**
	 * Static fields initialize in textual order, so ITEMS is already filled when the method map is
	 * built from it.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, WebAcct.class);

	String Name = null;
	String Pin = null;
	String Memo = null;
	JexDataList Recs = null;

	public String getName(){ return Name; }
	public String getPin(){ return Pin; }
	public String getMemo(){ return Memo; }
	public JexDataList getRecs(){ return Recs; }
	public void setName(String name){ Name = name; }
	public void setPin(String pin){ Pin = pin; }
	public void setMemo(String memo){ Memo = memo; }
	public void setRecs(JexDataList recs){ Recs = recs; }

	/**
	 * Looks an item up by name; a name not in ITEMS gives null.
	 */
	public JexMethodInfo get_MethodInfo(String name){ return _methodInfoMap.get(name); }
	public JexIDODataItem[] get_JexDataItems(){ return ITEMS; }
	public String get_Id(){ return "WEB_ACCT"; }
	public String get_Version(){ return "1"; }
	public String get_Creator(){ return "test"; }
	public String get_Target(){ return null; }
	public String get_PackgeName(){ return "jex.web"; }
	public Class<?> get_ReverseClass(){ return WebAcct.class; }
	/**
	 * The values array is passed whole as the setter's arguments, so its length must match the
	 * method's parameter count.
	 */
	public void invokeValue(Object bean, Method method, Object... values) throws Exception { method.invoke(bean, values); }
}
