/*
 * Layout for a message whose fields have no fixed width and are bounded by fixed bytes instead,
 * used by the parser test to build a message and split it again. The delimiters are set on the
 * shared static ITEMS once, when the class loads, so every instance uses the same layout.
 */
package jex.resource.cci.imo;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.imo.JexIMOData;
import jex.data.item.JexIMODataItem;
import jex.enums.JexType;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Variable-length fields: HEAD ends with "|", BODY is "#", a 3-digit length, the data and ";",
 * TAIL is "<" and the rest of the message; "ab", "xyz", "end" give "ab|#003xyz;<end".
 */
public class RESMSGVar extends JexIMOData {
	private static final long serialVersionUID = 1L;

	/**
	 * Length 0 on all three items: no fixed width, so each field's extent comes from the
	 * delimiters and the length prefix set below.
	 */
	private static final JexIMODataItem[] ITEMS = {
		JexDomainUtil.parseIMODataItem("{\"id\":\"HEAD\",\"name\":\"HEAD\",\"required\":\"false\",\"type_imo\":\"field\",\"align\":\"left\",\"padding\":\"0x20\",\"length\":0}"),
		JexDomainUtil.parseIMODataItem("{\"id\":\"BODY\",\"name\":\"BODY\",\"required\":\"false\",\"type_imo\":\"field\",\"align\":\"left\",\"padding\":\"0x20\",\"length\":0}"),
		JexDomainUtil.parseIMODataItem("{\"id\":\"TAIL\",\"name\":\"TAIL\",\"required\":\"false\",\"type_imo\":\"field\",\"align\":\"left\",\"padding\":\"0x20\",\"length\":0}")
	};
	static {
		// HEAD is read up to its "|" suffix, so "ab|" gives "ab".
		ITEMS[0].setFixData(JexIMODataItem.KEY_ATT_FIX_FIELD_SUF, "|".getBytes());
		ITEMS[1].setFixData(JexIMODataItem.KEY_ATT_FIX_FIELD_PRE, "#".getBytes());
		// The "000" mask gives BODY a 3-digit length after its "#" prefix, so "xyz" is preceded by
		// "003"; the mask is set both as an attribute and as fix data.
		ITEMS[1].setAttribute(JexIMODataItem.KEY_ATT_FIX_LENGTH, "000");
		ITEMS[1].setFixData(JexIMODataItem.KEY_ATT_FIX_LENGTH, "000".getBytes());
		// The ";" suffix comes right after the number of data bytes the length gave.
		ITEMS[1].setFixData(JexIMODataItem.KEY_ATT_FIX_FIELD_SUF, ";".getBytes());
		// TAIL has only a prefix and no width, so after "<" it takes whatever bytes remain.
		ITEMS[2].setFixData(JexIMODataItem.KEY_ATT_FIX_FIELD_PRE, "<".getBytes());
	}
	/**
	 * Built after the static block, once ITEMS holds its delimiters.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, RESMSGVar.class);

	String Head = null;
	String Body = null;
	String Tail = null;

	public JexMethodInfo get_MethodInfo(String name) { return _methodInfoMap.get(name); }

	public String getHead() { return Head; }
	public String getBody() { return Body; }
	public String getTail() { return Tail; }
	public void setHead(String s) { Head = s; }
	public void setBody(String s) { Body = s; }
	public void setTail(String s) { Tail = s; }

	@Override
	public JexIMODataItem[] get_JexDataItems() {
		return ITEMS;
	}
	@Override
	public String get_Creator() {
		return "test";
	}
	@Override
	public String get_Id() {
		return "RESMSGVar";
	}
	@Override
	public String get_Version() {
		return "1";
	}
	@Override
	public String get_CharSet() {
		return null;
	}
	@Override
	public JexType get_IOType() {
		return JexType.IO_OUTPUT;
	}
	public String get_PackgeName() {
		return "res";
	}
	@Override
	public void invokeValue(Object target, Method method, Object... value) throws Exception {
		method.invoke(target, value);
	}
	public Class<?> get_ReverseClass() {
		return RESMSGVar.class;
	}
	@Override
	public String get_Target() {
		return null;
	}
}
