package biz.hello;

import java.util.Map;

import jex.data.JexDataAbstractImpl;
import jex.data.item.JexDataItem;
import jex.enums.JexType;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Input of the HELLO service and of its task: jex.xml names the domain class
 * domain/task/@package.prefix ("biz.") + package ("hello") + "." + id ("HELLO") + @class.in.suffix
 * ("In"); the service domain is named the same way, so one class serves both. Its type is
 * TYPE_SERVICE: the service hands a HELLOOut result, an error result too, back as it is.
 */
public class HELLOIn extends JexDataAbstractImpl {

	private static final long serialVersionUID = 1L;

	private static JexDataItem[] ITEMS = new JexDataItem[] { new JexDataItem("NAME", "name to greet", false) };

	/**
	 * Must stay declared after ITEMS, which it reads while the class initialises.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, HELLOIn.class);

	private String _strName = null;

	public String getName() {
		return _strName;
	}

	public void setName(String val) {
		_strName = val;
	}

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
		return JexType.TYPE_SERVICE;
	}

	public Class<?> get_ReverseClass() {
		return HELLOOut.class;
	}
}
