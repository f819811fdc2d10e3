/*
 * Describes one insert into JEX_LGIN_TRSC_LOG as an input data object. ITEMS lists the eleven
 * columns, the String fields hold one row's values through plain accessors, and get_SQL supplies
 * the eleven-placeholder insert. The column order is the same in ITEMS, in the SQL column list and
 * in the placeholders, so a change to one must be made to all three. get_ReverseClass pairs this
 * class with DJEX_LGIN_TRSC_LOG_C01Out, whose target is fixed. This class takes its target from
 * the constructor or from set_Target.
 */
package jex.log.impl.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DJEX_LGIN_TRSC_LOG_C01In extends JexIDOInputData implements IJEX_IDO_LOG {
	private static final long serialVersionUID = 1L;
	/**
	 * Each entry is parsed from a JSON descriptor that gives the column name and id, declared type
	 * String, length 0, and the required and encrypt flags set to false.
	 */
	private static JexIDODataItem[] ITEMS = {	
		JexDomainUtil.parseIDODataItem("{\"name\":\"PRJ_ID\",\"id\":\"PRJ_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"UUID\",\"id\":\"UUID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_SEQ_NO\",\"id\":\"TRSC_SEQ_NO\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TR_DT\",\"id\":\"TR_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TR_TM\",\"id\":\"TR_TM\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"RSPS_CD\",\"id\":\"RSPS_CD\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_NORM_YN\",\"id\":\"TRSC_NORM_YN\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"SVC_ID\",\"id\":\"SVC_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"USR_ID\",\"id\":\"USR_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"USR_IP\",\"id\":\"USR_IP\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"REG_DT\",\"id\":\"REG_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
	};
		
	/**
	 * Every value starts null and stays null until its setter is called.
	 */
	String	PrjId		= null;
	String	Uuid		= null;
	String	TrscSeqNo	= null;
	String	TrDt		= null;
	String	TrTm		= null;
	String	RspsCd		= null;
	String	TrscNormYn	= null;
	String	SvcId		= null;
	String	UsrId		= null;
	String	UsrIp		= null;
	String	RegDt		= null;
	
	/**
	 * Leaves the target null until set_Target is called.
	 */
	public DJEX_LGIN_TRSC_LOG_C01In(){}
	public DJEX_LGIN_TRSC_LOG_C01In(String strTarget){
		this.set_Target(strTarget);
	}
	/**
	 * Built at class load, after ITEMS, because static initialisers run in source order; moving
	 * this line above ITEMS would hand loadMethodInfo a null array. Lookups use the column name,
	 * for example "USR_IP".
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DJEX_LGIN_TRSC_LOG_C01In.class);
	public JexMethodInfo get_MethodInfo(String columnName){ return _methodInfoMap.get(columnName);}			

	public String getPrjId(){ return PrjId;	}
	public String getUuid(){ return Uuid;	}
	public String getTrscSeqNo(){ return TrscSeqNo;	}
	public String getTrDt(){ return TrDt;	}
	public String getTrTm(){ return TrTm;	}
	public String getRspsCd(){ return RspsCd;	}
	public String getTrscNormYn(){ return TrscNormYn;	}
	public String getSvcId(){ return SvcId;	}	
	public String getUsrId(){ return UsrId;	}
	public String getUsrIp(){ return UsrIp;	}
	public String getRegDt(){ return RegDt;	}
	
	public void setPrjId(String prjId){ PrjId = prjId; }
	public void setUuid(String uuid){ Uuid = uuid; }
	public void setTrscSeqNo(String trscSeqNo){ TrscSeqNo = trscSeqNo; }
	public void setTrDt(String trDt){ TrDt = trDt; }
	public void setTrTm(String trTm){ TrTm = trTm; }
	public void setRspsCd(String rspsCd){ RspsCd = rspsCd; }
	public void setTrscNormYn(String trscNormYn){ TrscNormYn = trscNormYn; }
	public void setSvcId(String svcId){ SvcId = svcId; }
	public void setUsrId(String usrId){ UsrId = usrId; }
	public void setUsrIp(String usrIp){ UsrIp = usrIp; }
	public void setRegDt(String regDt){ RegDt = regDt; }
		
	@Override
	public String get_SQL() {		
		// The line breaks inside the string only split the text. The eleven placeholders line up
		// with the eleven listed columns.
		return "Insert into JEX_LGIN_TRSC_LOG\n" +
					   "(PRJ_ID, UUID, TRSC_SEQ_NO, TR_DT, TR_TM, RSPS_CD, TRSC_NORM_YN, SVC_ID, USR_ID, USR_IP, REG_DT)\n" +									  
					   "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";	
	}

	@Override
	public String get_Creator() {
		return "sampledev";
	}

	@Override
	public String get_Id() {
		return "JEX_LGIN_TRSC_LOG_C01";
	}

	@Override
	public String get_Version() {
		return "1";
	}	

	@Override
	public int get_CRUDType() {
		// Same value as getCRUDType in the paired output class.
		return 1;
	}
	/**
	 * Per instance, unlike the output class, whose get_Target always returns "BIZ_DB".
	 */
	private String _strTarget = null;
	@Override
	public String get_Target() {
		return _strTarget;
	}
	@Override
	public JexIDODataItem[] get_JexDataItems() {
		return ITEMS;
	}	

	/**
	 * Same package name as the paired output class returns.
	 */
	public String get_PackgeName() {
		return "biz.comm";
	}
	@Override
	public void invokeValue(Object bean, Method fnMethod, Object... values) throws Exception{			
		fnMethod.invoke(bean, values);
	}
	public Class<?> get_ReverseClass() {
		return DJEX_LGIN_TRSC_LOG_C01Out.class;
	}
	public void set_Target(String strTarget){ _strTarget = strTarget; }	
}
