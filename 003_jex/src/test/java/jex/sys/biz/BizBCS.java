package jex.sys.biz;

import jex.data.JexData;
import jex.enums.JexType;
import jex.exception.JexBIZException;
import jex.sys.JexSystem;
import jex.task.AbstractBCS;
import jex.util.JexDomainUtil;

/**
 * The tests' BCS (BCS.<id>.xml).
 */
public class BizBCS extends AbstractBCS {

	/**
	 * BOK: calls CCS COK and the failing CCS CERR.
	 */
	public JexData ok(JexData input) throws Exception {
		JexData ok = executeCCS(JexSystem.createJexData("COK", JexType.TYPE_CCS, JexType.IO_INPUT));
		JexData err = executeCCS(JexSystem.createJexData("CERR", JexType.TYPE_CCS, JexType.IO_INPUT));
		BizData out = (BizData) input;
		out.setMsg("bcs(" + ((BizData) ok).getMsg() + "," + JexDomainUtil.getErrorCode(err) + " " + JexDomainUtil.getErrorMessage(err) + ")");
		return out;
	}

	/**
	 * BERR: a business error.
	 */
	public JexData err(JexData input) throws Exception {
		throw new JexBIZException("JEXU5000001");
	}

	/**
	 * BASY, run async: records that it ran.
	 */
	public JexData async(JexData input) throws Exception {
		BizData.EVENTS.add("async bcs");
		return input;
	}
}
