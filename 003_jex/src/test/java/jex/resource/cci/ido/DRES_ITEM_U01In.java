/*
 * Sets NM on every RES_ITEM row whose ID is at least the one given. With rows 1, 2 and 3 present,
 * U01In("renamed", 2) changes rows 2 and 3, and the test expects a count of 2. get_ReverseClass
 * answers this class itself.
 */
package jex.resource.cci.ido;

import java.util.Map;

import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Renames the rows of RES_ITEM from an ID on; its own reverse class, so the result is a
 * JexCountIDOData.
 */
public class DRES_ITEM_U01In extends ResIDOIn {
	private static final long serialVersionUID = 1L;

	/**
	 * NM comes before ID here, matching the SET placeholder ahead of the WHERE placeholder; ITEMS,
	 * the fields and the SQL must stay in step.
	 */
	private static JexIDODataItem[] ITEMS = {
		JexDomainUtil.parseIDODataItem("{\"name\":\"NM\",\"id\":\"NM\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"ID\",\"id\":\"ID\",\"required\":\"false\",\"type_ido\":\"Int\",\"length\":0,\"encrypt\":\"false\"}")
	};

	String Nm = null;
	String Id = null;

	public DRES_ITEM_U01In() {
	}
	/**
	 * The parameters follow the same NM-then-ID order; the int ID is stored as text.
	 */
	public DRES_ITEM_U01In(String nm, int id) {
		Nm = nm;
		Id = String.valueOf(id);
	}

	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DRES_ITEM_U01In.class);
	public JexMethodInfo get_MethodInfo(String columnName) { return _methodInfoMap.get(columnName); }

	public String getNm() { return Nm; }
	public String getId() { return Id; }
	public void setNm(String nm) { Nm = nm; }
	public void setId(String id) { Id = id; }

	@Override
	public String get_SQL() {
		return "UPDATE RES_ITEM SET NM = ? WHERE ID >= ?";
	}
	@Override
	public String get_Id() {
		return "RES_ITEM_U01";
	}
	@Override
	public int get_CRUDType() {
		return 2;
	}
	@Override
	public JexIDODataItem[] get_JexDataItems() {
		return ITEMS;
	}
	public Class<?> get_ReverseClass() {
		return DRES_ITEM_U01In.class;
	}
}
