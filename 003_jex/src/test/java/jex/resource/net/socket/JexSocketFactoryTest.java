package jex.resource.net.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import jex.util.JexUtil;

/**
 * The creators netsync and netcont of areas/net.xml (JexPlainSocketCreator, framed by a 4-digit
 * length before the body) against a peer on 127.0.0.1:28917 that answers each frame with "re:" and
 * the body.
 */
public class JexSocketFactoryTest {

	@Test
	public void creatorFromConfigSendsAndReceivesOneFramePerMessage() throws Exception {
		try (ServerSocket peer = new ServerSocket(28917, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread thread = new Thread(() -> {
				for (int n = 0; n < 2; n++) {
					try (Socket socket = peer.accept()) {
						InputStream in = socket.getInputStream();
						OutputStream out = socket.getOutputStream();
						for (int i = 0; i < 2; i++) {
							int nLength = Integer.parseInt(new String(JexUtil.loadStream(in, 4)));
							String strReply = "re:" + new String(JexUtil.loadStream(in, nLength));
							out.write(String.format("%04d%s", strReply.length(), strReply).getBytes());
							out.flush();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
			// netcont: a continuation check without cut_offset takes each frame whole
			for (String strId : new String[] { "netsync", "netcont" }) {
				JexSocket socket = JexSocketFactory.getCreator(strId).getSocket();
				try {
					socket.sendTransaction("one".getBytes(), null);
					assertEquals("re:one", new String(socket.receiveTransaction(null)));
					socket.sendTransaction("two".getBytes(), null);
					assertEquals("re:two", new String(socket.receiveTransaction(null)));
				} finally {
					socket.close();
				}
			}
			thread.join(5000);
		}
	}

	@Test
	public void continuationChunkTooShortForTheCheckValueIsKeptUnchecked() {
		// check value "END" at byte 4 of each chunk, whose first 4 bytes are cut off
		JexSocketContPacket packet = new JexSocketContPacket("END", 4, 4);
		packet.appendByte("0002ab".getBytes());
		assertFalse(packet.isEndPacket());
		packet.appendByte("0003END".getBytes());
		assertTrue(packet.isEndPacket());
		assertEquals("abEND", new String(packet.getBuffer()));
	}
}
