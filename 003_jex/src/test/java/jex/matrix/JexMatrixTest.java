package jex.matrix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.enums.JexState;
import jex.matrix.command.works.listener.JexMatrixCommandListingModifiyData;
import jex.matrix.listener.JexMatrixListener;
import jex.matrix.standard.JexStandardCreator;
import jex.matrix.standard.JexStandardHeader;
import jex.matrix.standard.listener.JexMatrixSyncListener2;
import jex.matrix.standard.woker.JexStandardMatrixWorker;
import jex.util.JexTRUtil;
import jex.util.JexUtil;
import jex.util.executer.JexExecuter;

/**
 * A matrix node made from config/areas/matrix.xml: the standard works SYNC (127.0.0.1:47811) and
 * ASYNC (127.0.0.1:47812) with the sub-work ECHO00000001 (EchoSubWork), MISSING, whose creator
 * class doesn't exist, and NOWORKER (127.0.0.1:47816), which has no worker key.
 */
public class JexMatrixTest {
	static final int PORT_SYNC 	= 47811;
	static final int PORT_ASYNC = 47812;
	static final int PORT_MOVED = 47814;
	static final int PORT_NOWORKER = 47816;
	static final int PORT_SYNC2 = 47817;

	private static JexMatrix _matrix = null;

	@BeforeAll
	public static void startNode() {
		_matrix = new JexMatrix();
		_matrix.start();
	}

	@AfterAll
	public static void stopNode() {
		_matrix.stop();
	}

	static void send(OutputStream out, String trscId, String bizCd) throws Throwable {
		JexStandardHeader header = new JexStandardHeader();
		header.setTrscId(trscId);
		header.setBizCd(bizCd);
		JexTRUtil.sendJexStandardPacket(header, out);
	}

	/**
	 * One standard packet: 8 digits, then that many bytes of header JSON; null when the node
	 * closed the connection without a reply.
	 */
	static JexStandardHeader read(InputStream in) throws IOException {
		byte[] buffLength = JexUtil.loadStream(in, 8);
		if (buffLength.length < 8) return null;
		JexStandardHeader header = new JexStandardHeader();
		header.setJSONData(new String(JexUtil.loadStream(in, Integer.parseInt(new String(buffLength)))));
		return header;
	}

	/**
	 * One packet on its own connection, as the sync listener serves them.
	 */
	static JexStandardHeader call(int port, String trscId, String bizCd) throws Throwable {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(5000);
			send(socket.getOutputStream(), trscId, bizCd);
			return read(socket.getInputStream());
		}
	}

	@Test
	public void syncWorkAnswersAStandardPacketWithItsSubWork() throws Throwable {
		try (Socket socket = new Socket("127.0.0.1", PORT_SYNC)) {
			socket.setSoTimeout(5000);
			String json = "{\"TRSC_ID\":\"ECHO00000001\",\"BIZ_CD\":\"sync\"}";
			socket.getOutputStream().write((String.format("%08d", json.getBytes().length) + json).getBytes());

			JexStandardHeader reply = read(socket.getInputStream());
			assertEquals("ECHO00000001", reply.getTrscId());
			assertEquals("0000", reply.getRspsCd());
			assertEquals("hello sync", reply.getRspsMsg());
			assertTrue(reply.getRqstDtm().matches("\\d{14}"), reply.getRqstDtm());
			// one request per connection: the worker closes it
			assertEquals(-1, socket.getInputStream().read());
		}
	}

	@Test
	public void asyncWorkServesSeveralClientsAtOnceAndManyPacketsPerConnection() throws Throwable {
		try (Socket first = new Socket("127.0.0.1", PORT_ASYNC); Socket second = new Socket("127.0.0.1", PORT_ASYNC)) {
			first.setSoTimeout(5000);
			second.setSoTimeout(5000);
			send(first.getOutputStream(), "ECHO00000001", "a1");
			assertEquals("hello a1", read(first.getInputStream()).getRspsMsg());
			// the first connection stays open and holds its thread; the second is served beside it
			send(second.getOutputStream(), "ECHO00000001", "b1");
			assertEquals("hello b1", read(second.getInputStream()).getRspsMsg());
			send(first.getOutputStream(), "ECHO00000001", "a2");
			assertEquals("hello a2", read(first.getInputStream()).getRspsMsg());

			// packets sent without waiting: the pool's workers reply in any order, each reply whole
			Set<String> sent = new HashSet<String>(), replied = new HashSet<String>();
			for (int i = 0; i < 300; i++) {
				sent.add("hello p" + i);
				send(first.getOutputStream(), "ECHO00000001", "p" + i);
			}
			for (int i = 0; i < 300; i++) replied.add(read(first.getInputStream()).getRspsMsg());
			assertEquals(sent, replied);
		}
	}

	@Test
	public void consoleChangesExecuterSizesAndListenerConfig() throws Throwable {
		JexWorksInfo info = _matrix.getWorks().get("SYNC");
		JexExecuter executer = info.getJexExecuter();
		// first menu: 0 = SYNC; its config keys sorted: C0 buind_ip, C1 buind_port, C2 listener, C3 worker
		String input = "0\n" + "w2\nSV:7\ny\n" + "w0\nSV:2\nn\nSV:3\ny\n" + "c1\nSV:" + PORT_MOVED + "\ny\n" + "q\nq\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JexMatrixAdminRunner runner = new JexMatrixAdminRunner(_matrix, new ByteArrayInputStream(input.getBytes()), out);
		assertTrue(runner.run());

		String console = out.toString();
		assertTrue(console.contains("0. SYNC"), console);
		assertTrue(console.contains("Max size             : [7]"), console);
		assertEquals(3, executer.getCoreSize());
		assertEquals(7, executer.getMaxSize());
		assertEquals(String.valueOf(PORT_MOVED), info.getJexMatrixCreator().getLastConfig().get("buind_port"));
		// the listener bound the new port and left the old one
		assertEquals("hello moved", call(PORT_MOVED, "ECHO00000001", "moved").getRspsMsg());
		assertRefused(PORT_SYNC);
		// moved again and again, the listener serves on each new port
		for (int i = 1; i <= 50; i++) {
			int port = i % 2 == 0 ? PORT_MOVED : PORT_MOVED + 1;
			input = "0\n" + "c1\nSV:" + port + "\ny\n" + "q\nq\n";
			assertTrue(new JexMatrixAdminRunner(_matrix, new ByteArrayInputStream(input.getBytes()), new ByteArrayOutputStream()).run());
			assertEquals("hello " + i, call(port, "ECHO00000001", String.valueOf(i)).getRspsMsg());
		}

		// the listener edit command: the listener gets the whole config with buind_port changed back
		JexMatrixListener listener = info.getJexMatrixCreator().getListeners().get(0);
		JexMatrixCommandListingModifiyData edit = new JexMatrixCommandListingModifiyData(_matrix, runner, listener, 1);
		edit.processCommand(null);
		edit.processCommand("SV:" + PORT_SYNC);
		edit.processCommand("y");
		assertEquals("hello back", call(PORT_SYNC, "ECHO00000001", "back").getRspsMsg());
		assertRefused(PORT_MOVED);
	}

	@Test
	public void listenerLoopWithoutSleepEndsWhenStopped() throws Throwable {
		JexMatrixListener listener = new JexMatrixListener() {
			public Object executeListen() { return null; }
			public long getSleepTime() { return 0; }
			public void destory() {}
			public boolean initiation(Map<String, String> config) { return true; }
			public void changeConfig(Map<String, String> config) {}
		};
		listener.startListener();
		Thread.sleep(500);
		listener.stopListener();
		for (int i = 0; i < 300 && listener.getState() != JexState.TERMINATED; i++) Thread.sleep(10);
		assertEquals(JexState.TERMINATED, listener.getState());
	}

	@Test
	public void syncListener2ServesOnEachPortItIsMovedTo() throws Throwable {
		Map<String, String> config = new HashMap<String, String>();
		config.put("listener", JexMatrixSyncListener2.class.getName());
		config.put("worker", JexStandardMatrixWorker.class.getName());
		config.put("buind_ip", "127.0.0.1");
		config.put("buind_port", String.valueOf(PORT_SYNC2));
		JexStandardCreator creator = new JexStandardCreator();
		assertTrue(creator.initiation(config));
		JexExecuter executer = new JexExecuter(creator, 1, 1, 5, 3000);
		JexMatrixListener listener = creator.getListeners().get(0);
		listener.setJexExecuter(executer);
		listener.startListener();
		try {
			for (int i = 1; i <= 50; i++) {
				int port = PORT_SYNC2 + i % 2;
				config.put("buind_port", String.valueOf(port));
				creator.changeConfig(config);
				assertEquals("hello " + i, call(port, "ECHO00000001", String.valueOf(i)).getRspsMsg());
			}
		} finally {
			listener.stopListener();
			listener.destory();
			executer.shutdown();
		}
	}

	private static void assertRefused(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			throw new AssertionError("port " + port + " still open");
		} catch (IOException e) {
		}
	}

	@Test
	public void unknownTrscIdOrShortPacketGetsNoReplyAndMissingCreatorLeavesItsWorkOut() throws Throwable {
		assertArrayEquals(new String[] { "SYNC", "ASYNC" }, _matrix.getWorks().keySet().toArray());
		// NOWORKER bound its port before it failed; left out, it closed it
		assertRefused(PORT_NOWORKER);

		assertNull(call(PORT_SYNC, "NOSUCHTRSC01", "x"));

		try (Socket socket = new Socket("127.0.0.1", PORT_SYNC)) {
			socket.setSoTimeout(5000);
			// 100 bytes announced, 24 sent before the client stops writing
			socket.getOutputStream().write("00000100{\"TRSC_ID\":\"ECHO00000".getBytes());
			socket.shutdownOutput();
			assertNull(read(socket.getInputStream()));
		}
		// the node goes on serving
		assertEquals("hello after", call(PORT_SYNC, "ECHO00000001", "after").getRspsMsg());
	}
}
