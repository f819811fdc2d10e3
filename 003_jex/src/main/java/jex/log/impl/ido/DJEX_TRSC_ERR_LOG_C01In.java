/*
 * Holds one row for an insert into JEX_TRSC_ERR_LOG. Seven string values arrive through the
 * setters, and get_SQL supplies the insert with seven placeholders. The static ITEMS array is
 * parsed from JSON once per class and then feeds _methodInfoMap, which maps each item id to method
 * info for this class. get_ReverseClass pairs this input with DJEX_TRSC_ERR_LOG_C01Out. The target
 * comes only from the one-argument constructor or from set_Target.
 */
package jex.log.impl.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DJEX_TRSC_ERR_LOG_C01In extends JexIDOInputData implements IJEX_IDO_LOG {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Item descriptors, listed in the same order as the columns in get_SQL. Every item is a String
	 * except IMG_LOG, which is typed CLOB, and every item is marked not required and not
	 * encrypted. Adding a column means adding an entry here, a field with a getter and setter, and
	 * a column plus a placeholder in the SQL.
	 */
	private static JexIDODataItem[] ITEMS = new JexIDODataItem[] {
			JexDomainUtil.parseIDODataItem("{\"name\":\"PRJ_ID\",\"id\":\"PRJ_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		    JexDomainUtil.parseIDODataItem("{\"name\":\"UUID\",\"id\":\"UUID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		    JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_SEQ_NO\",\"id\":\"TRSC_SEQ_NO\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		    JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_KIND_CD\",\"id\":\"TRSC_KIND_CD\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		    JexDomainUtil.parseIDODataItem("{\"name\":\"CMP_ID\",\"id\":\"CMP_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		    JexDomainUtil.parseIDODataItem("{\"name\":\"IMG_LOG\",\"id\":\"IMG_LOG\",\"required\":\"false\",\"type_ido\":\"CLOB\",\"length\":0,\"encrypt\":\"false\"}"),
		    JexDomainUtil.parseIDODataItem("{\"name\":\"REG_DT\",\"id\":\"REG_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")		    
			};
	String PrjId = null;
    String Uuid = null;
    String TrscSeqNo = null;
    String TrscKindCd = null;
    String CmpId = null;
    /**
     * ITEMS describes IMG_LOG as CLOB, but it is held here as a plain String.
     */
    String ImgLog = null;
    String RegDt = null;

	/**
	 * Built during class initialisation from ITEMS. ITEMS must stay declared above this field,
	 * because static initialisers run in text order and moving it below would pass null here.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap 
		= JexDomainUtil.loadMethodInfo(ITEMS, DJEX_TRSC_ERR_LOG_C01In.class);

	private String _strTarget = null;
	
	public DJEX_TRSC_ERR_LOG_C01In() {
	}
	
	public DJEX_TRSC_ERR_LOG_C01In(String target) {
		set_Target(target);
	}
	
	/**
	 * The key is the item id, such as "TRSC_SEQ_NO", not the Java field name; an id not in ITEMS
	 * gives null.
	 */
	public JexMethodInfo get_MethodInfo(String itemid) {
		return _methodInfoMap.get(itemid);
	}

	public String getPrjId() {
		return PrjId;
	}
	public String getUuid() {
		return Uuid;
	}
	public String getTrscSeqNo() {
		return TrscSeqNo;
	}
	public String getTrscKindCd() {
		return TrscKindCd;
	}
	public String getCmpId() {
		return CmpId;
	}
	public String getImgLog() {
		return ImgLog;
	}
	public String getRegDt() {
		return RegDt;
	}
	public void setPrjId(String val) {
		this.PrjId = val;
	}
	public void setUuid(String val) {
		this.Uuid = val;
	}
	public void setTrscSeqNo(String val) {
		this.TrscSeqNo = val;
	}
	public void setTrscKindCd(String val) {
		this.TrscKindCd = val;
	}
	public void setCmpId(String val) {
		this.CmpId = val;
	}
	public void setImgLog(String val) {
		this.ImgLog = val;
	}
	public void setRegDt(String val) {
		this.RegDt = val;
	}
	
	/**
	 * The seven placeholders line up with the seven ITEMS entries; for example, the third
	 * placeholder is TRSC_SEQ_NO.
	 */
	public String get_SQL() {
		return "Insert into JEX_TRSC_ERR_LOG (PRJ_ID, UUID, TRSC_SEQ_NO, TRSC_KIND_CD, CMP_ID, IMG_LOG, REG_DT)\n"
+"values(?, ?, ?, ?, ?, ?, ?)";
	}

	public String get_Creator() {
		return "jexdev";
	}
	public String get_Id() {
		return "JEX_TRSC_ERR_LOG_C01";
	}
	public String get_Version() {
		return "1";
	}
	public int get_CRUDType() {
		return 1;
	}
	public String get_Target() {
		return _strTarget;
	}
	public JexIDODataItem[] get_JexDataItems() {
		return ITEMS;
	}
	public String get_PackgeName() {
		return "biz.comm";
	}
	/**
	 * Calls m on obj with the values as its arguments; any reflection or invocation exception
	 * reaches the caller.
	 */
	public void invokeValue(Object obj, Method m, Object... value) throws Exception {
		m.invoke(obj, value);		
	}
	public Class<?> get_ReverseClass() {
		return DJEX_TRSC_ERR_LOG_C01Out.class;
	}
	public void set_Target(String strTarget) {
		_strTarget = strTarget;
	}

}
