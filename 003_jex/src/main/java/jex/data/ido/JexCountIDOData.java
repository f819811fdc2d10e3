/*
 * Output data holding a single integer COUNT item. It reports itself as loaded only when the count
 * is positive, not by the load flag. Its reflection metadata is built once from the static item
 * array.
 */
package jex.data.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class JexCountIDOData extends JexIDOOutputData {

	/** serialVersionUID*/
	private static final long serialVersionUID = -1189040464175556268L;

	private final static JexIDODataItem[] ITEMS = new JexIDODataItem[]{
		JexDomainUtil.parseIDODataItem("{\"id\":\"COUNT\",\"name\":\"처리 결과\",\"required\":\"false\",\"type\":\"Int\",\"length\":0}")
	};

	/**
	 * Static fields initialise in textual order, so ITEMS must be declared above this line, or
	 * loadMethodInfo would receive null.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, JexCountIDOData.class);
	private int _nCount = 0;

	public JexCountIDOData(){

	}

	public JexCountIDOData(int count){
		_nCount = count;
	}

	@Override
	public boolean isLoadData(){
		// A count of 0 gives false even after loadData has run. The reload guard in loadData reads
		// the field directly and ignores this override.
		if(getCount() > 0) return true;
		return false;
	}

	protected void setCount(int n){
		_nCount = n;
	}

	public int getCount(){
		return _nCount;
	}

	@Override
	public JexIDODataItem[] get_JexDataItems() {
		return ITEMS;
	}

	@Override
	public String get_Creator() {
		return "admin";
	}

	@Override
	public String get_Id() {
		return "admin";
	}

	@Override
	public String get_Version() {
		return "0.1";
	}

	public JexMethodInfo get_MethodInfo(String name) {
		return _methodInfoMap.get(name);
	}

	public String get_PackgeName() {
		return "";
	}

	@Override
	public void invokeValue(Object obj, Method method, Object... arg)	throws Exception {
			// Invokes the setter directly through reflection with the given arguments.
			method.invoke(obj, arg);
	}

	public Class<?> get_ReverseClass(){
		return null;
	}

	@Override
	public String get_Target() {
		return null;
	}

}
