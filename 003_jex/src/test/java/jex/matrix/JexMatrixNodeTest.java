package jex.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jex.matrix.standard.JexStandardHeader;

/**
 * A node started as the README says (java -DJEX_HOME=... jex.matrix.JexMatrix) in its own JVM, with
 * a jex.xml of one batch admin work (JexMatrixBatchCreator) and no batch section, so its batch
 * manager knows no batches; the console on the node's standard input stops it.
 */
public class JexMatrixNodeTest {

	@Test
	public void nodeFromTheCommandLineAnswersBatchAdminPackets(@TempDir Path home) throws Throwable {
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = free.getLocalPort();
		}
		Files.createDirectories(home.resolve("config"));
		Files.write(home.resolve("config/jex.xml"), ("<jex><matrix><works>"
				+ "<BATCH buind_ip=\"127.0.0.1\" buind_port=\"" + port + "\">jex.batch.admin.JexMatrixBatchCreator</BATCH>"
				+ "</works></matrix></jex>").getBytes());
		File log = home.resolve("node.log").toFile();
		Process node = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-DJEX_HOME=" + home,
				"-cp", System.getProperty("java.class.path"), "jex.matrix.JexMatrix")
				.redirectErrorStream(true).redirectOutput(log).start();
		try {
			waitForMenu(log, node);

			// status of every batch
			JexStandardHeader reply = JexMatrixTest.call(port, "JEXTB000001", null);
			assertEquals("BATCHS", reply.getSrvrDv());
			assertEquals("{}", URLDecoder.decode(reply.getRspsMsg(), "UTF-8"));
			// status, stop, force stop and force start of a batch the manager doesn't know
			for (String trscId : new String[] { "JEXTB000001", "JEXTB000002", "JEXTB000003", "JEXTB000004" }) {
				reply = JexMatrixTest.call(port, trscId, "NO_SUCH_BATCH");
				assertEquals("BATCHS", reply.getSrvrDv(), trscId);
				assertEquals("{}", URLDecoder.decode(reply.getRspsMsg(), "UTF-8"), trscId);
			}
			assertEquals("JexU5000001", JexMatrixTest.call(port, "JEXTB000099", null).getRspsCd());

			OutputStream console = node.getOutputStream();
			console.write("q\n".getBytes());
			console.flush();
			assertTrue(node.waitFor(20, TimeUnit.SECONDS));
			assertEquals(0, node.exitValue());
		} finally {
			node.destroyForcibly();
		}
	}

	/**
	 * The console's first menu comes once the works are made (their sockets bound) and started.
	 */
	private static void waitForMenu(File log, Process node) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (new String(Files.readAllBytes(log.toPath())).contains("0. BATCH")) return;
			if (!node.isAlive()) throw new AssertionError("node ended: " + new String(Files.readAllBytes(log.toPath())));
			Thread.sleep(100);
		}
		throw new AssertionError("no console menu: " + new String(Files.readAllBytes(log.toPath())));
	}
}
