/*
 * Carries the HELLO result as one MSG item, described by the static ITEMS table and the
 * method-info map built from it; get_MethodInfo looks items up by id in that map, and
 * get_ReverseClass names HELLOIn as its paired input class.
 */
package biz.hello;

import java.util.Map;

import jex.data.JexDataAbstractImpl;
import jex.data.item.JexDataItem;
import jex.enums.JexType;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Output of the HELLO service and of its task (HELLO + @class.out.suffix "Out").
 */
public class HELLOOut extends JexDataAbstractImpl {

	private static final long serialVersionUID = 1L;

	private static JexDataItem[] ITEMS = new JexDataItem[] { new JexDataItem("MSG", "greeting", false) };

	/**
	 * Must stay declared after ITEMS, which it reads while the class initialises.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, HELLOOut.class);

	private String _strMsg = null;

	public String getMsg() {
		return _strMsg;
	}

	public void setMsg(String val) {
		_strMsg = val;
	}

	/**
	 * Returns null when the id has no entry in the map.
	 */
	public JexMethodInfo get_MethodInfo(String itemid) {
		return _methodInfoMap.get(itemid);
	}

	public JexDataItem[] get_JexDataItems() {
		return ITEMS;
	}

	public String get_Id() {
		return "HELLO";
	}

	public String get_Version() {
		return "1";
	}

	public String get_Creator() {
		return "jex";
	}

	public String get_Target() {
		return null;
	}

	public String get_PackgeName() {
		return "hello";
	}

	@Override
	public JexType get_JexDataType() {
		// Reported as a service type, the same as HELLOIn, although this is the output side.
		return JexType.TYPE_SERVICE;
	}

	public Class<?> get_ReverseClass() {
		return HELLOIn.class;
	}
}
