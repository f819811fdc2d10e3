/*
 * Layout for a repeated-record message. It reuses RESMSGVar's plumbing but replaces the items,
 * method map, id and reverse class with its own. CNT holds the record count, LIST holds the
 * RESMSGOut records read that many times, and TAIL holds the closing field.
 */
package jex.resource.cci.imo;

import java.util.Map;

import jex.data.JexDataList;
import jex.data.item.JexIMODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * A 2-digit count, as many RESMSGOut records each followed by ";", then a 3-byte TAIL; the rest
 * is as in RESMSGVar.
 */
public class RESMSGRecs extends RESMSGVar {
	private static final long serialVersionUID = 1L;

	/**
	 * LIST has length 0 and takes its repeat count from the field named in target, CNT; "02" means
	 * two 26-byte records, each closed by the ";" set below.
	 */
	private static final JexIMODataItem[] ITEMS = {
		JexDomainUtil.parseIMODataItem("{\"id\":\"CNT\",\"name\":\"CNT\",\"required\":\"false\",\"type_imo\":\"field\",\"align\":\"right\",\"padding\":\"0x30\",\"length\":2}"),
		JexDomainUtil.parseIMODataItem("{\"id\":\"LIST\",\"name\":\"LIST\",\"required\":\"false\",\"type_imo\":\"record\",\"target\":\"CNT\",\"resource\":\"jex.resource.cci.imo.RESMSGOut\",\"length\":0}"),
		JexDomainUtil.parseIMODataItem("{\"id\":\"TAIL\",\"name\":\"TAIL\",\"required\":\"false\",\"type_imo\":\"field\",\"align\":\"left\",\"padding\":\"0x20\",\"length\":3}")
	};
	static {
		// Runs after ITEMS is filled and before _methodInfoMap is built, since static initializers
		// go in textual order.
		ITEMS[1].setFixData(JexIMODataItem.KEY_ATT_FIX_REC_SUF, ";".getBytes());
	}
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, RESMSGRecs.class);

	String Cnt = null;
	JexDataList List = null;
	/**
	 * Hides RESMSGVar's Tail; getTail and setTail here read and write this field.
	 */
	String Tail = null;

	public JexMethodInfo get_MethodInfo(String name) { return _methodInfoMap.get(name); }

	public String getCnt() { return Cnt; }
	public JexDataList getList() { return List; }
	public String getTail() { return Tail; }
	public void setCnt(String s) { Cnt = s; }
	public void setList(JexDataList l) { List = l; }
	public void setTail(String s) { Tail = s; }

	@Override
	public JexIMODataItem[] get_JexDataItems() {
		return ITEMS;
	}
	@Override
	public String get_Id() {
		return "RESMSGRecs";
	}
	@Override
	public Class<?> get_ReverseClass() {
		return RESMSGRecs.class;
	}
}
