/*
 * Writes a temporary file, registers a listener for it, rewrites the file and waits for the
 * listener to report that same file.
 */
package jex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The monitor looks at its files every 30 seconds.
 */
public class JexFileMonitorTest {

	@Test
	public void callsTheListenerWhenTheFileChanges(@TempDir Path dir) throws Exception {
		File file = dir.resolve("watched.xml").toFile();
		Files.write(file.toPath(), "<a/>".getBytes(StandardCharsets.UTF_8));
		final BlockingQueue<File> changed = new LinkedBlockingQueue<File>();
		JexFileMonitorListener listener = new JexFileMonitorListener() {
			public void changeFile(File f) {
				changed.add(f);
			}
		};
		JexFileMonitor.addFile(listener, file.getPath());
		try {
			Files.write(file.toPath(), "<a>changed</a>".getBytes(StandardCharsets.UTF_8));
			// Forty-five seconds is longer than the 30-second check interval, so at least one full
			// check fits before the poll gives up and returns null.
			assertEquals(file, changed.poll(45, TimeUnit.SECONDS));
		} finally {
			// In finally, so the listener is removed even when the assertion fails.
			JexFileMonitor.removeFile(listener);
		}
	}
}
