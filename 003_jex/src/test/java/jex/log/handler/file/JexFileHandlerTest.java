/*
 * Tests the file log handlers in two ways: through loggers named in the test configuration, and
 * through handler instances made directly from an attribute map, initiated, then given a formatter
 * and level. Results are checked by reading the written files back as UTF-8 text. One test starts
 * this class's main in a separate JVM to see that the async file handler writes its line before
 * that process ends.
 */
package jex.log.handler.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

import jex.log.JexLogFactory;
import jex.log.JexLogFormatter;
import jex.log.JexLogger;
import jex.util.DateTime;

/**
 * Uses the logs fileSize and fileAsync of test resources config/areas/foundations.xml.
 */
public class JexFileHandlerTest {

	/**
	 * The tests read the configured logs' files from here, relative to the working directory.
	 */
	private static final File DIR = new File("target/logs/filetest");

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void rollsOverBySizeKeepingLogCountFiles() throws Exception {
		JexLogger log = JexLogFactory.getLogger("fileSize", JexFileHandlerTest.class, false);
		StringBuilder sb = new StringBuilder();
		// Each line is its index plus 1000 'x' characters, about 1 KB.
		for (int i = 0; i < 1000; i++) {
			sb.append('x');
		}
		// logSize 1 (MB): 1100 lines of 1 KB pass the limit once
		for (int i = 0; i < 1100; i++) {
			log.info(i + sb.toString());
		}
		log.info("last line");

		// After roughly 1.1 MB exactly one rollover happened: the older content is in size.1.log,
		// no size.2.log exists, and the current size.0.log is under 1 MB.
		assertTrue(new File(DIR, "size.1.log").length() > 0);
		assertFalse(new File(DIR, "size.2.log").exists());
		assertTrue(new File(DIR, "size.0.log").length() < 1024 * 1024);
		assertTrue(read(new File(DIR, "size.0.log")).endsWith("last line" + System.lineSeparator()));
	}

	@Test
	public void writesAsynchronouslyToDatedFile() throws Exception {
		JexLogger log = JexLogFactory.getLogger("fileAsync", JexFileHandlerTest.class, false);
		String strMarker = "async " + System.nanoTime();
		log.debug("below the level");
		log.info(strMarker);

		File file = new File(DIR, "async" + DateTime.getInstance().getSysDate("YYYYMMDD") + ".log");
		// Polls up to 50 times at 100 ms, about 5 seconds, since the write happens on another
		// thread.
		for (int i = 0; i < 50 && !(file.exists() && read(file).contains(strMarker)); i++) {
			Thread.sleep(100);
		}
		String text = read(file);
		assertTrue(text.contains("fileAsync|" + strMarker + System.lineSeparator()));
		assertFalse(text.contains("below the level"));

		// the record is left as logged, for the default log's handlers that get it next
		LogRecord record = new LogRecord(Level.INFO, "as logged");
		log.info(record);
		assertEquals("as logged", record.getMessage());
	}

	/**
	 * A program for endsWhenMainReturnsWithItsLineWritten: logs args[0] through the async file
	 * handler and returns.
	 */
	public static void main(String[] args) {
		// args[0] is the marker the parent test then looks for in the file.
		JexLogFactory.getLogger("fileAsync", JexFileHandlerTest.class, false).info(args[0]);
	}

	@Test
	public void endsWhenMainReturnsWithItsLineWritten() throws Exception {
		String strMarker = "exit " + System.nanoTime();
		// a namespace of its own, so its file is not the one this JVM holds open
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-DJEX_HOME=" + System.getProperty("JEX_HOME"),
				"-DJEX.config.file=" + System.getProperty("JEX.config.file"), "-DJEX_NAMESPACE=exit",
				JexFileHandlerTest.class.getName(), strMarker).inheritIO().start();
		// Waits at most 20 seconds; destroyForcibly afterwards ends a hung child so it cannot
		// outlive the test.
		boolean bEnded = process.waitFor(20, TimeUnit.SECONDS);
		process.destroyForcibly();

		assertTrue(bEnded);
		assertTrue(read(new File(DIR, "exit/async" + DateTime.getInstance().getSysDate("YYYYMMDD") + ".log")).contains(strMarker));
	}

	@Test
	public void rollsOverWhenTheDatePartChanges() throws Exception {
		File dir = Files.createTempDirectory("h7-roll").toFile();
		Map<String, String> attribute = new HashMap<String, String>();
		attribute.put("filePath", dir.getPath());
		attribute.put("fileName", "roll");
		attribute.put("dateFormat", "HH24MISS");
		JexSyncFileHandler handler = new JexSyncFileHandler();
		handler.initiation(attribute);
		handler.setFormatter(new JexLogFormatter("%m%n"));
		handler.setLevel(Level.INFO);
		// With the HH24MISS format the date part is the time to the second, and the first file is
		// named after it.
		String strFirst = handler._strToday;
		handler.publish(new LogRecord(Level.INFO, "first"));

		// the "date" (here the second) changes, and the check interval has passed
		while (strFirst.equals(DateTime.getInstance().getSysDate("HH24MISS"))) {
			Thread.sleep(50);
		}
		// Forces the interval check by zeroing _lTime instead of waiting it out.
		handler._lTime = 0L;
		handler.publish(new LogRecord(Level.INFO, "second"));
		// the new file keeps the level
		handler.publish(new LogRecord(Level.FINE, "below the level"));
		handler.close();

		assertNotEquals(strFirst, handler._strToday);
		// The first file holds only "first", so the second line went to the new file.
		assertEquals("first" + System.lineSeparator(), read(new File(dir, "roll" + strFirst + ".log")));
		assertEquals("second" + System.lineSeparator(), read(new File(dir, "roll" + handler._strToday + ".log")));
		// delete fails on a non-empty directory, so the files go first.
		for (File file : dir.listFiles()) {
			file.delete();
		}
		dir.delete();
	}

	@Test
	public void serviceHandlerWritesOutsideAServiceToItsOwnFileAndCloses() throws Exception {
		File dir = Files.createTempDirectory("h7-svc").toFile();
		Map<String, String> attribute = new HashMap<String, String>();
		attribute.put("filePath", dir.getPath());
		attribute.put("fileName", "svc");
		JexSyncServiceFileHandler handler = new JexSyncServiceFileHandler();
		handler.initiation(attribute);
		handler.setFormatter(new JexLogFormatter("%m%n"));
		handler.publish(new LogRecord(Level.INFO, "no service"));
		// its own file is in its pool under "default"
		handler.close();

		// No dateFormat attribute was given, and the file is plain svc.log.
		assertEquals("no service" + System.lineSeparator(), read(new File(dir, "svc.log")));
		for (File file : dir.listFiles()) {
			file.delete();
		}
		dir.delete();
	}
}
