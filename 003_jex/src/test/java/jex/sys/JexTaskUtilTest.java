/*
 * Runs the test business through JexTaskUtil and checks results, error results and the events that
 * the business classes record in BizData.EVENTS. Each call goes either through a service (before
 * service, task, after service) or through a task alone, given as JSON or as JexData. The tests
 * also cover BCS and CCS calls with their error handling, async work, rollback of a failing task's
 * transaction, conversion of another id's error result, and services rejected before they run.
 * Several tests also check that no context is left after the call.
 */
package jex.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jex.JexContext;
import jex.data.JexData;
import jex.exception.JexBIZException;
import jex.sys.biz.BERRIn;
import jex.sys.biz.BRETIn;
import jex.sys.biz.BizData;
import jex.sys.biz.CALLIn;
import jex.sys.biz.CERRIn;
import jex.sys.biz.ERRIn;
import jex.sys.biz.HELLOIn;
import jex.sys.biz.HELLOOut;
import jex.sys.biz.LATEIn;
import jex.sys.biz.NONEIn;
import jex.sys.biz.OFFIn;
import jex.task.AbstractBCS;
import jex.task.AbstractTask;
import jex.util.JexDomainUtil;

/**
 * Services and tasks of the tests' business (jex.sys.biz, areas/core.xml) run through the default
 * local perform, which JexTaskUtil makes because the config has no task section.
 */
public class JexTaskUtilTest {

	@BeforeEach
	public void clearEvents() {
		// EVENTS is static and shared with the business classes, so each test starts from an empty
		// queue.
		BizData.EVENTS.clear();
	}

	@Test
	public void serviceRunsItsTaskBetweenTheBeforeAndAfterServices() {
		String json = JexTaskUtil.performServiceJSON("{\"HELLO\":{\"MSG\":\"json\"}}");
		assertTrue(json.startsWith("{\"HELLO\":{"), json);
		// The message passes through the before service, the task and the after service in order:
		// "json" becomes "json>pre", then "json>pre>hello", then "json>pre>hello>post".
		assertTrue(json.contains("\"MSG\":\"json>pre>hello>post\""), json);

		HELLOIn in = new HELLOIn();
		in.setMsg("data");
		JexData result = JexTaskUtil.performService(in);
		// The service answers with the task's output type, HELLOOut.
		assertEquals(HELLOOut.class, result.getClass());
		assertEquals("data>pre>hello>post", ((BizData) result).getMsg());
		assertFalse(JexDomainUtil.isError(result));
		assertFalse(JexContext.hasJexContext());
	}

	@Test
	public void taskRunsWithoutService() {
		String json = JexTaskUtil.performTaskJSON("{\"HELLO\":{\"MSG\":\"json\"}}");
		// Only the task's ">hello" is appended; no before or after service runs.
		assertTrue(json.contains("\"MSG\":\"json>hello\""), json);

		HELLOIn in = new HELLOIn();
		in.setMsg("data");
		assertEquals("data>hello", ((BizData) JexTaskUtil.performTask(in)).getMsg());
		assertFalse(JexContext.hasJexContext());
	}

	@Test
	public void businessCallsBcsCcsAndAsyncWork() throws Exception {
		JexData result = JexTaskUtil.performTask(new CALLIn());
		// BCS BOK got CCS COK's result and CCS CERR's error; BCS BERR's business error is a result
		assertEquals("bcs(ccs,JEXS000023 CCS CERR returned an error.)|JEXU5000001 No data was found.",
				((BizData) result).getMsg());
		// the task returns only after its async BCS has run
		assertTrue(BizData.EVENTS.contains("async bcs"), BizData.EVENTS.toString());
		// the async service runs on its own
		String strEvent;
		// Drains events, waiting up to 20 s for each, until one starts with "post " (the after
		// service of the async HELLO); a null means a wait timed out and makes the assertion below
		// fail.
		while ((strEvent = BizData.EVENTS.poll(20, TimeUnit.SECONDS)) != null && !strEvent.startsWith("post ")) {
		}
		assertEquals("post async>pre>hello>post", strEvent);
	}

	@Test
	public void failingTaskGivesErrorResultAfterRollback() {
		JexData result = JexTaskUtil.performService(new ERRIn());
		assertTrue(JexDomainUtil.isError(result));
		assertEquals("JEXS0000000", JexDomainUtil.getErrorCode(result));
		// The task's unchecked exception becomes the generic system error code, with the
		// exception's class and message appended to the text.
		assertEquals("A system error occurred. java.lang.IllegalStateException: boom", JexDomainUtil.getErrorMessage(result));
		// rolled back by the error manager, then closed with the context (no commit)
		assertEquals(Arrays.asList("rollback", "close"), new ArrayList<String>(BizData.EVENTS));
		assertFalse(JexContext.hasJexContext());
	}

	@Test
	public void taskReturningAnErrorResultOfAnotherIdGivesServiceErrorResult() {
		// BRET's task returns BCS BERR's error result, which the service converts into its own domain
		JexData result = JexTaskUtil.performService(new BRETIn());
		// The result keeps the service's input class, BRETIn, but carries BERR's code, message and
		// exception.
		assertEquals(BRETIn.class, result.getClass());
		assertEquals("JEXU5000001", JexDomainUtil.getErrorCode(result));
		assertEquals("No data was found.", JexDomainUtil.getErrorMessage(result));
		assertTrue(JexDomainUtil.getErrorTrace(result) instanceof JexBIZException);
	}

	@Test
	public void businessCallsThrowWhenAskedTo() {
		// A context with a resource manager is set up by hand because the calls below run outside
		// any service; it is closed in finally.
		JexContext context = JexContext.getJexContext(JexSystem.getServiceInfo("HELLO"));
		context.setJexResourceManager(JexSystem.getClassManager().createJexResouceManager(JexSystem.getServiceInfo("HELLO"), null));
		try {
			// With true as the second argument, the call throws the error instead of returning it
			// as a result.
			JexBIZException e = assertThrows(JexBIZException.class, () -> new AbstractTask() {
			}.executeBCS(new BERRIn(), true));
			assertEquals("JEXU5000001", e.getCode());
			e = assertThrows(JexBIZException.class, () -> new AbstractBCS() {
			}.executeCCS(new CERRIn(), true));
			// The CCS failure comes out as the code for a CCS that returned an error, not as the
			// CCS's own exception.
			assertEquals("JEXS000023", e.getCode());
		} finally {
			context.close();
		}
	}

	@Test
	public void rejectedServicesGiveErrorResultsAndLeaveNoContext() {
		List<String> codes = new ArrayList<String>();
		List<String> messages = new ArrayList<String>();
		// Each of these is rejected before any business class runs, so EVENTS stays empty and no
		// context remains.
		for (JexData in : new JexData[] { new OFFIn(), new LATEIn(), new NONEIn() }) {
			JexData result = JexTaskUtil.performService(in);
			codes.add(JexDomainUtil.getErrorCode(result));
			messages.add(JexDomainUtil.getErrorMessage(result));
			assertFalse(JexContext.hasJexContext(), in.get_Id());
		}
		// Codes in input order: stopped, not available at this time, not loadable.
		assertEquals(Arrays.asList("JEXS3000006", "JEXS3000000", "JEXS3000001"), codes);
		assertEquals(Arrays.asList("The service is stopped.", "The service is not available at this time.",
				"The service or business class information could not be loaded. "), messages);
		assertTrue(BizData.EVENTS.isEmpty(), BizData.EVENTS.toString());
	}
}
