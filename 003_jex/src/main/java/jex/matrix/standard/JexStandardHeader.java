/*
 * Describes a fixed-layout header message through ITEMS, which gives each of 17 fields an id, a
 * length, an alignment and a padding value. String fields and their accessors hold the values.
 * JexDomainUtil.loadMethodInfo builds a per-name method table once from ITEMS and this class,
 * get_MethodInfo looks entries up by name, and invokeValue calls the reflected method. The
 * remaining get_ methods return fixed metadata.
 */
package jex.matrix.standard;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.imo.JexIMOData;
import jex.data.item.JexIMODataItem;
import jex.enums.JexType;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class JexStandardHeader extends JexIMOData {	
	public static final String 		KEY_ALIGN 		= "align";
	public static final String 		KEY_PADDING 	= "padding";
	/**
	 * Twelve fields have a positive length, adding up to 12+20+32+32+20+20+20+14+14+12+12+50 =
	 * 258, and the last four have length 0. BDTX_LEN alone is right-aligned and uses a different
	 * padding value from the others.
	 */
	private static final JexIMODataItem ITEMS[] = { 
JexDomainUtil.parseIMODataItem("{\"id\":\"TRSC_ID\",\"name\":\"거래ID\",\"required\":\"false\",\"type_imo\":\"field\"             ,\"align\":\"left\",\"padding\":\"0x20\",\"length\":12}"),
JexDomainUtil.parseIMODataItem("{\"id\":\"SRVR_DV\",\"name\":\"서버구분\",\"required\":\"false\",\"type_imo\":\"field\"           ,\"align\":\"left\",\"padding\":\"0x20\",\"length\":20}"),
JexDomainUtil.parseIMODataItem("{\"id\":\"PRJT_NM\",\"name\":\"프로젝트ID\",\"required\":\"false\",\"type_imo\":\"field\"            ,\"align\":\"left\",\"padding\":\"0x20\",\"length\":32}"),
JexDomainUtil.parseIMODataItem("{\"id\":\"UNQ_NO\",\"name\":\"고유번호\",\"required\":\"false\",\"type_imo\":\"field\"            ,\"align\":\"left\",\"padding\":\"0x20\",\"length\":32}"),
JexDomainUtil.parseIMODataItem("{\"id\":\"BIZ_CD\",\"name\":\"업무코드\",\"required\":\"false\",\"type_imo\":\"field\"            ,\"align\":\"left\",\"padding\":\"0x20\",\"length\":20}"),
JexDomainUtil.parseIMODataItem("{\"id\":\"SUB_BIZ_CD\",\"name\":\"하위업무식별번호\",\"required\":\"false\",\"type_imo\":\"field\",\"align\":\"left\",\"padding\":\"0x20\",\"length\":20}"),
JexDomainUtil.parseIMODataItem("{\"id\":\"RQSR_UID\",\"name\":\"요청자사용자ID\",\"required\":\"false\",\"type_imo\":\"field\"    ,\"align\":\"left\",\"padding\":\"0x20\",\"length\":20}"),
JexDomainUtil.parseIMODataItem("{\"id\":\"RQST_DTM\",\"name\":\"요청일시\",\"required\":\"false\",\"type_imo\":\"field\"          ,\"align\":\"left\",\"padding\":\"0x20\",\"length\":14}"),
JexDomainUtil.parseIMODataItem("{\"id\":\"RSPS_DTM\",\"name\":\"응답일시\",\"required\":\"false\",\"type_imo\":\"field\"          ,\"align\":\"left\",\"padding\":\"0x20\",\"length\":14}"),
JexDomainUtil.parseIMODataItem("{\"id\":\"RSPS_CD\",\"name\":\"응답코드\",\"required\":\"false\",\"type_imo\":\"field\"           ,\"align\":\"left\",\"padding\":\"0x20\",\"length\":12}"),
JexDomainUtil.parseIMODataItem("{\"id\":\"BDTX_LEN\",\"name\":\"길이\",\"required\":\"false\",\"type_imo\":\"field\"              ,\"align\":\"right\",\"padding\":\"0x30\",\"length\":12}"),
JexDomainUtil.parseIMODataItem("{\"id\":\"BDTX_VRFC_CD\",\"name\":\"검증KEY항목ID\",\"required\":\"false\",\"type_imo\":\"field\" ,\"align\":\"left\",\"padding\":\"0x20\",\"length\":50}"),
JexDomainUtil.parseIMODataItem("{\"id\":\"RSPS_MSG\",\"name\":\"응답메시지\",\"required\":\"false\",\"type_imo\":\"field\"        ,\"align\":\"left\",\"padding\":\"0x20\",\"length\":0}"),
JexDomainUtil.parseIMODataItem("{\"id\":\"EXT_CTT\",\"name\":\"확장 메시지\",\"required\":\"false\",\"type_imo\":\"field\"        ,\"align\":\"left\",\"padding\":\"0x20\",\"length\":0}"),
JexDomainUtil.parseIMODataItem("{\"id\":\"EXT_CTT1\",\"name\":\"확장 메시지1\",\"required\":\"false\",\"type_imo\":\"field\"        ,\"align\":\"left\",\"padding\":\"0x20\",\"length\":0}"),
JexDomainUtil.parseIMODataItem("{\"id\":\"EXT_CTT2\",\"name\":\"확장 메시지2\",\"required\":\"false\",\"type_imo\":\"field\"        ,\"align\":\"left\",\"padding\":\"0x20\",\"length\":0}"),
JexDomainUtil.parseIMODataItem("{\"id\":\"EXT_CTT3\",\"name\":\"확장 메시지3\",\"required\":\"false\",\"type_imo\":\"field\"        ,\"align\":\"left\",\"padding\":\"0x20\",\"length\":0}")
};
	/**
	 * A constant eight-character string of zeros, the same for every instance.
	 */
	public String getLengthHeader() {
		return "00000000";
	}	
	/**
	 * Static initializers run in textual order, so ITEMS is already built here; declaring this
	 * above ITEMS would pass null to loadMethodInfo.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, JexStandardHeader.class);
	/**
	 * Returns null for a name with no entry in the table.
	 */
	public JexMethodInfo get_MethodInfo(String name) { return _methodInfoMap.get(name); }
    /**
     * Each field is the camel-case form of an ITEMS id, e.g. TRSC_ID becomes TrscId with getTrscId
     * and setTrscId.
     */
    String TrscId = null;
    String SrvrDv = null;
    String PrjtNm = null;
    String UnqNo = null;
    String BizCd = null;
    String SubBizCd = null;
    String RqsrUid = null;
    String RqstDtm = null;
    String RspsDtm = null;
    String RspsCd = null;
    String BdtxLen = null;
    String BdtxVrfcCd = null;
    String RspsMsg = null;
    String ExtCtt = null;
    String ExtCtt1 = null;
    String ExtCtt2 = null;
    String ExtCtt3 = null;
    
    public String getTrscId() {
    	return TrscId;
    }
	public String getSrvrDv() {
    	return SrvrDv;
    }
	public String getPrjtNm() {
    	return PrjtNm;
    }
	public String getUnqNo() {
    	return UnqNo;
    }
	public String getBizCd() {
    	return BizCd;
    }
	public String getSubBizCd() {
    	return SubBizCd;
    }
	public String getRqsrUid() {
    	return RqsrUid;
    }
	public String getRqstDtm() {
    	return RqstDtm;
    }
	public String getRspsDtm() {
    	return RspsDtm;
    }
	public String getRspsCd() {
    	return RspsCd;
    }
	public String getBdtxLen() {
    	return BdtxLen;
    }
	public String getBdtxVrfcCd() {
    	return BdtxVrfcCd;
    }
	public String getRspsMsg() {
    	return RspsMsg;
    }
	
	public void setTrscId(String o) {
		TrscId = o;
	}

	public void setExtCtt(String s) {
		ExtCtt = s;
	}

	public void setExtCtt1(String s) {
		ExtCtt1 = s;
	}

	public void setExtCtt2(String s) {
		ExtCtt2 = s;
	}

	public void setExtCtt3(String s) {
		ExtCtt3 = s;
	}

	public String getExtCtt() {
		return ExtCtt;
	}

	public String getExtCtt1() {
		return ExtCtt1;
	}

	public String getExtCtt2() {
		return ExtCtt2;
	}

	public String getExtCtt3() {
		return ExtCtt3;
	}

	public void setSrvrDv(String s) {
		SrvrDv = s;
	}

	public void setPrjtNm(String o) {
		PrjtNm = o;
	}

	public void setUnqNo(String o) {
		UnqNo = o;
	}

	public void setBizCd(String o) {
		BizCd = o;
	}

	public void setSubBizCd(String o) {
		SubBizCd = o;
	}

	public void setRqsrUid(String o) {
		RqsrUid = o;
	}

	public void setRqstDtm(String o) {
		RqstDtm = o;
	}

	public void setRspsDtm(String o) {
		RspsDtm = o;
	}

	public void setRspsCd(String o) {
		RspsCd = o;
	}

	public void setBdtxLen(String o) {
		BdtxLen = o;
	}

	public void setBdtxVrfcCd(String o) {
		BdtxVrfcCd = o;
	}

	public void setRspsMsg(String o) {
		RspsMsg = o;
	}

	@Override
	public JexIMODataItem[] get_JexDataItems() {
		return ITEMS;
	}
	@Override
	public String get_Creator() {
		return "devuser";
	}
	@Override
	public String get_Id() {
		return "JexStandardHeader";
	}
	@Override
	public String get_CharSet() {
		return null;
	}

	@Override
	public String get_Version() {
		return "0";
	}
	
	@Override
	public JexType get_IOType() {
		return JexType.IO_COMMON;
	}
	public String get_PackgeName() { return ""; }
	
	@Override
	public void invokeValue(Object target, Method method, Object...value) throws Exception {
		method.invoke(target, value);
	}
	
	public Class<?> get_ReverseClass() {
		// getClass gives the runtime class, so a subclass reports itself rather than
		// JexStandardHeader.
		return getClass();
	}
	@Override
	public String get_Target() { return ""; }
	/**
	 * Returns a fixed 0 for every instance.
	 */
	@Override
	public int getSoTimeout() { return 0; }
}
