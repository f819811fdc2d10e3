/*
 * Describes one insert into JEX_TRSC_END_LOG as an input data object.
 * JexDefaultSystemLoggerBatch.makeBatchEndLog builds it with getTargetDB() and sets the UUID,
 * normal-completion flag, date and time. ITEMS, the String fields and get_SQL all list the same
 * eleven columns in the same order, so a change to one must be made to all three. get_ReverseClass
 * pairs it with DJEX_TRSC_END_LOG_C01Out.
 */
package jex.log.impl.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DJEX_TRSC_END_LOG_C01In extends JexIDOInputData implements IJEX_IDO_LOG {
	private static final long serialVersionUID = 1L;
	/**
	 * Ten descriptors declare type String. ACHV_DRTM alone declares Long, while its field below is
	 * a String.
	 */
	private static JexIDODataItem[] ITEMS = {
		JexDomainUtil.parseIDODataItem("{\"name\":\"PRJ_ID\",\"id\":\"PRJ_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"UUID\",\"id\":\"UUID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_SEQ_NO\",\"id\":\"TRSC_SEQ_NO\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_KIND_CD\",\"id\":\"TRSC_KIND_CD\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"CMP_ID\",\"id\":\"CMP_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"RSPS_CD\",\"id\":\"RSPS_CD\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_NORM_YN\",\"id\":\"TRSC_NORM_YN\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TR_DT\",\"id\":\"TR_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"TR_TM\",\"id\":\"TR_TM\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"ACHV_DRTM\",\"id\":\"ACHV_DRTM\",\"required\":\"false\",\"type_ido\":\"Long\",\"length\":0,\"encrypt\":\"false\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"REG_DT\",\"id\":\"REG_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
	};
	
	/**
	 * Every field but AchvDrtm starts null.
	 */
	String PrjId	= null;
	String Uuid		= null;
	String TrscSeqNo = null;
	String TrscKindCd = null;
	String CmpId	= null;
	String RspsCd	= null;
	String TrscNormYn = null;
	String TrDt		= null;
	String TrTm		= null;
	/**
	 * This is the only field with a non-null default. A row whose AchvDrtm is never set carries
	 * "0", and makeBatchEndLog itself does not call setAchvDrtm.
	 */
	String AchvDrtm	= "0";
	String RegDt	= null;
	
	/**
	 * Leaves the target null until set_Target is called.
	 */
	public DJEX_TRSC_END_LOG_C01In(){}
	public DJEX_TRSC_END_LOG_C01In(String strTarget){
		this.set_Target(strTarget);
	}
	/**
	 * Must follow ITEMS, because static initialisers run in source order and loadMethodInfo needs
	 * the filled array. Lookups use the column name, for example "ACHV_DRTM".
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DJEX_TRSC_END_LOG_C01In.class);
	public JexMethodInfo get_MethodInfo(String columnName){ return _methodInfoMap.get(columnName);}			

	public String getPrjId(){ return PrjId;	}
	public String getUuid(){ return Uuid;	}
	public String getTrscSeqNo(){ return TrscSeqNo;	}
	public String getTrscKindCd(){ return TrscKindCd;	}
	public String getCmpId(){ return CmpId;	}
	public String getRspsCd(){ return RspsCd;	}	
	public String getTrscNormYn(){ return TrscNormYn;	}
	public String getTrDt(){ return TrDt;	}
	public String getTrTm(){ return TrTm;	}
	public String getAchvDrtm(){ return AchvDrtm;	}
	public String getRegDt(){ return RegDt;	}
	
	public void setPrjId(String prjId){ PrjId = prjId; }
	public void setUuid(String uuid){ Uuid = uuid; }
	public void setTrscSeqNo(String trscSeqNo){ TrscSeqNo = trscSeqNo; }
	public void setTrscKindCd(String trscKindCd){ TrscKindCd = trscKindCd; }
	public void setCmpId(String cmpId){ CmpId = cmpId; }
	public void setRspsCd(String rspsCd){ RspsCd = rspsCd; }
	public void setTrscNormYn(String trscNormYn){ TrscNormYn = trscNormYn; }
	public void setTrDt(String trDt){ TrDt = trDt; }
	public void setTrTm(String trTm){ TrTm = trTm; }
	public void setAchvDrtm(String achvDrtm){ AchvDrtm = achvDrtm; }
	public void setRegDt(String regDt){ RegDt = regDt; }
		
	@Override
	public String get_SQL() {		
		// The eleven placeholders match the eleven listed columns, from PRJ_ID to REG_DT.
		return "Insert into JEX_TRSC_END_LOG (PRJ_ID, UUID, TRSC_SEQ_NO, TRSC_KIND_CD, CMP_ID, RSPS_CD, TRSC_NORM_YN, TR_DT, TR_TM, ACHV_DRTM, REG_DT)\n" +
			   "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";	
	}

	@Override
	public String get_Creator() {
		return "sampledev";
	}

	@Override
	public String get_Id() {
		return "JEX_TRSC_END_LOG_C01";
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
	 * makeBatchEndLog fills this through the String constructor. The output class instead returns
	 * a fixed "BIZ_DB".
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
		return DJEX_TRSC_END_LOG_C01Out.class;
	}
	public void set_Target(String strTarget){ _strTarget = strTarget; }		
}
