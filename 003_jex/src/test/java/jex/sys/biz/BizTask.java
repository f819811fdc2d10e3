package jex.sys.biz;

import jex.data.JexData;
import jex.enums.JexType;
import jex.sys.JexSystem;
import jex.task.AbstractTask;
import jex.util.JexDomainUtil;

/**
 * The tests' tasks, one method each (TASK.<id>.xml in test resources jex/sys/biz/class).
 */
public class BizTask extends AbstractTask {

	/**
	 * HELLO: appends "&gt;hello", answers a HELLOOut.
	 */
	public JexData hello(JexData input) throws Exception {
		BizData out = (BizData) JexSystem.createJexData("HELLO", JexType.TYPE_TASK, JexType.IO_OUTPUT);
		out.setMsg(((BizData) input).getMsg() + ">hello");
		return out;
	}

	/**
	 * PRE, the before service of HELLO: makes the HELLO input.
	 */
	public JexData pre(JexData input) throws Exception {
		BizData out = (BizData) JexSystem.createJexData("HELLO", JexType.TYPE_SERVICE, JexType.IO_INPUT);
		out.setMsg(((BizData) input).getMsg() + ">pre");
		return out;
	}

	/**
	 * POST, the after service of HELLO: appends "&gt;post" and records the message.
	 */
	public JexData post(JexData input) throws Exception {
		BizData data = (BizData) input;
		data.setMsg(data.getMsg() + ">post");
		BizData.EVENTS.add("post " + data.getMsg());
		return data;
	}

	/**
	 * ERR: holds a connection in a transaction, then fails.
	 */
	public JexData err(JexData input) throws Exception {
		getResourceManager().addExtResource(BizConnection.create());
		throw new IllegalStateException("boom");
	}

	/**
	 * BRET: returns the error result of BCS BERR as its own.
	 */
	public JexData bret(JexData input) throws Exception {
		return executeBCS(JexSystem.createJexData("BERR", JexType.TYPE_BCS, JexType.IO_INPUT));
	}

	/**
	 * CALL: a BCS (which calls two CCS), a failing BCS, an async BCS and the HELLO service async.
	 */
	public JexData call(JexData input) throws Exception {
		JexData ok = executeBCS(JexSystem.createJexData("BOK", JexType.TYPE_BCS, JexType.IO_INPUT));
		JexData err = executeBCS(JexSystem.createJexData("BERR", JexType.TYPE_BCS, JexType.IO_INPUT));
		executeASyncBCS(JexSystem.createJexData("BASY", JexType.TYPE_BCS, JexType.IO_INPUT));
		BizData service = (BizData) JexSystem.createJexData("HELLO", JexType.TYPE_SERVICE, JexType.IO_INPUT);
		service.setMsg("async");
		executeASyncService(service);
		BizData out = (BizData) input;
		out.setMsg(((BizData) ok).getMsg() + "|" + JexDomainUtil.getErrorCode(err) + " " + JexDomainUtil.getErrorMessage(err));
		return out;
	}
}
