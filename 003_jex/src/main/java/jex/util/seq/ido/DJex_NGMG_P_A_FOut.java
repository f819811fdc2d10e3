/*
 * Holds the one column, NOGT_SEQ, of the row that the SELECT of DJex_NGMG_P_A_FIn reads, so
 * callers get the current number of a key as text. ITEMS declares that column, and _methodInfoMap
 * is built from ITEMS and this class for lookups by item id.
 */
package jex.util.seq.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.ido.JexIDOOutputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Row read by DJex_NGMG_P_A_FIn: the current number of the key, as text.
 */
public class DJex_NGMG_P_A_FOut extends JexIDOOutputData {

	private static final long serialVersionUID = 1L;

	/**
	 * One String item, so the number arrives as text and callers parse it themselves.
	 */
	private static JexIDODataItem[] ITEMS = new JexIDODataItem[] {
			JexDomainUtil.parseIDODataItem("{\"name\":\"NOGT_SEQ\",\"id\":\"NOGT_SEQ\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
			};
	String NogtSeq = null;

	/**
	 * Must stay declared after ITEMS.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap
		= JexDomainUtil.loadMethodInfo(ITEMS, DJex_NGMG_P_A_FOut.class);

	public JexMethodInfo get_MethodInfo(String itemid) {
		return _methodInfoMap.get(itemid);
	}

	/**
	 * Null until set; unlike the input's date and time, there is no "-" default.
	 */
	public String getNogtSeq() {
		return NogtSeq;
	}
	public void setNogtSeq(String val) {
		this.NogtSeq = val;
	}

	public String get_Creator() {
		return "jexdev";
	}
	public String get_Id() {
		return "JEX_NGMG_P_A_F";
	}
	public String get_Version() {
		return "1";
	}
	public String get_Target() {
		return null;
	}
	public JexIDODataItem[] get_JexDataItems() {
		return ITEMS;
	}
	public String get_PackgeName() {
		return "jex.util.seq";
	}
	public void invokeValue(Object obj, Method m, Object... value) throws Exception {
		m.invoke(obj, value);
	}
	/**
	 * Paired with DJex_NGMG_P_A_FIn, which names this class in return.
	 */
	public Class<?> get_ReverseClass() {
		return DJex_NGMG_P_A_FIn.class;
	}
}
