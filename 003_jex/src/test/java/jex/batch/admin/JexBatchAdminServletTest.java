package jex.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.batch.biz.BatchTask;
import jex.enums.JexState;
import jex.log.impl.LogDB;
import jex.matrix.standard.JexStandardHeader;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.JexTRUtil;

/**
 * The batch manager of areas/logbatch.xml (local runner, the batch files of test resources
 * jex/batch/def) and its admin requests through JexBatchManagerUtil. The manager loads and starts
 * the due batches at once; the tests run well within its next check a minute later.
 */
public class JexBatchManagerTest {

	private static JexBatchManager _manager = null;

	@BeforeAll
	public static void startManager() throws Throwable {
		LogDB.create();
		// no state of an earlier run (a batch of unit X runs once a day, a stop is kept for the day)
		File[] files = new File(System.getProperty("JEX_HOME"), "batch").listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().startsWith("LB_")) {
				files[i].delete();
			}
		}
		_manager = new JexBatchManager();
		_manager.start();
	}

	@AfterAll
	public static void stopManager() {
		_manager.stopManager();
	}

	@Test
	public void dueBatchRunsItsTaskKeepsItsStateAndWritesItsRows() throws Throwable {
		final JexBatchInfo info = awaitEnded("LB_OK");
		assertTrue(BatchTask.EVENTS.contains("ok hi>ok"), BatchTask.EVENTS.toString());
		assertEquals(Arrays.asList(3, 2, 1), Arrays.asList(info.getTotalCount("LBOK"), info.getSuccessCount("LBOK"), info.getErrorCount("LBOK")));

		Properties prop = new Properties();
		FileInputStream in = new FileInputStream(new File(System.getProperty("JEX_HOME"), "batch/LB_OK.prop"));
		prop.load(in);
		in.close();
		for (String strKey : new String[] { "firstStartDate", "lastStartDate" }) {
			assertEquals(DateTime.getInstance().getDate("yyyymmdd"),
					DateTime.getInstance().getDate(Long.parseLong(prop.getProperty(strKey)), "yyyymmdd"));
		}

		// the batch rows carry the run's business UUID, the input image too
		String strUuid = LogDB.rows("select UUID from JEX_TRSC_STR_LOG where CMP_ID = 'LB_OK' and TRSC_KIND_CD = 'BATCH'").get(0).get(0);
		List<List<String>> io = LogDB.rows("select CMP_ID, IO_DV_CD, IMG_LOG from JEX_TRSC_IO_LOG where UUID = ?", strUuid);
		assertEquals(1, io.size(), io.toString());
		assertEquals(Arrays.asList("LB_OK", "I"), io.get(0).subList(0, 2));
		assertTrue(io.get(0).get(2).contains("\"hi\""), io.toString());
		assertEquals(Arrays.asList(Arrays.asList("BATCH", "Y")),
				LogDB.rows("select TRSC_KIND_CD, TRSC_NORM_YN from JEX_TRSC_END_LOG where UUID = ? and CMP_ID = 'LB_OK'", strUuid));
		// the task's rows
		String strTaskUuid = LogDB.rows("select UUID from JEX_TRSC_STR_LOG where CMP_ID = 'LBOK' and BIZ_UUID = ?", strUuid).get(0).get(0);
		assertEquals(Arrays.asList(Arrays.asList("TASK", "Y")),
				LogDB.rows("select TRSC_KIND_CD, TRSC_NORM_YN from JEX_TRSC_END_LOG where UUID = ?", strTaskUuid));
	}

	@Test
	public void taskEndingInAnErrorResultGetsItsEndRow() throws Throwable {
		awaitEnded("LB_ERR");
		assertEquals(Arrays.asList(Arrays.asList("TASK", "N", "JEXU5000001")),
				LogDB.rows("select TRSC_KIND_CD, TRSC_NORM_YN, RSPS_CD from JEX_TRSC_END_LOG where CMP_ID = 'LBERR'"));
		assertTrue(LogDB.rows("select IMG_LOG from JEX_TRSC_ERR_LOG where CMP_ID = 'LBERR'").get(0).get(0).contains("no data"));
		assertEquals(Arrays.asList(Arrays.asList("N")),
				LogDB.rows("select TRSC_NORM_YN from JEX_TRSC_END_LOG where CMP_ID = 'LB_ERR'"));
	}

	@Test
	public void batchOutsideItsTimeWindowWaitsUntilForcedToStart() throws Throwable {
		await(new Callable<Boolean>() {
			public Boolean call() {
				JexBatchInfo info = _manager.getPoolWaitList().get("LB_LATE");
				return info != null && info.getJexState() == JexState.NOTRUN && info.getCheckMsg().contains("[000001]");
			}
		});
		// status of a batch and of an unknown id
		JexStandardHeader header = request("JEXTB000001", "LB_LATE,NOPE", null);
		assertEquals("BATCHS", header.getSrvrDv());
		Map<String, Object> status = JexDomainUtil.toMap(URLDecoder.decode(header.getRspsMsg(), "UTF-8"));
		assertEquals(Arrays.asList("LB_LATE"), Arrays.asList(status.keySet().toArray()));
		assertEquals("WAIT", ((Map<?, ?>) status.get("LB_LATE")).get("STATE"));

		// a forced start runs it at once with the given input
		request("JEXTB000004", "LB_LATE", URLEncoder.encode("{\"LBOK\":{\"MSG\":\"forced\"}}", "UTF-8"));
		awaitEnded("LB_LATE");
		assertTrue(BatchTask.EVENTS.contains("ok forced>ok"), BatchTask.EVENTS.toString());
	}

	@Test
	public void unknownBatchIdOrRequest() throws Throwable {
		assertEquals("{}", URLDecoder.decode(request("JEXTB000002", "NOPE", null).getRspsMsg(), "UTF-8"));
		assertFalse(new File(System.getProperty("JEX_HOME"), "batch/NOPE.prop").exists());
		assertEquals("JexU5000001", request("JEXTB000009", "LB_OK", null).getRspsCd());
	}

	@Test
	public void stopWhileRunningEndsTheTaskAndIsKept() throws Throwable {
		awaitEvent("loop running");
		Map<String, Object> status = JexDomainUtil.toMap(URLDecoder.decode(request("JEXTB000002", "LB_LOOP", null).getRspsMsg(), "UTF-8"));
		assertEquals("RUN", ((Map<?, ?>) status.get("LB_LOOP")).get("STATE"));
		awaitEvent("loop stopped");
		awaitEnded("LB_LOOP");

		Properties prop = new Properties();
		FileInputStream in = new FileInputStream(new File(System.getProperty("JEX_HOME"), "batch/LB_LOOP.prop"));
		prop.load(in);
		in.close();
		assertEquals("true", prop.getProperty("stop"));
	}

	@Test
	public void forceStopWhileWaitingEndsTheBatch() throws Throwable {
		await(new Callable<Boolean>() {
			public Boolean call() {
				JexBatchInfo info = _manager.getPoolRunList().get("LB_WAIT");
				return info != null && info.getRunWaitTime() > 0;
			}
		});
		request("JEXTB000003", "LB_WAIT", null);
		JexBatchInfo info = awaitEnded("LB_WAIT");
		// its task never ran
		assertNull(info.getJexState("LBOK"));
		assertFalse(BatchTask.EVENTS.contains("ok wait>ok"));
	}

	/**
	 * Sends one admin request framed as on the wire and reads the answer.
	 */
	private static JexStandardHeader request(String trscId, String bizCd, String rspsMsg) throws Throwable {
		JexStandardHeader header = new JexStandardHeader();
		header.setTrscId(trscId);
		header.setBizCd(bizCd);
		header.setRspsMsg(rspsMsg);
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		JexTRUtil.sendJexStandardPacket(header, request);

		ByteArrayOutputStream response = new ByteArrayOutputStream();
		new JexBatchManagerUtil(_manager).process(JexTRUtil.makeJexStandardPacket(null, new ByteArrayInputStream(request.toByteArray()), response));
		return JexTRUtil.makeJexStandardPacket(null, new ByteArrayInputStream(response.toByteArray()), null).getJexStandardHeader();
	}

	/**
	 * The batch once it has ended and is back in the wait list.
	 */
	private static JexBatchInfo awaitEnded(final String batchId) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				JexBatchInfo info = _manager.getPoolWaitList().get(batchId);
				return info != null && info.getJexState() == JexState.TERMINATED;
			}
		});
		return _manager.getPoolWaitList().get(batchId);
	}

	private static void awaitEvent(final String event) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return BatchTask.EVENTS.contains(event);
			}
		});
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		long lEnd = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < lEnd, "timed out");
			Thread.sleep(50);
		}
	}
}
