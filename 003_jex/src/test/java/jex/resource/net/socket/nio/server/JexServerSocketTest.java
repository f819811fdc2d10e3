/*
 * Starts configured NIO server sockets and drives them with real client sockets against an adapter
 * that sends each message back with the prefix "echo:". EchoAdapter queues accept and close events
 * and records the worker's CPU time per read. start builds and binds a server by id, call does one
 * write and one read, and jexThreads takes a snapshot of threads whose names start with JEX. The
 * tests cover echo and shutdown on the plain server, a message split across two writes, TLS
 * clients including a resumed session, and a refused address.
 */
package jex.resource.net.socket.nio.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.ClosedSelectorException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.LogRecord;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

import jex.log.JexRecordingLogHandler;
import jex.resource.net.socket.nio.server.listener.JexServerNIOSocketAdapter;
import jex.util.JexUtil;

/**
 * Server sockets by id (areas/net.xml serversocket netplain, netssl, netdeny), with an adapter that
 * answers "echo:" and what it read.
 */
public class JexServerSocketTest {

	/**
	 * Shared between the server's threads and the test: events is a thread-safe queue that the
	 * test polls with a timeout, and cpu is volatile because a worker thread writes it and the
	 * test thread reads it.
	 */
	static class EchoAdapter extends JexServerNIOSocketAdapter {
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		/** Bytes read per message (0: what is there) and the worker's CPU time of the last read. */
		int len = 0;
		volatile long cpu = -1;

		@Override
		public void accept(ByteChannel channel) {
			events.add("accept");
		}

		@Override
		public void read(ByteChannel channel) throws IOException {
			long lStart = ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime();
			// With len 0 it takes whatever is there; with len 6 the halves test expects "hal" and
			// then "ves" to come back as one six-byte message.
			byte[] buff = JexUtil.loadChannel(channel, len);
			cpu = ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime() - lStart;
			// An empty read produces no reply.
			if (buff.length > 0) {
				channel.write(ByteBuffer.wrap(("echo:" + new String(buff)).getBytes()));
			}
		}

		@Override
		public void close(ByteChannel channel) {
			events.add("close");
		}
	}

	/**
	 * Takes the address, the port and the plain, SSL or deny behaviour from the server entry with
	 * this id; the caller must close the returned server.
	 */
	private static JexServerSocket start(String id, EchoAdapter adapter) throws IOException {
		JexServerSocket server = JexServerSocketManager.createJexServerSocket(id);
		server.setEventAdapter(adapter);
		server.bind();
		return server;
	}

	/**
	 * Writes the message and takes one read of at most 256 bytes as the whole reply; the 5000 ms
	 * timeout makes a missing reply fail with a socket timeout instead of hanging, and end of
	 * stream gives null.
	 */
	private static String call(Socket socket, String msg) throws IOException {
		socket.setSoTimeout(5000);
		OutputStream out = socket.getOutputStream();
		out.write(msg.getBytes());
		out.flush();
		byte[] buff = new byte[256];
		InputStream in = socket.getInputStream();
		int n = in.read(buff);
		return n < 0 ? null : new String(buff, 0, n);
	}

	/**
	 * Lists the live threads whose names start with JEX, so a test can find the threads that a
	 * server start adds.
	 */
	private static Set<Thread> jexThreads() {
		Set<Thread> result = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("JEX")) {
				result.add(t);
			}
		}
		return result;
	}

	@Test
	public void plainServerAnswersTellsClosesAndStopsItsThreads() throws Exception {
		// the first use of JEX may start its own workers
		start("netplain", new EchoAdapter()).close();
		// Taken after the warm-up start and close above, so threads that JEX keeps for itself are
		// left out of the check below.
		Set<Thread> before = jexThreads();
		EchoAdapter adapter = new EchoAdapter();
		JexServerSocket server = start("netplain", adapter);
		// The port actually bound, read from the server's channel.
		int nPort = server._sschannel.socket().getLocalPort();

		Socket client = new Socket("127.0.0.1", nPort);
		assertEquals("echo:hi", call(client, "hi"));
		assertEquals("echo:again", call(client, "again"));
		// The accept event was queued when the connection came in, ahead of any close.
		assertEquals("accept", adapter.events.poll(5, TimeUnit.SECONDS));
		client.close();
		assertEquals("close", adapter.events.poll(5, TimeUnit.SECONDS));

		server.close();
		// Once the server is closed, nothing listens on the port, so a new connection is refused.
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", nPort).close());
		Set<Thread> left = jexThreads();
		left.removeAll(before);
		// Each thread that appeared with this server gets up to 5 s to end; a thread still alive
		// fails the test with its stack in the message.
		for (Thread t : left) {
			t.join(5000);
			assertTrue(!t.isAlive(), t.getName() + Arrays.toString(t.getStackTrace()));
		}
		// the stop logged no error (the tests' jex.xml records the default log's errors)
		for (LogRecord record : JexRecordingLogHandler.HANDLERS.get("default").records) {
			// instanceof is false for records with no throwable, so only a logged
			// ClosedSelectorException fails here.
			assertFalse(record.getThrown() instanceof ClosedSelectorException, record.getSourceClassName());
		}
	}

	@Test
	public void halfSentMessageWaitsForItsRestWithoutSpinning() throws Exception {
		EchoAdapter adapter = new EchoAdapter();
		// Each message is exactly six bytes.
		adapter.len = 6;
		JexServerSocket server = start("netplain", adapter);
		try (Socket client = new Socket("127.0.0.1", server._sschannel.socket().getLocalPort())) {
			client.getOutputStream().write("hal".getBytes());
			// The first three bytes sit at the server for a second before the rest is sent.
			Thread.sleep(1000);
			// The three halves combine to "halves"; cpu belongs to the last read, and the
			// 300000000 ns bound is under a third of the pause.
			assertEquals("echo:halves", call(client, "ves"));
			// a spinning worker burns about the whole second
			assertTrue(adapter.cpu < 300000000L, "worker CPU ns " + adapter.cpu);
		} finally {
			server.close();
		}
	}

	@Test
	public void sslServerReadsDataOfTheLastHandshakeFlightAndOutlivesABareClose() throws Exception {
		EchoAdapter adapter = new EchoAdapter();
		JexServerSocket server = start("netssl", adapter);
		int nPort = server._sschannel.socket().getLocalPort();
		try {
			KeyStore ks = KeyStore.getInstance("JKS");
			// The server's keystore serves as the client's trust store, so the client accepts the
			// server's certificate; the path is relative to the working directory.
			try (InputStream in = new FileInputStream("003_jex/src/test/resources/jex/resource/net/server.jks")) {
				ks.load(in, "changeit".toCharArray());
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			// TLS 1.2: the resumed session sends its Finished and the data in one flight
			SSLContext ctx = SSLContext.getInstance("TLSv1.2");
			// With no key managers, the client presents no certificate.
			ctx.init(null, tmf.getTrustManagers(), null);

			// a client that connects and leaves without a handshake
			new Socket("127.0.0.1", nPort).close();
			// data written at once after the handshake, twice (the second session is resumed)
			for (int i = 0; i < 2; i++) {
				// The handshake runs on the first write inside call.
				try (Socket client = ctx.getSocketFactory().createSocket("127.0.0.1", nPort)) {
					assertEquals("echo:secret" + i, call(client, "secret" + i));
				}
				// Each turn takes one accept and then one close from the queue, each within 5 s.
				assertEquals("accept", adapter.events.poll(5, TimeUnit.SECONDS));
				assertEquals("close", adapter.events.poll(5, TimeUnit.SECONDS));
			}
		} finally {
			server.close();
		}
	}

	@Test
	public void deniedAddressIsClosedWithoutAccept() throws Exception {
		EchoAdapter adapter = new EchoAdapter();
		JexServerSocket server = start("netdeny", adapter);
		try (Socket client = new Socket("127.0.0.1", server._sschannel.socket().getLocalPort())) {
			client.setSoTimeout(5000);
			// -1 means the server closed the connection; the timeout turns a connection left open
			// into a failure after 5 s.
			assertEquals(-1, client.getInputStream().read());
			// The adapter never saw an accept.
			assertTrue(adapter.events.isEmpty());
		} finally {
			server.close();
		}
	}
}
