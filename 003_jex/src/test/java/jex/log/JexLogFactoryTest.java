package jex.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

/**
 * Uses the log section of the tests' jex.xml (test resources config/jex.xml).
 */
public class JexLogFactoryTest {
	@Test
	public void logsThroughConfiguredHandlers() {
		JexLogger log = JexLogFactory.getLogger("test", JexLogFactoryTest.class);
		JexRecordingLogHandler handler = JexRecordingLogHandler.HANDLERS.get("test");

		assertTrue(log.isDebug());
		log.debug("hello");
		List<String> lines = handler.lines;
		assertEquals("DEBUG|test|jex.log.JexLogFactoryTest|hello", lines.get(lines.size() - 1));

		// All attributes reach initiation before any setter.
		assertFalse(handler.setBeforeInitiation);

		// A log name without a section is the default log (INFO).
		JexLogger other = JexLogFactory.getLogger("no-section", JexLogFactoryTest.class);
		assertFalse(other.isDebug());
		assertTrue(other.isInfo());
	}

	@Test
	public void levelsPerLogReentryAndRecordsAsGiven() {
		JexLogFactory.getLogger("test", JexLogFactoryTest.class);
		JexRecordingLogHandler handler = JexRecordingLogHandler.HANDLERS.get("test");
		JexRecordingLogHandler backup = JexRecordingLogHandler.HANDLERS.get("backup");

		// The handler asked for the "backup" logger while its own log was starting; that log is
		// at ERROR.
		JexLogger backupLogger = handler.backupLogger;
		assertFalse(backupLogger.isInfo());
		backupLogger.info("dropped");
		backupLogger.error(new IllegalStateException("kept"));
		assertEquals(1, backup.records.size());
		assertEquals("kept", backup.records.get(0).getThrown().getMessage());

		// info(LogRecord) hands the same record on, at the info level.
		LogRecord record = new LogRecord(Level.FINER, "row");
		JexLogFactory.getLogger("test", JexLogFactoryTest.class, false).info(record);
		assertSame(record, handler.records.get(handler.records.size() - 1));
		assertEquals(Level.INFO, record.getLevel());
	}
}
