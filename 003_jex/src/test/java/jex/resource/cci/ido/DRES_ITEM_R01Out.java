/*
 * Holds the row read by DRES_ITEM_R01In: ID and NM as text, REG_DT as a Date, MEMO's CLOB as a
 * String, and IMG's BLOB as a File rather than bytes. The test reads the file's bytes while its
 * task is still running, because once the task ends the file no longer exists. A null BLOB leaves
 * Img null, as does a missing row.
 */
package jex.resource.cci.ido;

import java.io.File;
import java.util.Date;
import java.util.Map;

import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Row of RES_ITEM: the CLOB as text, the BLOB as a temporary file.
 */
public class DRES_ITEM_R01Out extends ResIDOOut {
	private static final long serialVersionUID = 1L;

	private static JexIDODataItem[] ITEMS = {
		JexDomainUtil.parseIDODataItem("{\"name\":\"ID\",\"id\":\"ID\",\"required\":\"false\",\"type_ido\":\"Int\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"NM\",\"id\":\"NM\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"REG_DT\",\"id\":\"REG_DT\",\"required\":\"false\",\"type_ido\":\"Datetime\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"MEMO\",\"id\":\"MEMO\",\"required\":\"false\",\"type_ido\":\"CLOB\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"IMG\",\"id\":\"IMG\",\"required\":\"false\",\"type_ido\":\"BLOB\",\"length\":0,\"encrypt\":\"false\"}")
	};

	String Id = null;
	String Nm = null;
	Date RegDt = null;
	String Memo = null;
	/**
	 * DRES_ITEM_C01In binds the image as a byte array, but it comes back here as a file, so
	 * callers must read it before their task finishes.
	 */
	File Img = null;

	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DRES_ITEM_R01Out.class);
	public JexMethodInfo get_MethodInfo(String columnName) { return _methodInfoMap.get(columnName); }

	public String getId() { return Id; }
	public String getNm() { return Nm; }
	public Date getRegDt() { return RegDt; }
	public String getMemo() { return Memo; }
	public File getImg() { return Img; }
	public void setId(String id) { Id = id; }
	public void setNm(String nm) { Nm = nm; }
	public void setRegDt(Date regDt) { RegDt = regDt; }
	public void setMemo(String memo) { Memo = memo; }
	public void setImg(File img) { Img = img; }

	@Override
	public String get_Id() {
		return "RES_ITEM_R01";
	}
	@Override
	public JexIDODataItem[] get_JexDataItems() {
		return ITEMS;
	}
	/**
	 * Points back to the input class under the same id, RES_ITEM_R01.
	 */
	public Class<?> get_ReverseClass() {
		return DRES_ITEM_R01In.class;
	}
}
