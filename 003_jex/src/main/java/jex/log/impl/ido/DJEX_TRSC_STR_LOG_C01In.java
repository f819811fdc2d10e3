/*
 * Holds the input for inserting one row into JEX_TRSC_STR_LOG. It has twenty-four string items,
 * each described in ITEMS and kept in a matching field with a plain getter and setter. When the
 * class loads, ITEMS and this class are handed to JexDomainUtil.loadMethodInfo to build a shared
 * map, which get_MethodInfo reads by item name. get_SQL supplies the insert statement, whose
 * column list follows the ITEMS order. The target comes from the constructor or set_Target, and
 * get_ReverseClass links to the Out class, which links back here.
 */
package jex.log.impl.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DJEX_TRSC_STR_LOG_C01In extends JexIDOInputData implements IJEX_IDO_LOG {

	private static final long serialVersionUID = 1L;
	/**
	 * Each definition marks its item as an optional String with length 0 and encrypt false. The
	 * order is the same as the column list in get_SQL: entry 1 is PRJ_ID, entry 9 is COM_ITEM_1,
	 * and entry 24 is REG_DT.
	 */
	private static JexIDODataItem[] ITEMS = new JexIDODataItem[] {
		JexDomainUtil.parseIDODataItem("{\"name\":\"PRJ_ID\",\"id\":\"PRJ_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"UUID\",\"id\":\"UUID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_SEQ_NO\",\"id\":\"TRSC_SEQ_NO\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_KIND_CD\",\"id\":\"TRSC_KIND_CD\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"CMP_ID\",\"id\":\"CMP_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"CMP_NM\",\"id\":\"CMP_NM\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"BIZ_UUID\",\"id\":\"BIZ_UUID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"LGIN_UUID\",\"id\":\"LGIN_UUID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"COM_ITEM_1\",\"id\":\"COM_ITEM_1\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"COM_ITEM_2\",\"id\":\"COM_ITEM_2\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"COM_ITEM_3\",\"id\":\"COM_ITEM_3\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"COM_ITEM_4\",\"id\":\"COM_ITEM_4\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"COM_ITEM_5\",\"id\":\"COM_ITEM_5\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"COM_ITEM_6\",\"id\":\"COM_ITEM_6\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"COM_ITEM_7\",\"id\":\"COM_ITEM_7\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"COM_ITEM_8\",\"id\":\"COM_ITEM_8\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"COM_ITEM_9\",\"id\":\"COM_ITEM_9\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"COM_ITEM_10\",\"id\":\"COM_ITEM_10\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TR_DT\",\"id\":\"TR_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TR_TM\",\"id\":\"TR_TM\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"SVC_ID\",\"id\":\"SVC_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"USR_ID\",\"id\":\"USR_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"USR_IP\",\"id\":\"USR_IP\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"REG_DT\",\"id\":\"REG_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
	};

	/**
	 * The fields are package-private and start as null, and the setters store values with no
	 * checks. Any item never set stays null.
	 */
	String PrjId = null;
	String Uuid = null;
	String TrscSeqNo = null;
	String TrscKindCd = null;
	String CmpId = null;
	String CmpNm = null;
	String BizUuid = null;
	String LginUuid = null;
	String ComItem1 = null;
	String ComItem2 = null;
	String ComItem3 = null;
	String ComItem4 = null;
	String ComItem5 = null;
	String ComItem6 = null;
	String ComItem7 = null;
	String ComItem8 = null;
	String ComItem9 = null;
	String ComItem10 = null;
	String TrDt = null;
	String TrTm = null;
	String SvcId = null;
	String UsrId = null;
	String UsrIp = null;
	String RegDt = null;

	/**
	 * Java runs static initializers in the order they appear, so ITEMS is already built when this
	 * line runs. If this field were moved above ITEMS, loadMethodInfo would receive null.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DJEX_TRSC_STR_LOG_C01In.class);
	/**
	 * This is the only per-instance state apart from the items. It stays null until a target is
	 * set.
	 */
	private String _strTarget = null;

	/**
	 * This constructor leaves the target null until set_Target is called.
	 */
	public DJEX_TRSC_STR_LOG_C01In() {
	}

	/**
	 * This constructor stores the target through set_Target, the same method the IJEX_IDO_LOG
	 * interface exposes.
	 */
	public DJEX_TRSC_STR_LOG_C01In(String target) {
		set_Target(target);
	}

	/**
	 * The lookup goes to the shared static map, so every instance gets the same answers. Map.get
	 * returns null for any name that is not a key in the map.
	 */
	public JexMethodInfo get_MethodInfo(String item) {
		return _methodInfoMap.get(item);
	}

	public String getPrjId() { return PrjId;  } 
	public String getUuid() { return Uuid;  } 
	public String getTrscSeqNo() { return TrscSeqNo;  } 
	public String getTrscKindCd() { return TrscKindCd;  } 
	public String getCmpId() { return CmpId;  } 
	public String getCmpNm() { return CmpNm;  } 
	public String getBizUuid() { return BizUuid;  } 
	public String getLginUuid() { return LginUuid;  } 
	public String getComItem1() { return ComItem1;  } 
	public String getComItem2() { return ComItem2;  } 
	public String getComItem3() { return ComItem3;  } 
	public String getComItem4() { return ComItem4;  } 
	public String getComItem5() { return ComItem5;  } 
	public String getComItem6() { return ComItem6;  } 
	public String getComItem7() { return ComItem7;  } 
	public String getComItem8() { return ComItem8;  } 
	public String getComItem9() { return ComItem9;  } 
	public String getComItem10() { return ComItem10;  } 
	public String getTrDt() { return TrDt;  } 
	public String getTrTm() { return TrTm;  } 
	public String getSvcId() { return SvcId;  } 
	public String getUsrId() { return UsrId;  } 
	public String getUsrIp() { return UsrIp;  } 
	public String getRegDt() { return RegDt;  } 

	public void setPrjId(String PrjId) { this.PrjId = PrjId; } 
	public void setUuid(String Uuid) { this.Uuid = Uuid; } 
	public void setTrscSeqNo(String TrscSeqNo) { this.TrscSeqNo = TrscSeqNo; } 
	public void setTrscKindCd(String TrscKindCd) { this.TrscKindCd = TrscKindCd; } 
	public void setCmpId(String CmpId) { this.CmpId = CmpId; } 
	public void setCmpNm(String CmpNm) { this.CmpNm = CmpNm; } 
	public void setBizUuid(String BizUuid) { this.BizUuid = BizUuid; } 
	public void setLginUuid(String LginUuid) { this.LginUuid = LginUuid; } 
	public void setComItem1(String ComItem1) { this.ComItem1 = ComItem1; } 
	public void setComItem2(String ComItem2) { this.ComItem2 = ComItem2; } 
	public void setComItem3(String ComItem3) { this.ComItem3 = ComItem3; } 
	public void setComItem4(String ComItem4) { this.ComItem4 = ComItem4; } 
	public void setComItem5(String ComItem5) { this.ComItem5 = ComItem5; } 
	public void setComItem6(String ComItem6) { this.ComItem6 = ComItem6; } 
	public void setComItem7(String ComItem7) { this.ComItem7 = ComItem7; } 
	public void setComItem8(String ComItem8) { this.ComItem8 = ComItem8; } 
	public void setComItem9(String ComItem9) { this.ComItem9 = ComItem9; } 
	public void setComItem10(String ComItem10) { this.ComItem10 = ComItem10; } 
	public void setTrDt(String TrDt) { this.TrDt = TrDt; } 
	public void setTrTm(String TrTm) { this.TrTm = TrTm; } 
	public void setSvcId(String SvcId) { this.SvcId = SvcId; } 
	public void setUsrId(String UsrId) { this.UsrId = UsrId; } 
	public void setUsrIp(String UsrIp) { this.UsrIp = UsrIp; } 
	public void setRegDt(String RegDt) { this.RegDt = RegDt; } 

	/**
	 * The statement lists 24 columns and 24 "?" placeholders, one for each entry in ITEMS. When an
	 * item is added or removed, the column list, the placeholder count and ITEMS must change
	 * together, or the counts no longer match.
	 */
	public String get_SQL() {
		return "Insert into JEX_TRSC_STR_LOG \n" +
 "(PRJ_ID, UUID, TRSC_SEQ_NO, TRSC_KIND_CD, CMP_ID, CMP_NM, BIZ_UUID, LGIN_UUID, COM_ITEM_1, COM_ITEM_2, COM_ITEM_3, COM_ITEM_4, COM_ITEM_5, COM_ITEM_6, COM_ITEM_7, COM_ITEM_8, COM_ITEM_9, COM_ITEM_10, TR_DT, TR_TM, SVC_ID, USR_ID, USR_IP, \n" +
 "REG_DT)\n" +
 "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	}

	/**
	 * The creator, id, version and package values are fixed and repeat exactly in
	 * DJEX_TRSC_STR_LOG_C01Out.
	 */
	public String get_Creator() { return "devuser";  } 

	public String get_Id() { return "JEX_TRSC_STR_LOG_C01";  } 

	public String get_Version() { return "1";  } 

	/**
	 * This returns 1, the same value the Out class returns from getCRUDType.
	 */
	public int get_CRUDType() { return 1;  } 

	/**
	 * This returns whatever was last set and is null for an instance built with the no-arg
	 * constructor. The Out class, by contrast, always reports "BIZ_DB".
	 */
	public String get_Target() { return _strTarget; } 

	/**
	 * This returns the shared static array itself, so every instance sees the same definitions.
	 */
	public JexIDODataItem[] get_JexDataItems() { return ITEMS; } 

	public String get_PackgeName() { return "biz.comm";  } 

	/**
	 * The values array is passed to Method.invoke as its argument list, so its length and types
	 * must match the method's parameters. Any exception thrown by the reflective call propagates
	 * to the caller.
	 */
	public void invokeValue(Object inst, Method method, Object... values) throws Exception {
		method.invoke(inst, values);
	}

	/**
	 * This points to the result type for this insert, and that class's get_ReverseClass points
	 * back here.
	 */
	public Class<?> get_ReverseClass() {
        return DJEX_TRSC_STR_LOG_C01Out.class;
    }

	/**
	 * This can be called at any time and replaces the earlier target, including one set through
	 * the constructor.
	 */
	public void set_Target(String target) { _strTarget = target; } 
}
