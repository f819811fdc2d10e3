package jex.sys.biz;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jex.data.JexDataAbstractImpl;
import jex.data.item.JexDataItem;
import jex.enums.JexType;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * JexData of the tests' business (areas/core.xml names the domain classes jex.sys.biz.<id>In and
 * <id>Out): one item MSG; the id is the class name without In/Out, and the reverse class is the
 * Out/In class of the same id when there is one. The classes serve services and tasks alike; their
 * type is TYPE_SERVICE, so a service hands a result of its own id (an error result too) back as it
 * is. EVENTS records what the business classes did.
 */
public abstract class BizData extends JexDataAbstractImpl {

	private static final long serialVersionUID = 1L;

	public static final BlockingQueue<String> EVENTS = new LinkedBlockingQueue<String>();

	private static JexDataItem[] ITEMS = new JexDataItem[] { new JexDataItem("MSG", "message", false) };

	/**
	 * The accessors are declared here, so one map serves every subclass.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, BizData.class);

	private String _strMsg = null;

	public String getMsg() {
		return _strMsg;
	}

	public void setMsg(String val) {
		_strMsg = val;
	}

	public JexMethodInfo get_MethodInfo(String itemid) {
		return _methodInfoMap.get(itemid);
	}

	public JexDataItem[] get_JexDataItems() {
		return ITEMS;
	}

	public String get_Id() {
		return getClass().getSimpleName().replaceAll("(In|Out)$", "");
	}

	public String get_Version() {
		return "1";
	}

	public String get_Creator() {
		return "test";
	}

	public String get_Target() {
		return null;
	}

	public String get_PackgeName() {
		return "biz";
	}

	@Override
	public JexType get_JexDataType() {
		return JexType.TYPE_SERVICE;
	}

	public Class<?> get_ReverseClass() {
		String strName = getClass().getName();
		strName = strName.endsWith("In") ? strName.replaceAll("In$", "Out") : strName.replaceAll("Out$", "In");
		try {
			return Class.forName(strName);
		} catch (ClassNotFoundException e) {
			return getClass();
		}
	}
}
