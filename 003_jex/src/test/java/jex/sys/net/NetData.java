/*
 * A fixed-length network message for the tests with three left-aligned, space-padded fields, 36
 * bytes in UTF-8, shared by the input and output classes of the echo service. The item list and
 * the accessor map are built once when the class loads and serve every subclass. The id and the
 * reverse class come from the subclass name.
 */
package jex.sys.net;

import java.util.Map;

import jex.data.imo.JexIMOData;
import jex.data.item.JexIMODataItem;
import jex.enums.JexType;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Fixed-length message of the network tests (areas/net.xml, SVC/TASK files with package net):
 * SVC_ID (8), UUID (8) and MSG (20), left-aligned and padded with spaces, 36 bytes. The id is the
 * class name without In/Out.
 */
public abstract class NetData extends JexIMOData {

	private static final long serialVersionUID = 1L;

	/**
	 * Field lengths 8 + 8 + 20 give the 36-byte message.
	 */
	private static final JexIMODataItem[] ITEMS = new JexIMODataItem[] { item("SVC_ID", 8), item("UUID", 8), item("MSG", 20) };

	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, NetData.class);

	private String _strSvcId = null;
	private String _strUuid = null;
	private String _strMsg = null;

	/**
	 * Builds each item from a JSON description: left aligned, padded with byte 0x20 (a space), the
	 * given length, not required.
	 */
	private static JexIMODataItem item(String id, int length) {
		return JexDomainUtil.parseIMODataItem("{\"id\":\"" + id + "\",\"name\":\"" + id
				+ "\",\"required\":\"false\",\"type_imo\":\"field\",\"align\":\"left\",\"padding\":\"0x20\",\"length\":" + length + "}");
	}

	public String getSvcId() {
		return _strSvcId;
	}

	public void setSvcId(String val) {
		_strSvcId = val;
	}

	public String getUuid() {
		return _strUuid;
	}

	public void setUuid(String val) {
		_strUuid = val;
	}

	public String getMsg() {
		return _strMsg;
	}

	public void setMsg(String val) {
		_strMsg = val;
	}

	public JexMethodInfo get_MethodInfo(String itemid) {
		return _methodInfoMap.get(itemid);
	}

	public JexIMODataItem[] get_JexDataItems() {
		return ITEMS;
	}

	public String get_CharSet() {
		return "UTF-8";
	}

	public JexType get_IOType() {
		return JexType.IO_COMMON;
	}

	/**
	 * NETECHOIn and NETECHOOut both give the id NETECHO.
	 */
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
		return "net";
	}

	@Override
	public JexType get_JexDataType() {
		return JexType.TYPE_SERVICE;
	}

	public Class<?> get_ReverseClass() {
		String strName = getClass().getName();
		try {
			// NETECHOIn maps to NETECHOOut and back; a class with no counterpart is its own
			// reverse class.
			return Class.forName(strName.endsWith("In") ? strName.replaceAll("In$", "Out") : strName.replaceAll("Out$", "In"));
		} catch (ClassNotFoundException e) {
			return getClass();
		}
	}
}
