/*
 * Checks two sequences. UUID is a JexMemorySeq whose next number appears zero-padded to six digits
 * inside each id from JexTaskUtil.makeUUID. FILESEQ is a four-digit file sequence whose last value
 * is stored under SEQ in a properties file and picked up again by a new JexFileSeq over that file.
 */
package jex.util.seq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import jex.sys.JexTaskUtil;
import jex.util.StringUtil;

/**
 * The sequences of the tests' jex.xml: UUID (memory, 6 digits) and FILESEQ (file, 4 digits).
 */
public class JexSequenceManagerTest {

	@Test
	public void memorySequenceNumbersTheUuids() {
		JexSequence seq = JexSequenceManager.getSeq("UUID");
		assertTrue(seq instanceof JexMemorySeq);
		// Taking n between two ids fixes the number of the second one: getSeq consumes n, so the
		// next makeUUID gets n + 1. For example, n = 41 gives "000042" at positions 20 to 25.
		JexTaskUtil.makeUUID();
		int n = seq.getSeq();
		String strUuid = JexTaskUtil.makeUUID();
		// date, time, XX, 00, 00, the sequence, DEVL
		assertEquals(30, strUuid.length());
		assertEquals(StringUtil.setMaskString(String.valueOf(n + 1), 6, '0', 'R'), strUuid.substring(20, 26));
		assertTrue(strUuid.endsWith("DEVL"));
		assertFalse(JexSequenceManager.hasSeq("NONE"));
	}

	@Test
	public void fileSequenceKeepsItsNumberInTheFile() throws Exception {
		JexSequence seq = JexSequenceManager.getSeq("FILESEQ");
		String strFirst = seq.getSeqFormat();
		assertEquals(4, strFirst.length());
		int n = Integer.parseInt(strFirst);

		File file = new File("target/jex-test/FILESEQ.seq");
		Properties prop = new Properties();
		FileInputStream in = new FileInputStream(file);
		try {
			prop.load(in);
		} finally {
			in.close();
		}
		// The file keeps the last number handed out; a sequence made anew over it continues with
		// the next number, and after 9999 wraps to 1.
		assertEquals(String.valueOf(n), prop.getProperty("SEQ"));
		// a sequence made again over the file goes on from there
		assertEquals(n == 9999 ? 1 : n + 1, new JexFileSeq("FILESEQ", file, 4, 0).getSeq());
	}
}
