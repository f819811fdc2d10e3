package jex.batch.biz;

import java.util.Map;

import jex.data.JexDataAbstractImpl;
import jex.data.item.JexDataItem;
import jex.enums.JexType;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * JexData of the tests' batch tasks (areas/logbatch.xml names the domain classes
 * jex.batch.biz.&lt;task id&gt;In and Out): one item MSG; the id is the class name without In/Out.
 */
public abstract class BatchData extends JexDataAbstractImpl {

	private static final long serialVersionUID = 1L;

	private static JexDataItem[] ITEMS = new JexDataItem[] { new JexDataItem("MSG", "message", false) };

	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, BatchData.class);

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
		return JexType.TYPE_BATCH;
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
