/*
 * Describes an insert of one RES_ITEM row for the IDO connection. ITEMS gives each bound value's
 * name and type, the fields hold the values, get_SQL supplies the statement, and get_ReverseClass
 * names DRES_ITEM_C01Out as the class of the answer. ITEMS lists the columns in the same order as
 * the five placeholders.
 */
package jex.resource.cci.ido;

import java.util.Date;
import java.util.Map;

import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Inserts one row into RES_ITEM, with a date, a CLOB and a BLOB.
 */
public class DRES_ITEM_C01In extends ResIDOIn {
	private static final long serialVersionUID = 1L;

	/**
	 * Each JSON item names a column and its IDO type; none is required or encrypted, and length is
	 * 0 throughout.
	 */
	private static JexIDODataItem[] ITEMS = {
		JexDomainUtil.parseIDODataItem("{\"name\":\"ID\",\"id\":\"ID\",\"required\":\"false\",\"type_ido\":\"Int\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"NM\",\"id\":\"NM\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"REG_DT\",\"id\":\"REG_DT\",\"required\":\"false\",\"type_ido\":\"Datetime\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"MEMO\",\"id\":\"MEMO\",\"required\":\"false\",\"type_ido\":\"CLOB\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"IMG\",\"id\":\"IMG\",\"required\":\"false\",\"type_ido\":\"BLOB\",\"length\":0,\"encrypt\":\"false\"}")
	};

	/**
	 * Id is held as text even though its item type is Int, so the int constructor turns 1 into
	 * "1".
	 */
	String Id = null;
	String Nm = null;
	Date RegDt = null;
	String Memo = null;
	byte[] Img = null;

	public DRES_ITEM_C01In() {
	}
	/**
	 * A null regDt, memo or img inserts SQL NULL; the test reads such a row back with a null date,
	 * memo and image.
	 */
	public DRES_ITEM_C01In(int id, String nm, Date regDt, String memo, byte[] img) {
		Id = String.valueOf(id);
		Nm = nm;
		RegDt = regDt;
		Memo = memo;
		Img = img;
	}

	/**
	 * Static fields initialise in textual order, so this must stay below ITEMS; declared above it,
	 * loadMethodInfo would be handed null.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DRES_ITEM_C01In.class);
	public JexMethodInfo get_MethodInfo(String columnName) { return _methodInfoMap.get(columnName); }

	public String getId() { return Id; }
	public String getNm() { return Nm; }
	public Date getRegDt() { return RegDt; }
	public String getMemo() { return Memo; }
	public byte[] getImg() { return Img; }
	public void setId(String id) { Id = id; }
	public void setNm(String nm) { Nm = nm; }
	public void setRegDt(Date regDt) { RegDt = regDt; }
	public void setMemo(String memo) { Memo = memo; }
	public void setImg(byte[] img) { Img = img; }

	@Override
	public String get_SQL() {
		return "INSERT INTO RES_ITEM (ID, NM, REG_DT, MEMO, IMG) VALUES (?, ?, ?, ?, ?)";
	}
	@Override
	public String get_Id() {
		return "RES_ITEM_C01";
	}
	@Override
	public int get_CRUDType() {
		return 1;
	}
	@Override
	public JexIDODataItem[] get_JexDataItems() {
		return ITEMS;
	}
	public Class<?> get_ReverseClass() {
		return DRES_ITEM_C01Out.class;
	}
}
