package jex.util.seq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import jex.JexContext;
import jex.resource.cci.ido.conn.JexDataBaseManager;
import jex.util.JexUtil;

/**
 * The database sequence RESSEQ of areas/resource.xml (type db on RES_DB, so on the system spec
 * RES_DB_SYSTEM), counting in JEX_NGMG_NOGT, which the test creates from main resources
 * jex/sql/JEX_NGMG_NOGT.sql.
 */
public class JexDBDefaultSeqTest {

	@Test
	public void databaseSequenceCountsPerIdInItsTable() throws Exception {
		Connection con = JexDataBaseManager.getConnection("RES");
		try {
			ResultSet rs = con.getMetaData().getTables(null, null, "JEX_NGMG_NOGT", null);
			if (!rs.next()) {
				InputStream in = getClass().getClassLoader().getResourceAsStream("jex/sql/JEX_NGMG_NOGT.sql");
				con.createStatement().execute(new String(JexUtil.loadStream(in, -1), StandardCharsets.UTF_8));
			}
			con.createStatement().execute("DELETE FROM JEX_NGMG_NOGT");

			final JexSequence seq = JexSequenceManager.getSeq("RESSEQ");
			assertTrue(seq instanceof JexDBDefaultSeq);
			assertEquals(1, seq.getSeq());
			assertEquals("00000002", seq.getSeqFormat());
			// the system connection used outside a request leaves no context on the thread
			final boolean[] context = new boolean[1];
			Thread thread = new Thread(() -> {
				seq.getSeq("A");
				context[0] = JexContext.hasJexContext();
			});
			thread.start();
			thread.join();
			assertFalse(context[0]);

			rs = con.createStatement().executeQuery("SELECT NOGT_ID, NOGT_DT, NOGT_TM, NOGT_SEQ FROM JEX_NGMG_NOGT ORDER BY NOGT_ID");
			StringBuilder rows = new StringBuilder();
			while (rs.next()) rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(rs.getString(3)).append(' ').append(rs.getInt(4)).append(';');
			assertEquals("RESSEQ -- 2;RESSEQ_A -- 1;", rows.toString());
		} finally {
			con.close();
		}
	}
}
