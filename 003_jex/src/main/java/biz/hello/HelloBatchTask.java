package biz.hello;

import jex.data.JexData;
import jex.enums.JexType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.task.AbstractBatchTask;

/**
 * Batch task HELLO of the web application's example batch (BATCH.HELLO.xml: class HelloBatchTask,
 * package hello, method process; batch file WEB-INF/jex/batch/HELLO.xml): greets the NAME the batch
 * file gives, counts the one greeting for the batch admin's status.
 */
public class HelloBatchTask extends AbstractBatchTask {

	private static final JexLogger LOG = JexLogFactory.getLogger(HelloBatchTask.class);

	public JexData process(JexData input) throws Exception {
		setTotalCount(1);
		HELLOOut out = (HELLOOut) JexSystem.createJexData("HELLO", JexType.TYPE_BATCH, JexType.IO_OUTPUT);
		out.setMsg("Hello, " + ((HELLOIn) input).getName() + "!");
		incrementSuccessCount();
		LOG.info(out.getMsg());
		return out;
	}
}
