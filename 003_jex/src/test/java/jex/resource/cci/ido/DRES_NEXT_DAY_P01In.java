/*
 * Calls the database function RES_NEXT_DAY through the JDBC call escape syntax. NEXT_DT is marked
 * callable_result for the value the function returns, and REG_DT is its argument. In the tests the
 * function is an H2 alias to JexIDOConnectionTest.nextDay, so a midnight date comes back as the
 * next midnight, in a DRES_NEXT_DAY_P01Out.
 */
package jex.resource.cci.ido;

import java.util.Date;
import java.util.Map;

import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Calls the database function RES_NEXT_DAY: parameter 1 is its result, parameter 2 the date given.
 */
public class DRES_NEXT_DAY_P01In extends ResIDOIn {
	private static final long serialVersionUID = 1L;

	private static JexIDODataItem[] ITEMS = {
		JexDomainUtil.parseIDODataItem("{\"name\":\"NEXT_DT\",\"id\":\"NEXT_DT\",\"required\":\"false\",\"type_ido\":\"Datetime\",\"length\":0,\"encrypt\":\"false\",\"callable_result\":\"true\"}"),
		JexDomainUtil.parseIDODataItem("{\"name\":\"REG_DT\",\"id\":\"REG_DT\",\"required\":\"false\",\"type_ido\":\"Datetime\",\"length\":0,\"encrypt\":\"false\"}")
	};

	Date NextDt = null;
	Date RegDt = null;

	public DRES_NEXT_DAY_P01In() {
	}
	/**
	 * Only the argument is set; NextDt is left null, and the function's value is read from the
	 * answer object.
	 */
	public DRES_NEXT_DAY_P01In(Date regDt) {
		RegDt = regDt;
	}

	private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DRES_NEXT_DAY_P01In.class);
	public JexMethodInfo get_MethodInfo(String columnName) { return _methodInfoMap.get(columnName); }

	public Date getNextDt() { return NextDt; }
	public Date getRegDt() { return RegDt; }
	public void setNextDt(Date nextDt) { NextDt = nextDt; }
	public void setRegDt(Date regDt) { RegDt = regDt; }

	@Override
	public String get_SQL() {
		return "{? = call RES_NEXT_DAY(?)}";
	}
	@Override
	public String get_Id() {
		return "RES_NEXT_DAY_P01";
	}
	@Override
	public int get_CRUDType() {
		return 4;
	}
	@Override
	public JexIDODataItem[] get_JexDataItems() {
		return ITEMS;
	}
	public Class<?> get_ReverseClass() {
		return DRES_NEXT_DAY_P01Out.class;
	}
}
