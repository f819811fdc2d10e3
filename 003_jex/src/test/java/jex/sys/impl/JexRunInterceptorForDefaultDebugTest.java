package jex.sys.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jex.JexContext;
import jex.enums.JexRunType;
import jex.sys.IJexRunInterceptor;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.sys.biz.BOKIn;
import jex.sys.biz.HELLOIn;
import jex.sys.info.JexServiceInfo;

/**
 * The tests' jex.xml names this interceptor and puts the RunInterceptor log at debug. As the web
 * layer does, the caller holds the context and reports the service's run and end around the
 * calls; the task and BCS calls report themselves.
 */
public class JexRunInterceptorForDefaultDebugTest {

	@Test
	public void logsTheCallTreeWhenTheServiceEnds() {
		IJexRunInterceptor interceptor = JexSystem.getRunInterceptor();
		assertTrue(interceptor instanceof JexRunInterceptorForDefaultDebug);

		JexServiceInfo info = JexSystem.getServiceInfo("HELLO");
		JexContext context = JexContext.getJexContext(info);
		context.setJexResourceManager(JexSystem.getClassManager().createJexResouceManager(info, null));
		RunTreeLogHandler.MESSAGES.clear();
		try {
			interceptor.run(JexRunType.SERVICE, info);
			HELLOIn in = new HELLOIn();
			in.setMsg("tree");
			JexTaskUtil.performTask(in);
			JexTaskUtil.performBCS(new BOKIn());
			interceptor.end(JexRunType.SERVICE, info);
		} finally {
			context.close();
		}

		assertEquals(1, RunTreeLogHandler.MESSAGES.size());
		// the CCS calls inside BCS BOK are reported as BCS
		assertEquals("[SERVICE][HELLO]()\n\t[TASK][HELLO]()\n\t[BCS][BOK]()\n\t\t[BCS][COK]()\n\t\t[BCS][CERR]()",
				RunTreeLogHandler.MESSAGES.get(0).replaceAll("\\(\\d+\\)", "()"));
	}

	@Test
	public void aServiceEndWithoutItsRunLogsNothing() {
		JexServiceInfo info = JexSystem.getServiceInfo("HELLO");
		JexContext context = JexContext.getJexContext(info);
		RunTreeLogHandler.MESSAGES.clear();
		try {
			JexSystem.getRunInterceptor().end(JexRunType.SERVICE, info);
		} finally {
			context.close();
		}
		assertTrue(RunTreeLogHandler.MESSAGES.isEmpty());
	}
}
