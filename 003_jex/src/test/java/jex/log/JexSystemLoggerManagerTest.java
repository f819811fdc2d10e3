package jex.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import jex.log.impl.LogDB;
import jex.sys.JexTaskUtil;
import jex.sys.biz.ERRIn;
import jex.sys.biz.HELLOIn;

/**
 * The monitoring log of areas/logbatch.xml: target_db LOGDB, the "monitoring" log at INFO with the
 * sync DB handler, HELLO as login service (user id field MSG).
 */
public class JexSystemLoggerManagerTest {

	@Test
	public void serviceRunWritesItsRows() throws Exception {
		LogDB.create();
		assertTrue(JexSystemLoggerManager.isEnable());

		String strUser = "mon" + System.nanoTime();
		HELLOIn in = new HELLOIn();
		in.setMsg(strUser);
		JexTaskUtil.performService(in);

		// the login row names the run's UUID
		List<List<String>> login = LogDB.rows("select UUID, SVC_ID, TRSC_NORM_YN, PRJ_ID from JEX_LGIN_TRSC_LOG where USR_ID = ?", strUser);
		assertEquals(1, login.size(), login.toString());
		String strUuid = login.get(0).get(0);
		assertEquals(Arrays.asList(strUuid, "HELLO", "Y", "JEXTEST"), login.get(0));

		assertEquals(Arrays.asList(Arrays.asList("SVC", "HELLO"), Arrays.asList("TASK", "HELLO")),
				LogDB.rows("select TRSC_KIND_CD, CMP_ID from JEX_TRSC_STR_LOG where UUID = ? and CMP_ID = 'HELLO' order by TRSC_KIND_CD", strUuid));
		assertEquals(Arrays.asList(Arrays.asList("SVC", "HELLO", "Y"), Arrays.asList("TASK", "HELLO", "Y")),
				LogDB.rows("select TRSC_KIND_CD, CMP_ID, TRSC_NORM_YN from JEX_TRSC_END_LOG where UUID = ? and CMP_ID = 'HELLO' order by TRSC_KIND_CD", strUuid));
		List<List<String>> io = LogDB.rows("select IO_DV_CD, IMG_LOG from JEX_TRSC_IO_LOG where UUID = ? and TRSC_KIND_CD = 'SVC' order by IO_DV_CD", strUuid);
		assertEquals(2, io.size(), io.toString());
		assertTrue(io.get(0).get(1).contains(strUser), io.toString());

		// a plain message on the monitoring log is no row
		JexLogFactory.getLogger("monitoring", JexSystemLoggerManagerTest.class, false).info("text");

		// a failing service writes an error row with the stack trace
		int nErrors = LogDB.count("select count(*) from JEX_TRSC_ERR_LOG where CMP_ID = 'ERR'");
		JexTaskUtil.performService(new ERRIn());
		List<List<String>> err = LogDB.rows("select IMG_LOG from JEX_TRSC_ERR_LOG where CMP_ID = 'ERR'");
		assertEquals(nErrors + 1, err.size());
		assertTrue(err.get(err.size() - 1).get(0).contains("boom"), err.toString());
	}
}
