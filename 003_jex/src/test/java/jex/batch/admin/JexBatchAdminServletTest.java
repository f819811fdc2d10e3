/*
 * Before all tests, clears the batch state files of earlier runs and starts one embedded Jetty
 * with the batch admin servlet on a free loopback port, setting JEX_BATCH only while the server
 * starts. Every test talks to the servlet through request, which posts a JexStandardHeader and
 * returns the header of the answer. The tests poll through awaitState or awaitEvent until a batch
 * reaches a state or a task records an event in BatchTask.EVENTS. The checks cover task counts,
 * the state file, the log rows queried through LogDB, time windows, forced start, stop and force
 * stop.
 */
package jex.batch.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.batch.biz.BatchTask;
import jex.log.impl.LogDB;
import jex.matrix.standard.JexStandardHeader;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.JexTRUtil;

/**
 * The batch scheduler of areas/logbatch.xml (local runner, the batch files of test resources
 * jex/batch/def), started by the admin servlet (-DJEX_BATCH=true) in an embedded Jetty on
 * 127.0.0.1 and watched and steered through it. The manager loads and starts the due batches at
 * once; the tests run well within its next check a minute later.
 */
public class JexBatchAdminServletTest {

	private static Server _server = null;

	private static String _strUrl = null;

	@BeforeAll
	public static void startServlet() throws Exception {
		// Set up before Jetty starts, because due batches start while the servlet initialises and
		// the tests later query their rows.
		LogDB.create();
		// no state of an earlier run (a batch of unit X runs once a day, a stop is kept for the day)
		File[] files = new File(System.getProperty("JEX_HOME"), "batch").listFiles();
		// listFiles gives null when the folder does not exist, which the loop condition allows
		// for.
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().startsWith("LB_")) {
				files[i].delete();
			}
		}
		// Port 0 lets the system pick a free port; the real one is read back from the connector
		// after start.
		_server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = new ServletHolder(new JexBatchAdminServlet());
		// A non-negative init order makes Jetty initialise the servlet during server start rather
		// than on the first request, so the batches start as part of start.
		holder.setInitOrder(1);
		context.addServlet(holder, "/batch");
		_server.setHandler(context);
		// Cleared in finally so the setting reaches no other test, even when start fails.
		System.setProperty("JEX_BATCH", "true");
		try {
			_server.start();
		} finally {
			System.clearProperty("JEX_BATCH");
		}
		_strUrl = "http://127.0.0.1:" + ((ServerConnector) _server.getConnectors()[0]).getLocalPort() + "/batch";
	}

	@AfterAll
	public static void stopServlet() throws Exception {
		// the servlet's destroy stops the manager
		_server.stop();
	}

	@Test
	public void dueBatchRunsItsTaskKeepsItsStateAndWritesItsRows() throws Throwable {
		// TASK_INFO is a list of task maps; the TASK_ID check below confirms that the first one is
		// LBOK.
		Map<?, ?> task = (Map<?, ?>) ((List<?>) awaitState("LB_OK", "END").get("TASK_INFO")).get(0);
		assertTrue(BatchTask.EVENTS.contains("ok hi>ok"), BatchTask.EVENTS.toString());
		// 3, 2 and 1 are the total, success and error counts set by BatchTask.ok; the values are
		// compared as strings, so the number type in the map does not matter.
		assertEquals(Arrays.asList("LBOK", "3", "2", "1"), Arrays.asList(task.get("TASK_ID"), String.valueOf(task.get("TOTOAL_COUNT")),
				String.valueOf(task.get("SUCCESS_COUNT")), String.valueOf(task.get("ERROR_COUNT"))));

		Properties prop = new Properties();
		FileInputStream in = new FileInputStream(new File(System.getProperty("JEX_HOME"), "batch/LB_OK.prop"));
		prop.load(in);
		in.close();
		// Both entries are epoch milliseconds and must fall on today's date, formatted with the
		// same pattern on both sides.
		for (String strKey : new String[] { "firstStartDate", "lastStartDate" }) {
			assertEquals(DateTime.getInstance().getDate("yyyymmdd"),
					DateTime.getInstance().getDate(Long.parseLong(prop.getProperty(strKey)), "yyyymmdd"));
		}

		// the batch rows carry the run's business UUID, the input image too
		String strUuid = LogDB.rows("select UUID from JEX_TRSC_STR_LOG where CMP_ID = 'LB_OK' and TRSC_KIND_CD = 'BATCH'").get(0).get(0);
		List<List<String>> io = LogDB.rows("select CMP_ID, IO_DV_CD, IMG_LOG from JEX_TRSC_IO_LOG where UUID = ?", strUuid);
		// Exactly one IO row is expected for the run: the input, whose image holds the message hi.
		assertEquals(1, io.size(), io.toString());
		assertEquals(Arrays.asList("LB_OK", "I"), io.get(0).subList(0, 2));
		assertTrue(io.get(0).get(2).contains("\"hi\""), io.toString());
		assertEquals(Arrays.asList(Arrays.asList("BATCH", "Y")),
				LogDB.rows("select TRSC_KIND_CD, TRSC_NORM_YN from JEX_TRSC_END_LOG where UUID = ? and CMP_ID = 'LB_OK'", strUuid));
		// the task's rows, its end row under the kind of its start row
		List<String> start = LogDB.rows("select UUID, TRSC_KIND_CD from JEX_TRSC_STR_LOG where CMP_ID = 'LBOK' and BIZ_UUID = ?", strUuid).get(0);
		// The task's end row must carry the same kind code as its start row, whatever that code
		// is, and be marked normal.
		assertEquals(Arrays.asList(Arrays.asList(start.get(1), "Y")),
				LogDB.rows("select TRSC_KIND_CD, TRSC_NORM_YN from JEX_TRSC_END_LOG where UUID = ?", start.get(0)));
	}

	@Test
	public void taskEndingInAnErrorResultGetsItsEndRow() throws Throwable {
		awaitState("LB_ERR", "END");
		// The task LBERR ends with the code and message set by BatchTask.err, and the batch
		// LB_ERR's own end row is marked not normal.
		assertEquals(Arrays.asList(Arrays.asList("BATCH", "N", "JEXU5000001")),
				LogDB.rows("select TRSC_KIND_CD, TRSC_NORM_YN, RSPS_CD from JEX_TRSC_END_LOG where CMP_ID = 'LBERR'"));
		assertTrue(LogDB.rows("select IMG_LOG from JEX_TRSC_ERR_LOG where CMP_ID = 'LBERR'").get(0).get(0).contains("no data"));
		assertEquals(Arrays.asList(Arrays.asList("N")),
				LogDB.rows("select TRSC_NORM_YN from JEX_TRSC_END_LOG where CMP_ID = 'LB_ERR'"));
	}

	@Test
	public void batchOutsideItsTimeWindowWaitsUntilForcedToStart() throws Throwable {
		// Outside its window the batch waits, and CHECK_MSG carries the code [000001].
		assertTrue(String.valueOf(awaitState("LB_LATE", "WAIT").get("CHECK_MSG")).contains("[000001]"));

		// a forced start runs it at once with the given input
		request("JEXTB000004", "LB_LATE", URLEncoder.encode("{\"LBOK\":{\"MSG\":\"forced\"}}", "UTF-8"));
		awaitEvent("ok forced>ok");
		awaitState("LB_LATE", "END");
	}

	@Test
	public void unknownBatchIdOrRequest() throws Throwable {
		// A comma-separated list asks for several batches at once; the unknown NOPE is left out,
		// so only LB_LATE is answered.
		JexStandardHeader header = request("JEXTB000001", "LB_LATE,NOPE", null);
		assertEquals("BATCHS", header.getSrvrDv());
		assertEquals(Arrays.asList("LB_LATE"), Arrays.asList(toMap(header).keySet().toArray()));
		// For an unknown batch, JEXTB000002 answers an empty map and creates no state file.
		assertEquals("{}", URLDecoder.decode(request("JEXTB000002", "NOPE", null).getRspsMsg(), "UTF-8"));
		assertFalse(new File(System.getProperty("JEX_HOME"), "batch/NOPE.prop").exists());
		// The request id JEXTB000009 is answered with this code, in this mixed case.
		assertEquals("JexU5000001", request("JEXTB000009", "LB_OK", null).getRspsCd());
	}

	@Test
	public void stopWhileRunningEndsTheTaskAndIsKept() throws Throwable {
		awaitEvent("loop running");
		// JEXTB000002 asks the running batch to stop; its answer still shows RUN, and the loop
		// sees the stop afterwards.
		assertEquals("RUN", ((Map<?, ?>) toMap(request("JEXTB000002", "LB_LOOP", null)).get("LB_LOOP")).get("STATE"));
		awaitEvent("loop stopped");
		awaitState("LB_LOOP", "END");

		Properties prop = new Properties();
		FileInputStream in = new FileInputStream(new File(System.getProperty("JEX_HOME"), "batch/LB_LOOP.prop"));
		prop.load(in);
		in.close();
		// The stop is written to the batch's state file, which keeps it for the day.
		assertEquals("true", prop.getProperty("stop"));
	}

	@Test
	public void forceStopWhileWaitingEndsTheBatch() throws Throwable {
		// waiting for its start time
		awaitState("LB_WAIT", "INIT");
		// JEXTB000003 force-stops the batch while it is still in INIT, waiting for its start time.
		request("JEXTB000003", "LB_WAIT", null);
		Map<?, ?> task = (Map<?, ?>) ((List<?>) awaitState("LB_WAIT", "END").get("TASK_INFO")).get(0);
		// its task never ran
		assertEquals("", task.get("STATE"));
		assertFalse(BatchTask.EVENTS.contains("ok wait>ok"));
	}

	/**
	 * Posts one admin request, framed as 8 digits of length and the header's JSON, and reads the
	 * answer framed the same way.
	 */
	private static JexStandardHeader request(String trscId, String bizCd, String rspsMsg) throws Throwable {
		JexStandardHeader header = new JexStandardHeader();
		header.setTrscId(trscId);
		header.setBizCd(bizCd);
		header.setRspsMsg(rspsMsg);
		HttpURLConnection con = (HttpURLConnection) new URL(_strUrl).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		JexTRUtil.sendJexStandardPacket(header, con.getOutputStream());
		try {
			// Only the header of the parsed answer is kept; disconnect in finally releases the
			// connection even when reading throws, as getInputStream does on an error status.
			return JexTRUtil.makeJexStandardPacket(null, con.getInputStream(), null).getJexStandardHeader();
		} finally {
			con.disconnect();
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> toMap(JexStandardHeader header) throws Exception {
		// The response message is URL-encoded JSON, so it is decoded before being turned into a
		// map.
		return JexDomainUtil.toMap(URLDecoder.decode(header.getRspsMsg(), "UTF-8"));
	}

	/**
	 * The batch's status once its STATE is the given one.
	 */
	private static Map<?, ?> awaitState(final String batchId, final String state) throws Throwable {
		// The one-element array lets the anonymous callable hand the last status to the caller.
		final Map<?, ?>[] status = new Map<?, ?>[1];
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				try {
					status[0] = (Map<?, ?>) toMap(request("JEXTB000001", batchId, null)).get(batchId);
				} catch (Throwable t) {
					// Wrapped because Callable.call may throw only Exception, while request
					// declares Throwable.
					throw new Exception(t);
				}
				// A batch not yet in the answer gives a null status, which counts as not ready, so
				// polling goes on.
				return status[0] != null && state.equals(status[0].get("STATE"));
			}
		});
		return status[0];
	}

	private static void awaitEvent(final String event) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return BatchTask.EVENTS.contains(event);
			}
		});
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Polls every 100 ms for up to 20 seconds and fails with timed out once the deadline has
		// passed.
		long lEnd = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < lEnd, "timed out");
			Thread.sleep(100);
		}
	}
}
