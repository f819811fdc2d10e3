/*
 * Lists the ID and NM of RES_ITEM in ID order, each row as a DRES_ITEM_L01Out. The fixed condition
 * ID > 0 lets a fragment that begins with AND follow it. For example, "AND ID >= ? AND NM <> ?"
 * with the values 2 and "n4" narrows rows 1 to 5, named n1 to n5, to IDs 2, 3 and 5.
 */
package jex.resource.cci.ido;

import java.util.Map;

import jex.data.ido.JexDynamicIDOData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Lists RES_ITEM by ID; the Dynamic item COND gives the SQL put in place of "??" and its values.
 */
public class DRES_ITEM_L01In extends ResIDOIn {
	private static final long serialVersionUID = 1L;

	private static JexIDODataItem[] ITEMS = {
		JexDomainUtil.parseIDODataItem("{\"name\":\"COND\",\"id\":\"COND\",\"required\":\"false\",\"type_ido\":\"Dynamic\",\"length\":0,\"encrypt\":\"false\"}")
	};

	JexDynamicIDOData Cond = null;

	/**
	 * The test lists all five rows with Cond left null.
	 */
	public DRES_ITEM_L01In() {
	}
	public DRES_ITEM_L01In(JexDynamicIDOData cond) {
		Cond = cond;
	}

	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DRES_ITEM_L01In.class);
	public JexMethodInfo get_MethodInfo(String columnName) { return _methodInfoMap.get(columnName); }

	public JexDynamicIDOData getCond() { return Cond; }
	public void setCond(JexDynamicIDOData cond) { Cond = cond; }

	@Override
	public String get_SQL() {
		return "SELECT ID, NM FROM RES_ITEM WHERE ID > 0 ?? ORDER BY ID";
	}
	@Override
	public String get_Id() {
		return "RES_ITEM_L01";
	}
	@Override
	public int get_CRUDType() {
		return 0;
	}
	@Override
	public JexIDODataItem[] get_JexDataItems() {
		return ITEMS;
	}
	public Class<?> get_ReverseClass() {
		return DRES_ITEM_L01Out.class;
	}
}
