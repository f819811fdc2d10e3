/*
 * Carries one listed row, ID and NM, under the same id RES_ITEM_L01 as its input. It defines no
 * get_SQL, and get_ReverseClass points back to DRES_ITEM_L01In. Per-column handling is looked up
 * by column name through get_MethodInfo.
 */
package jex.resource.cci.ido;

import java.util.Map;

import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * One row of DRES_ITEM_L01In's list.
 */
public class DRES_ITEM_L01Out extends ResIDOOut {
	private static final long serialVersionUID = 1L;

	/**
	 * Matches the two columns selected by DRES_ITEM_L01In, ID then NM.
	 */
	private static JexIDODataItem[] ITEMS = {
		JexDomainUtil.parseIDODataItem("{\"name\":\"ID\",\"id\":\"ID\",\"required\":\"false\",\"type_ido\":\"Int\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"NM\",\"id\":\"NM\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
	};

	String Id = null;
	String Nm = null;

	/**
	 * Built once for the class, after ITEMS, and keyed by column name; a column not in ITEMS has
	 * no entry.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DRES_ITEM_L01Out.class);
	public JexMethodInfo get_MethodInfo(String columnName) { return _methodInfoMap.get(columnName); }

	public String getId() { return Id; }
	public String getNm() { return Nm; }
	public void setId(String id) { Id = id; }
	public void setNm(String nm) { Nm = nm; }

	@Override
	public String get_Id() {
		return "RES_ITEM_L01";
	}
	@Override
	public JexIDODataItem[] get_JexDataItems() {
		return ITEMS;
	}
	public Class<?> get_ReverseClass() {
		return DRES_ITEM_L01In.class;
	}
}
