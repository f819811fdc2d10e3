package jex.adapter.http.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.jupiter.api.Test;

import jex.util.JexUtil;

/**
 * The socket gateway servlet started through init with a plain ServletConfig (socket_id netgate of
 * areas/net.xml, 127.0.0.1:28914): one length-framed fixed-length request per connection, runs the
 * service named by bytes 0-8 (NETECHO, jex.sys.net) and answers framed bytes.
 */
public class JexHttpServletServerSocketTest {

	static ServletConfig config(final Map<String, String> params) {
		return new ServletConfig() {
			public String getServletName() {
				return "gateway";
			}

			public ServletContext getServletContext() {
				return null;
			}

			public String getInitParameter(String name) {
				return params.get(name);
			}

			public Enumeration<String> getInitParameterNames() {
				return Collections.enumeration(params.keySet());
			}
		};
	}

	/**
	 * Sends the bytes and closes the sending side, then reads the reply to its end (the gateway
	 * closes after answering).
	 */
	static String send(String msg) throws IOException {
		long lEnd = System.currentTimeMillis() + 5000;
		Socket socket = null;
		while (socket == null) {
			try {
				socket = new Socket("127.0.0.1", 28914);
			} catch (ConnectException e) {
				if (System.currentTimeMillis() > lEnd) {
					throw e;
				}
				Thread.yield();
			}
		}
		try {
			socket.setSoTimeout(10000);
			socket.getOutputStream().write(msg.getBytes("UTF-8"));
			socket.shutdownOutput();
			InputStream in = socket.getInputStream();
			return new String(JexUtil.loadStream(in, -1), "UTF-8");
		} finally {
			socket.close();
		}
	}

	@Test
	public void gatewayRunsTheNamedServiceAndAnswersFramed() throws Exception {
		JexHttpServletServerSocket servlet = new JexHttpServletServerSocket();
		servlet.init(config(Collections.singletonMap("socket_id", "netgate")));
		try {
			// a peer that leaves in the middle of a message, and a service id that has no service
			// (hence no layout for an answer), get the connection closed; the gateway goes on
			assertEquals("", send("0036NETECHO U0"));
			assertEquals("", send("0036NOSUCH  U0000002hello               "));
			assertEquals("0036NETECHO U0000001echo hello          ", send("0036NETECHO U0000001hello               "));
		} finally {
			servlet.destroy();
		}
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", 28914).close());
	}
}
