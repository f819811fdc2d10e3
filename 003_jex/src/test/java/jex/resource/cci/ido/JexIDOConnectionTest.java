/*
 * Runs the IDO classes of this package against the H2 table RES_ITEM. Most tests pass a lambda to
 * runTask, which runs it as task RES or service RESC, and store what the connection answers in a
 * map or list so the assertions run after the task. A second group binds values directly through
 * parameter agents on a plain JDBC connection. createTable makes the table and function once,
 * emptyTable clears the rows before each test, and names reads the rows for checking.
 */
package jex.resource.cci.ido;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jex.data.JexData;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.data.ido.JexCountIDOData;
import jex.data.ido.JexDynamicIDOData;
import jex.data.item.JexIDODataItem;
import jex.enums.JexLANG;
import jex.enums.JexResourceManagerType;
import jex.enums.JexResourceType;
import jex.exception.JexBIZException;
import jex.resource.JexDefaultResouceManager;
import jex.resource.JexResourceManager;
import jex.resource.JexResourceSpec;
import jex.resource.cci.JexConnection;
import jex.resource.cci.ido.conn.JexDataBaseManager;
import jex.resource.cci.ido.oracle.JexIDOParameterAgentForOracleDES;
import jex.sys.JexTaskUtil;
import jex.sys.biz.res.ResTask;
import jex.util.JexDomainUtil;
import jex.util.crypto.JexCryptoUtil;

/**
 * IDO from the tests' task RES/RESC (jex.sys.biz.res.ResTask) on the H2 database RES of
 * areas/resource.xml (spec RES_DB), through the project's parameter agent
 * JexIDOParameterAgentForDefault. Each test starts with an empty RES_ITEM.
 */
public class JexIDOConnectionTest {

	/** A date without time of day, as a DATE column keeps it. */
	static final Date DAY;
	static {
		// cal.clear() zeroes every field, hours through milliseconds included, so the date set
		// next is midnight with no leftover time; Calendar months count from zero, hence the named
		// month constant.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2024, Calendar.FEBRUARY, 28);
		DAY = cal.getTime();
	}

	/**
	 * IF NOT EXISTS lets the table and alias survive a rerun on the same database. The alias binds
	 * RES_NEXT_DAY to the static nextDay below by its class name, so renaming either one breaks
	 * DRES_NEXT_DAY_P01In.
	 */
	@BeforeAll
	public static void createTable() throws SQLException {
		Connection con = JexDataBaseManager.getConnection("RES");
		try {
			Statement st = con.createStatement();
			st.execute("CREATE TABLE IF NOT EXISTS RES_ITEM (ID INT PRIMARY KEY, NM VARCHAR(50), REG_DT DATE, MEMO CLOB, IMG BLOB)");
			st.execute("CREATE ALIAS IF NOT EXISTS RES_NEXT_DAY FOR '" + JexIDOConnectionTest.class.getName() + ".nextDay'");
		} finally {
			con.close();
		}
	}

	/**
	 * ID is the primary key and the tests reuse IDs from 1, so rows left by an earlier test would
	 * make inserts fail.
	 */
	@BeforeEach
	public void emptyTable() throws SQLException {
		Connection con = JexDataBaseManager.getConnection("RES");
		try {
			con.createStatement().execute("DELETE FROM RES_ITEM");
		} finally {
			con.close();
		}
	}

	/** The database function RES_NEXT_DAY. */
	public static java.sql.Date nextDay(java.sql.Date date) {
		// toLocalDate drops to the calendar day, so the result is the following midnight.
		return java.sql.Date.valueOf(date.toLocalDate().plusDays(1));
	}

	/** An IDO item of the type given. */
	static JexIDODataItem item(String type) {
		return JexDomainUtil.parseIDODataItem("{\"name\":\"X\",\"id\":\"X\",\"required\":\"false\",\"type_ido\":\"" + type + "\",\"length\":0,\"encrypt\":\"false\"}");
	}

	/** A stream of two parts, whose available() reports the first part only. */
	static InputStream twoParts(String first, String second) {
		// SequenceInputStream.available() answers only for the current part, so twoParts("memo ",
		// "line") reports 5 while 9 bytes can be read; an agent that trusted available() would
		// bind "memo " alone.
		return new SequenceInputStream(new ByteArrayInputStream(first.getBytes()), new ByteArrayInputStream(second.getBytes()));
	}

	/**
	 * Runs the job in task RES, or in service RESC (task RESC, container-managed), answers the
	 * result.
	 */
	static JexData runTask(boolean container, ResTask.Job job) {
		// ResTask.input builds the request. container selects performService, which runs RESC with
		// container-managed transactions; otherwise performTask runs RES. Callers check the
		// answer's error state with JexDomainUtil.isError.
		JexData in = ResTask.input(container, job);
		return container ? JexTaskUtil.performService(in) : JexTaskUtil.performTask(in);
	}

	/** The NM of the rows of RES_ITEM by ID, read outside the framework. */
	static List<String> names() throws SQLException {
		List<String> result = new ArrayList<String>();
		// A fresh connection outside the framework sees only committed rows, which the container
		// test relies on. Each entry is ID and NM joined by a colon, as in "2:renamed".
		Connection con = JexDataBaseManager.getConnection("RES");
		try {
			ResultSet rs = con.createStatement().executeQuery("SELECT ID, NM FROM RES_ITEM ORDER BY ID");
			while (rs.next()) result.add(rs.getInt(1) + ":" + rs.getString(2));
		} finally {
			con.close();
		}
		return result;
	}

	@Test
	public void taskInsertsReadsUpdatesAndDeletesRowsWithLobsAndDates() throws Exception {
		// Builds a 500-line memo and a 3000-byte image; (byte) i wraps every 256, so byte 255 is
		// -1 and byte 256 is 0 again, covering every byte value.
		final StringBuilder memo = new StringBuilder();
		for (int i = 0; i < 500; i++) memo.append("memo line ").append(i).append('\n');
		final byte[] img = new byte[3000];
		for (int i = 0; i < img.length; i++) img[i] = (byte) i;
		// Carries results out of the lambda so the checks can run after the task.
		final Map<String, Object> got = new HashMap<String, Object>();

		JexData result = runTask(false, task -> {
			JexConnection con = task.getResourceManager().getIDOConnection();
			got.put("insert", con.execute(new DRES_ITEM_C01In(1, "one", DAY, memo.toString(), img)));
			// null date, CLOB and BLOB
			JexConnection con2 = JexIDOManager.createIDOConnection();
			got.put("insert null", con2.execute(new DRES_ITEM_C01In(2, "two", null, null, null)));
			// Row 3 gives the update and the delete below a row above their IDs.
			con2.execute(new DRES_ITEM_C01In(3, "three", DAY, "3", new byte[] {3}));
			DRES_ITEM_R01Out row1 = (DRES_ITEM_R01Out) con.execute(new DRES_ITEM_R01In(1));
			got.put("row 1", row1);
			// the BLOB's temporary file goes with the task's resources
			got.put("img", Files.readAllBytes(row1.getImg().toPath()));
			got.put("row 2", con.execute(new DRES_ITEM_R01In(2)));
			got.put("row 9", con.execute(new DRES_ITEM_R01In(9)));
			// Runs before the delete, so ID >= 2 matches rows 2 and 3 and counts 2. The delete
			// then removes row 3 alone, leaving "1:one" and "2:renamed".
			got.put("update", con.execute(new DRES_ITEM_U01In("renamed", 2)));
			got.put("delete", con.execute(new DRES_ITEM_D01In(3)));
			return null;
		});
		assertFalse(JexDomainUtil.isError(result), JexDomainUtil.getErrorMessage(result));

		assertEquals(DRES_ITEM_C01Out.class, got.get("insert").getClass());
		assertEquals(1, ((JexCountIDOData) got.get("insert")).getCount());
		assertFalse(JexDomainUtil.isError((JexData) got.get("insert null")));

		DRES_ITEM_R01Out row1 = (DRES_ITEM_R01Out) got.get("row 1");
		// _RESULT_COUNT_ is the number of rows the read found: 1 here, and 0 for the missing row 9
		// below.
		assertEquals(1, row1.getAttribute("_RESULT_COUNT_"));
		assertEquals("1", row1.getId());
		assertEquals("one", row1.getNm());
		assertEquals(DAY, row1.getRegDt());
		assertEquals(memo.toString(), row1.getMemo());
		assertArrayEquals(img, (byte[]) got.get("img"));
		// The file that was read inside the task is gone once the task has ended.
		assertFalse(row1.getImg().exists());

		DRES_ITEM_R01Out row2 = (DRES_ITEM_R01Out) got.get("row 2");
		assertEquals("two", row2.getNm());
		assertNull(row2.getRegDt());
		assertNull(row2.getMemo());
		assertNull(row2.getImg());

		DRES_ITEM_R01Out row9 = (DRES_ITEM_R01Out) got.get("row 9");
		assertEquals(0, row9.getAttribute("_RESULT_COUNT_"));
		assertNull(row9.getNm());

		assertEquals(2, ((JexCountIDOData) got.get("update")).getCount());
		assertEquals(1, ((JexCountIDOData) got.get("delete")).getCount());
		assertEquals(java.util.Arrays.asList("1:one", "2:renamed"), names());
	}

	@Test
	public void taskRunsBatchListsPagesDynamicSqlAndACallable() throws Exception {
		final Map<String, Object> got = new HashMap<String, Object>();

		JexData result = runTask(false, task -> {
			JexConnection con = task.getResourceManager().getIDOConnection();
			// Five inserts of IDs 1 to 5 go as one batch; the answer is a list with one count per
			// statement, and its _RESULT_COUNT_ attribute is also 5.
			JexDataList batch = new JexDataLinkedList();
			for (int i = 1; i <= 5; i++) batch.add(new DRES_ITEM_C01In(i, "n" + i, DAY, null, null));
			got.put("batch", con.executeBatch(batch));

			got.put("all", con.executeList(new DRES_ITEM_L01In()));
			DRES_ITEM_L01In page = new DRES_ITEM_L01In(new JexDynamicIDOData("AND ID >= ? AND NM <> ?", 2, "n4"));
			// Paging is set as attributes on the input, not in the SQL.
			page.setAttribute("_IDO_PAGE_NUM_", 2);
			page.setAttribute("_IDO_PAGE_SIZE_", 1);
			got.put("page 2", con.executeList(page));

			got.put("call", con.execute(new DRES_NEXT_DAY_P01In(DAY)));
			return null;
		});
		assertFalse(JexDomainUtil.isError(result), JexDomainUtil.getErrorMessage(result));

		JexDataLinkedList batch = (JexDataLinkedList) got.get("batch");
		assertEquals(5, batch.size());
		assertEquals(5, batch.getAttribute("_RESULT_COUNT_"));
		assertEquals(1, ((JexCountIDOData) batch.get(4)).getCount());

		assertEquals(5, ((JexDataLinkedList) got.get("all")).size());
		// rows 2, 3, 5 match; page 2 of size 1 is row 3 alone
		JexDataLinkedList page = (JexDataLinkedList) got.get("page 2");
		assertEquals(1, page.size());
		assertEquals("n3", ((DRES_ITEM_L01Out) page.get(0)).getNm());

		DRES_NEXT_DAY_P01Out call = (DRES_NEXT_DAY_P01Out) got.get("call");
		assertFalse(JexDomainUtil.isError(call), JexDomainUtil.getErrorMessage(call));
		// Both sides are reduced to milliseconds, so only the instant is compared.
		assertEquals(nextDay(new java.sql.Date(DAY.getTime())).getTime(), call.getNextDt().getTime());
	}

	@Test
	public void userTransactionRollsBackAndCommits() throws Exception {
		final List<Boolean> inTransaction = new ArrayList<Boolean>();
		JexData result = runTask(false, task -> {
			JexConnection con = task.getResourceManager().getIDOConnection();
			// Inside beginTransaction, statements wait for commit or rollback. Row 1 is undone and
			// row 2 committed, and row 3, still pending at endTransaction, is kept, as the
			// expected names show.
			con.beginTransaction();
			con.execute(new DRES_ITEM_C01In(1, "rolled back", null, null, null));
			inTransaction.add(con.isTransaction());
			con.rollback();
			con.execute(new DRES_ITEM_C01In(2, "committed", null, null, null));
			con.commit();
			con.execute(new DRES_ITEM_C01In(3, "ended", null, null, null));
			con.endTransaction();
			inTransaction.add(con.isTransaction());
			// back to one connection per statement, committed at once
			con.execute(new DRES_ITEM_C01In(4, "immediate", null, null, null));
			return null;
		});
		assertFalse(JexDomainUtil.isError(result), JexDomainUtil.getErrorMessage(result));
		assertEquals(java.util.Arrays.asList(true, false), inTransaction);
		assertEquals(java.util.Arrays.asList("2:committed", "3:ended", "4:immediate"), names());
	}

	@Test
	public void containerTransactionCommitsWithTheContextAndRollsBackOnError() throws Exception {
		final List<String> seen = new ArrayList<String>();
		// Under the service, the insert is committed only when the service finishes, so names()
		// inside the task sees nothing.
		JexData result = runTask(true, task -> {
			JexConnection con = task.getResourceManager().getIDOConnection();
			con.execute(new DRES_ITEM_C01In(1, "kept", null, null, null));
			seen.addAll(names());
			return null;
		});
		assertFalse(JexDomainUtil.isError(result), JexDomainUtil.getErrorMessage(result));
		// not yet committed while the task ran
		assertEquals(new ArrayList<String>(), seen);
		assertEquals(java.util.Arrays.asList("1:kept"), names());

		// An exception after the insert turns the answer into an error, and row 2 is rolled back.
		result = runTask(true, task -> {
			task.getResourceManager().getIDOConnection().execute(new DRES_ITEM_C01In(2, "lost", null, null, null));
			throw new IllegalStateException("after the insert");
		});
		assertTrue(JexDomainUtil.isError(result));
		assertEquals(java.util.Arrays.asList("1:kept"), names());

		// the task alone, in a context of its own
		result = JexTaskUtil.performTask(ResTask.input(true, task -> {
			task.getResourceManager().getIDOConnection().execute(new DRES_ITEM_C01In(3, "lost too", null, null, null));
			throw new IllegalStateException("after the insert");
		}));
		assertTrue(JexDomainUtil.isError(result));
		assertEquals(java.util.Arrays.asList("1:kept"), names());
	}

	@Test
	public void sqlErrorsComeBackAsErrorCodeUnlessThrown() throws Exception {
		final Map<String, Object> got = new HashMap<String, Object>();
		// SQL failures here come back inside the answers, so the task itself still ends without
		// error.
		JexData result = runTask(false, task -> {
			JexConnection con = task.getResourceManager().getIDOConnection();
			con.execute(new DRES_ITEM_C01In(1, "first", null, null, null));
			// the same key again
			got.put("insert", con.execute(new DRES_ITEM_C01In(1, "again", null, null, null)));
			DRES_ITEM_L01In list = new DRES_ITEM_L01In(new JexDynamicIDOData("AND NO_SUCH_COLUMN = ?", 1));
			got.put("list", con.executeList(list));
			got.put("list input", list);
			// Passing true makes execute throw a JexBIZException with the same code instead of
			// returning it; reusing ID 1 makes this insert fail.
			got.put("thrown", assertThrows(JexBIZException.class,
					() -> con.execute(new DRES_ITEM_C01In(1, "thrown", null, null, null), true)));
			return null;
		});
		assertFalse(JexDomainUtil.isError(result), JexDomainUtil.getErrorMessage(result));

		JexData insert = (JexData) got.get("insert");
		assertTrue(JexDomainUtil.isError(insert));
		assertEquals("JEXD3000000", JexDomainUtil.getErrorCode(insert));
		// a list answers empty, with the error on its input
		assertEquals(0, ((JexDataLinkedList) got.get("list")).size());
		assertEquals("JEXD3000000", JexDomainUtil.getErrorCode((JexData) got.get("list input")));
		assertEquals("JEXD3000000", ((JexBIZException) got.get("thrown")).getCode());
		assertEquals(java.util.Arrays.asList("1:first"), names());
	}

	@Test
	public void parameterAgentBindsWholeStreams() throws Exception {
		// Binds straight into a PreparedStatement on a plain connection, so only the agent's
		// handling of a stream is checked; each stream reports fewer bytes available than it
		// holds.
		JexIDOParameterAgentForDefault agent = new JexIDOParameterAgentForDefault();
		Connection con = JexDataBaseManager.getConnection("RES");
		try {
			PreparedStatement ps = con.prepareStatement("INSERT INTO RES_ITEM (ID, MEMO, IMG) VALUES (1, ?, ?)");
			agent.setPreparedStatementData(ps, 1, item("CLOB"), twoParts("memo ", "line"));
			agent.setPreparedStatementData(ps, 2, item("BLOB"), twoParts("ab", "cd"));
			ps.executeUpdate();
			ResultSet rs = con.createStatement().executeQuery("SELECT MEMO, IMG FROM RES_ITEM");
			assertTrue(rs.next());
			assertEquals("memo line", rs.getString(1));
			assertArrayEquals("abcd".getBytes(), rs.getBytes(2));
		} finally {
			con.close();
		}
	}

	@Test
	public void encryptingOracleAgentDecryptsTheBlobItReads() throws Exception {
		// The override hands this crypto instance to the agent, so the test can encrypt the row
		// itself with the same key.
		final JexCryptoUtil crypto = JexCryptoUtil.createInstance(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		JexIDOParameterAgentForOracleDES agent = new JexIDOParameterAgentForOracleDES() {
			@Override
			protected JexCryptoUtil getJexCryptoUtil() {
				return crypto;
			}
		};
		// Includes 0 and 0xFF, so the round trip is checked on bytes that are not text characters.
		byte[] plain = { 0, (byte) 0xFF, 'a', 'b' };
		Connection con = JexDataBaseManager.getConnection("RES");
		try {
			// the agent writes an encrypted BLOB as the bytes of its encrypted string
			PreparedStatement ps = con.prepareStatement("INSERT INTO RES_ITEM (ID, IMG) VALUES (1, ?)");
			ps.setBytes(1, crypto.encryptDESString(plain).getBytes());
			ps.executeUpdate();
			ResultSet rs = con.createStatement().executeQuery("SELECT IMG FROM RES_ITEM");
			assertTrue(rs.next());
			// The item is marked encrypt true, the case in which the agent decrypts what it reads;
			// the column label IMG selects the value.
			JexIDODataItem item = JexDomainUtil.parseIDODataItem("{\"name\":\"IMG\",\"id\":\"IMG\",\"required\":\"false\",\"type_ido\":\"BLOB\",\"length\":0,\"encrypt\":\"true\"}");
			assertArrayEquals(plain, Files.readAllBytes(agent.getBLOBData(item, rs, "IMG").toPath()));
		} finally {
			con.close();
		}
	}

	@Test
	public void parameterAgentKeepsTheTimeOfDay() throws Exception {
		// 13 * 60 + 45 is 825 minutes, and 825 * 60000 gives 49,500,000 ms, so time is DAY at
		// 13:45; binding it as a date alone would lose those hours.
		Date time = new Date(DAY.getTime() + (13 * 60 + 45) * 60000L);
		Connection con = JexDataBaseManager.getConnection("RES");
		try {
			// Casting the parameter to TIMESTAMP echoes the bound value with its time, with no
			// table needed.
			PreparedStatement ps = con.prepareStatement("SELECT CAST(? AS TIMESTAMP)");
			new JexIDOParameterAgentForDefault().setPreparedStatementData(ps, 1, item("Datetime"), time);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals(time.getTime(), rs.getTimestamp(1).getTime());
		} finally {
			con.close();
		}
	}

	@Test
	public void singleInstanceSpecGivesTheSameConnectionAgain() {
		// Asks one manager twice for the same spec; freeResource in finally releases the resource
		// even when the assertion fails.
		JexResourceManager manager = new JexDefaultResouceManager(null, "", JexLANG.KR, null, null);
		JexResourceSpec spec = new JexResourceSpec("RES_ONE", true, "jdbc/RES", null, null, JexResourceType.DATABASE, null,
				JexResourceManagerType.ROOT, null);
		try {
			assertSame(manager.getResource(spec, null), manager.getResource(spec, null));
		} finally {
			manager.freeResource();
		}
	}
}
