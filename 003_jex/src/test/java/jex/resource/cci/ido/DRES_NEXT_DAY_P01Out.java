/*
 * Receives the outcome of DRES_NEXT_DAY_P01In. Its items repeat the input's, with NEXT_DT still
 * marked callable_result, and the test reads the function's value from NextDt. The test compares
 * that value in milliseconds with nextDay applied to the same date.
 */
package jex.resource.cci.ido;

import java.util.Date;
import java.util.Map;

import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Result of DRES_NEXT_DAY_P01In, read by parameter position.
 */
public class DRES_NEXT_DAY_P01Out extends ResIDOOut {
	private static final long serialVersionUID = 1L;

	private static JexIDODataItem[] ITEMS = {
		JexDomainUtil.parseIDODataItem("{\"name\":\"NEXT_DT\",\"id\":\"NEXT_DT\",\"required\":\"false\",\"type_ido\":\"Datetime\",\"length\":0,\"encrypt\":\"false\",\"callable_result\":\"true\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"REG_DT\",\"id\":\"REG_DT\",\"required\":\"false\",\"type_ido\":\"Datetime\",\"length\":0,\"encrypt\":\"false\"}")
	};

	/**
	 * RegDt mirrors the argument item; the test checks only NextDt.
	 */
	Date NextDt = null;
	Date RegDt = null;

	/**
	 * Declared after ITEMS, because static fields initialise in textual order.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DRES_NEXT_DAY_P01Out.class);
	public JexMethodInfo get_MethodInfo(String columnName) { return _methodInfoMap.get(columnName); }

	public Date getNextDt() { return NextDt; }
	public Date getRegDt() { return RegDt; }
	public void setNextDt(Date nextDt) { NextDt = nextDt; }
	public void setRegDt(Date regDt) { RegDt = regDt; }

	@Override
	public String get_Id() {
		return "RES_NEXT_DAY_P01";
	}
	@Override
	public JexIDODataItem[] get_JexDataItems() {
		return ITEMS;
	}
	public Class<?> get_ReverseClass() {
		return DRES_NEXT_DAY_P01In.class;
	}
}
