package jex.batch.biz;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jex.data.JexData;
import jex.enums.JexType;
import jex.sys.JexSystem;
import jex.task.AbstractBatchTask;
import jex.util.JexDomainUtil;

/**
 * The tests' batch tasks, one method each (BATCH.&lt;id&gt;.xml in the core's class folder).
 * EVENTS records what they did.
 */
public class BatchTask extends AbstractBatchTask {

	public static final BlockingQueue<String> EVENTS = new LinkedBlockingQueue<String>();

	/**
	 * LBOK: three items, two done and one failed; answers MSG + "&gt;ok".
	 */
	public JexData ok(JexData input) throws Exception {
		setTotalCount(3);
		incrementSuccessCount();
		incrementSuccessCount();
		incrementErrorCount();
		BatchData out = (BatchData) JexSystem.createJexData("LBOK", JexType.TYPE_BATCH, JexType.IO_OUTPUT);
		out.setMsg(((BatchData) input).getMsg() + ">ok");
		EVENTS.add("ok " + out.getMsg());
		return out;
	}

	/**
	 * LBERR: an error result (with the exception, as the error manager makes them).
	 */
	public JexData err(JexData input) throws Exception {
		JexDomainUtil.setErrorData(input, "JEXU5000001", "no data", new IllegalStateException("no data"));
		return input;
	}

	/**
	 * LBLOOP: works until the batch is stopped (at most 30 s).
	 */
	public JexData loop(JexData input) throws Exception {
		EVENTS.add("loop running");
		long lEnd = System.currentTimeMillis() + 30000;
		while (!isStopBatch() && System.currentTimeMillis() < lEnd) {
			Thread.sleep(50);
		}
		EVENTS.add("loop " + (isStopBatch() ? "stopped" : "timeout"));
		return input;
	}
}
