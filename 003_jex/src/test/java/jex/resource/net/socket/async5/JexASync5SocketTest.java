package jex.resource.net.socket.async5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import jex.exception.JexRuntimeException;
import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.JexSocket;
import jex.util.JexUtil;

/**
 * async5: requests go out on one connection (to the peer's port), replies come back on a second
 * one the peer opens to the creator's own server, matched by the UUID field of the header
 * (NETECHOIn of jex.sys.net: SVC_ID 8, UUID 8, MSG 20), each frame a 4-digit length and the body.
 */
public class JexASync5SocketTest {

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	private static String body(String uuid, String msg) {
		return "NETECHO " + uuid + String.format("%-20s", msg);
	}

	private static Map<String, Object> attributes() {
		Map<String, Object> att = new HashMap<String, Object>();
		att.put("adapter", JexASync5SocketAdapter3.class.getName());
		att.put("length_mask", "0000");
		att.put("length_position", "-1");
		att.put("header_class", "jex.sys.net.NETECHOIn");
		att.put("uuid_field", "UUID");
		att.put("timeout", "1000");
		return att;
	}

	@Test
	public void replyOnTheSecondConnectionReachesTheWaitingSocket() throws Exception {
		final int nReplyPort = freePort();
		try (final ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// the peer answers every request but "silent" on its own connection back
			Thread thread = new Thread(() -> {
				try (Socket requests = peer.accept(); Socket replies = new Socket("127.0.0.1", nReplyPort)) {
					InputStream in = requests.getInputStream();
					byte[] buffLength;
					while ((buffLength = JexUtil.loadStream(in, 4)).length == 4) {
						String strBody = new String(JexUtil.loadStream(in, Integer.parseInt(new String(buffLength))));
						if (!strBody.trim().endsWith("silent")) {
							replies.getOutputStream().write(("0036" + body(strBody.substring(8, 16), "re " + strBody.substring(16).trim())).getBytes());
							replies.getOutputStream().flush();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
			thread.start();

			JexASync5SocketCreator creator = new JexASync5SocketCreator("netasync",
					new JexHostInfo[] { new JexHostInfo("127.0.0.1", peer.getLocalPort()), new JexHostInfo("127.0.0.1", nReplyPort) }, attributes());
			// a start that fails (the reply port is taken) is made again by the next socket
			try (ServerSocket busy = new ServerSocket(nReplyPort, 1, InetAddress.getByName("127.0.0.1"))) {
				assertThrows(JexRuntimeException.class, () -> creator.initiation());
			}
			try {
				JexSocket socket = creator.getSocket();
				socket.sendTransaction(body("U0000001", "one").getBytes(), null);
				assertEquals(body("U0000001", "re one"), new String(socket.receiveTransaction(null)));

				JexSocket other = creator.getSocket();
				other.sendTransaction(body("U0000002", "silent").getBytes(), null);
				IOException e = assertThrows(IOException.class, () -> other.receiveTransaction(null));
				assertEquals("read timeout", e.getMessage());
			} finally {
				creator.destory();
			}
			thread.join(5000);
		}
	}

	@Test
	public void requestThatCannotBeSentFailsTheSend() throws Exception {
		// no peer listens on the request port
		JexASync5SocketCreator creator = new JexASync5SocketCreator("netasync",
				new JexHostInfo[] { new JexHostInfo("127.0.0.1", freePort()), new JexHostInfo("127.0.0.1", freePort()) }, attributes());
		try {
			JexSocket socket = creator.getSocket();
			assertThrows(IOException.class, () -> socket.sendTransaction(body("U0000003", "one").getBytes(), null));
		} finally {
			creator.destory();
		}
	}
}
