package jex.log.handler.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

import jex.JexContext;
import jex.log.impl.LogDB;
import jex.log.impl.ido.DJEX_TRSC_ERR_LOG_C01In;
import jex.util.FileUtil;

/**
 * The async DB handler's spool under backuppath: a row over the queue limit goes to full/, a row
 * whose insert fails to check1/, and an idle worker loads them again (one folder per idle turn,
 * every 3 s): a good row is then inserted, a failing one moves on to check2/. Rows are inserted
 * in batches of fatchsize; when a batch fails, its rows are tried one by one.
 */
public class JexASyncDBHandlerTest {

	@Test
	public void spooledRowsAreLoadedAgainWhenIdle() throws Throwable {
		LogDB.create();
		final File path = new File(System.getProperty("JEX_HOME"), "spool");
		FileUtil.delete(path);
		Map<String, String> attribute = new HashMap<String, String>();
		attribute.put("backuppath", path.getPath());
		attribute.put("max", "1");
		attribute.put("fatchsize", "1");
		JexASyncDBHandler handler = new JexASyncDBHandler();
		handler.initiation(attribute);
		try {
			// over the queue limit (none here): spooled, not queued
			String strUuid = "spool" + System.nanoTime();
			DJEX_TRSC_ERR_LOG_C01In good = row("LOGDB", strUuid);
			assertNull(new JexASyncDBExecuteJobManager(handler, -1).eventAddJob(good));
			assertEquals(1, new File(path, "full").list().length);

			// a target without a database: the insert fails
			boolean bContext = JexContext.hasJexContext();
			handler.publish(new JexDBLogRecord(null, row("NODB", "bad")));
			if (!bContext) {
				JexContext.getJexContext().close();
			}
			await(new Callable<Boolean>() {
				public Boolean call() {
					return new File(path, "check1").list() != null && new File(path, "check1").list().length == 1;
				}
			});

			// the idle worker inserts the spooled row, then moves the failing one on
			await(new Callable<Boolean>() {
				public Boolean call() {
					return new File(path, "check2").list() != null && new File(path, "check2").list().length == 1;
				}
			});
			assertEquals(0, new File(path, "full").list().length);
			assertEquals(0, new File(path, "check1").list().length);
			assertTrue(new File(path, "check2").list()[0].startsWith("JEX_TRSC_ERR_LOG_C01_"));
			assertEquals(Arrays.asList(Arrays.asList("SPOOL", "spooled")),
					LogDB.rows("select PRJ_ID, IMG_LOG from JEX_TRSC_ERR_LOG where UUID = ?", strUuid));
		} finally {
			handler.destroy();
		}
	}

	@Test
	public void rowsRetriedOneByOneAfterAFailedBatchAreCommitted() throws Throwable {
		LogDB.create();
		File path = new File(System.getProperty("JEX_HOME"), "spool-batch");
		FileUtil.delete(path);
		Map<String, String> attribute = new HashMap<String, String>();
		attribute.put("backuppath", path.getPath());
		attribute.put("max", "1");
		attribute.put("fatchsize", "2");
		JexASyncDBHandler handler = new JexASyncDBHandler();
		handler.initiation(attribute);
		try {
			// the third row sends the batch, which fails on the too long project id
			final String strUuid = "retry" + System.nanoTime();
			DJEX_TRSC_ERR_LOG_C01In bad = row("LOGDB", strUuid);
			bad.setPrjId("PROJECT-ID-LONGER-THAN-TWENTY");
			handler.execute(row("LOGDB", strUuid));
			handler.execute(bad);
			handler.execute(row("LOGDB", strUuid));
			await(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return LogDB.count("select count(*) from JEX_TRSC_ERR_LOG where UUID = ?", strUuid) == 2;
				}
			});
			assertEquals(1, new File(path, "check1").list().length);
		} finally {
			handler.destroy();
		}
	}

	private static DJEX_TRSC_ERR_LOG_C01In row(String target, String uuid) {
		DJEX_TRSC_ERR_LOG_C01In data = new DJEX_TRSC_ERR_LOG_C01In(target);
		data.setPrjId("SPOOL");
		data.setUuid(uuid);
		data.setTrscKindCd("TASK");
		data.setCmpId("SPOOL");
		data.setImgLog("spooled");
		data.setRegDt("20240101000000");
		data.setAttribute("_UUID_", uuid);
		return data;
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		long lEnd = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < lEnd, "timed out");
			Thread.sleep(50);
		}
	}
}
