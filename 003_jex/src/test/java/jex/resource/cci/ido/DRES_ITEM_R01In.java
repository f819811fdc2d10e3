/*
 * Reads the RES_ITEM row with the ID given, all five columns, into a DRES_ITEM_R01Out. A match
 * gives _RESULT_COUNT_ 1. With no match, the test expects a result with _RESULT_COUNT_ 0 and null
 * fields rather than an error.
 */
package jex.resource.cci.ido;

import java.util.Map;

import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Reads one row of RES_ITEM by ID.
 */
public class DRES_ITEM_R01In extends ResIDOIn {
	private static final long serialVersionUID = 1L;

	private static JexIDODataItem[] ITEMS = {
		JexDomainUtil.parseIDODataItem("{\"name\":\"ID\",\"id\":\"ID\",\"required\":\"false\",\"type_ido\":\"Int\",\"length\":0,\"encrypt\":\"false\"}")
	};

	String Id = null;

	public DRES_ITEM_R01In() {
	}
	/**
	 * The int is kept as text, so 9 becomes "9", for the single placeholder.
	 */
	public DRES_ITEM_R01In(int id) {
		Id = String.valueOf(id);
	}

	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DRES_ITEM_R01In.class);
	public JexMethodInfo get_MethodInfo(String columnName) { return _methodInfoMap.get(columnName); }

	public String getId() { return Id; }
	public void setId(String id) { Id = id; }

	@Override
	public String get_SQL() {
		return "SELECT ID, NM, REG_DT, MEMO, IMG FROM RES_ITEM WHERE ID = ?";
	}
	@Override
	public String get_Id() {
		return "RES_ITEM_R01";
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
		return DRES_ITEM_R01Out.class;
	}
}
