/*
 * Reply bean for RESMSGIn: its ITEMS give the 26-byte layout that the IMO parser fills from a
 * peer's reply, and the result of send is cast to it. It mirrors RESMSGIn but adds RSLT_CD,
 * reports IO_OUTPUT, names RESMSGIn as its reverse class and returns no target. RESMSGRecs also
 * uses it as the class of each repeated record.
 */
package jex.resource.cci.imo;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.imo.JexIMOData;
import jex.data.item.JexIMODataItem;
import jex.enums.JexType;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Reply of the tests' IMO peers: 26 bytes of fixed-length fields.
 */
public class RESMSGOut extends JexIMOData {
	private static final long serialVersionUID = 1L;

	/**
	 * Widths 6 + 2 + 10 + 8 = 26; a reply cut short fails on the field it cuts, as in "CUST_NM : 2
	 * of 10 bytes". Padding is stripped on read, so "00002400" becomes "2400" and "HONG      "
	 * becomes "HONG".
	 */
	private static final JexIMODataItem[] ITEMS = {
		JexDomainUtil.parseIMODataItem("{\"id\":\"TR_CD\",\"name\":\"TR_CD\",\"required\":\"false\",\"type_imo\":\"field\",\"align\":\"left\",\"padding\":\"0x20\",\"length\":6}"),
		JexDomainUtil.parseIMODataItem("{\"id\":\"RSLT_CD\",\"name\":\"RSLT_CD\",\"required\":\"false\",\"type_imo\":\"field\",\"align\":\"left\",\"padding\":\"0x20\",\"length\":2}"),
		JexDomainUtil.parseIMODataItem("{\"id\":\"CUST_NM\",\"name\":\"CUST_NM\",\"required\":\"false\",\"type_imo\":\"field\",\"align\":\"left\",\"padding\":\"0x20\",\"length\":10}"),
		JexDomainUtil.parseIMODataItem("{\"id\":\"AMT\",\"name\":\"AMT\",\"required\":\"false\",\"type_imo\":\"field\",\"align\":\"right\",\"padding\":\"0x30\",\"length\":8}")
	};
	/**
	 * Declared after ITEMS so that the array exists when this static initializer runs.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, RESMSGOut.class);

	String TrCd = null;
	String RsltCd = null;
	String CustNm = null;
	String Amt = null;

	public JexMethodInfo get_MethodInfo(String name) { return _methodInfoMap.get(name); }

	public String getTrCd() { return TrCd; }
	public String getRsltCd() { return RsltCd; }
	public String getCustNm() { return CustNm; }
	public String getAmt() { return Amt; }
	public void setTrCd(String s) { TrCd = s; }
	public void setRsltCd(String s) { RsltCd = s; }
	public void setCustNm(String s) { CustNm = s; }
	public void setAmt(String s) { Amt = s; }

	@Override
	public JexIMODataItem[] get_JexDataItems() {
		return ITEMS;
	}
	@Override
	public String get_Creator() {
		return "test";
	}
	@Override
	public String get_Id() {
		return "RESMSG";
	}
	@Override
	public String get_Version() {
		return "1";
	}
	@Override
	public String get_CharSet() {
		return null;
	}
	@Override
	public JexType get_IOType() {
		return JexType.IO_OUTPUT;
	}
	public String get_PackgeName() {
		return "res";
	}
	@Override
	public void invokeValue(Object target, Method method, Object... value) throws Exception {
		method.invoke(target, value);
	}
	public Class<?> get_ReverseClass() {
		return RESMSGIn.class;
	}
	@Override
	public String get_Target() {
		// Null here, unlike RESMSGIn, which carries the spec name.
		return null;
	}
}
