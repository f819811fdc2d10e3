/*
 * Starts one embedded Jetty on a fixed loopback port before all tests of the class and stops it
 * after the last one. Separate paths carry the JSON adapter, the stream gateway, the upload sink
 * and a small redirect and echo servlet. Each test gets a JexHttpClientAdapter, either the
 * configured entry netjex or one built by the adapter helper for a path, and checks how the client
 * handles the replies: JSON services and tasks, framed gateway messages, uploads that must neither
 * overwrite files nor leave the upload folder, redirects, error statuses, multipart and GET
 * bodies, and cookies.
 */
package jex.adapter.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.exception.JexRuntimeException;
import jex.resource.net.http.HttpCookieManager;
import jex.resource.net.http.JexHttpClientAdapter;
import jex.resource.net.http.JexHttpClientManager;
import jex.resource.net.http.JexHttpParameter;
import jex.sys.JexTaskUtil;
import jex.sys.biz.BizData;
import jex.sys.biz.HELLOIn;
import jex.sys.biz.HELLOOut;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;

/**
 * The HTTP servlets in an embedded Jetty on 127.0.0.1:28918 (the port of http/netjex in
 * areas/net.xml), called through JexHttpClientAdapter: JSON services and tasks
 * (JexHttpServerAdapter, also as the other node of the task entry nethttp), the socket gateway over
 * HTTP (JexHttpServerStreamAdapter) and the upload sink (JexHttpFileServerAdapter).
 */
public class JexHttpAdaptersTest {

	/**
	 * Must stay equal to the port configured for netjex, because the netjex and nethttp tests
	 * reach this server through configuration, not through this constant.
	 */
	private static final String URL = "http://127.0.0.1:28918";

	private static Server _server;
	/**
	 * Created once per class and given to the upload servlet as its path init parameter; the
	 * upload test reads the saved files back from here.
	 */
	private static File _dirUpload;

	/**
	 * /moved answers a redirect to the relative /echo, which sets cookie S=1 and answers the request
	 * body, or the Cookie header when one was sent; /loop answers a redirect to itself. A GET is
	 * answered "GET " and its query.
	 */
	public static class RedirectServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			response.getOutputStream().write(("GET " + request.getQueryString()).getBytes());
		}

		@Override
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// Every URI other than /echo answers 302: /loop points at itself, so a client that
			// follows redirects never reaches a body, and /moved points at the relative /echo.
			if (!request.getRequestURI().endsWith("/echo")) {
				response.setStatus(302);
				response.setHeader("Location", request.getRequestURI().endsWith("/loop") ? "/loop" : "/echo");
			} else {
				response.addHeader("Set-Cookie", "S=1; Path=/echo; HttpOnly");
				String strCookie = request.getHeader("Cookie");
				// A Cookie header takes priority over the body, so in the cookie test the second
				// request gets S=1 back instead of its echoed input.
				response.getOutputStream().write(strCookie != null ? strCookie.getBytes() : JexUtil.loadStream(request.getInputStream(), request.getContentLength()));
			}
		}
	}

	@BeforeAll
	public static void startJetty() throws Exception {
		_dirUpload = Files.createTempDirectory("jexupload").toFile();
		_server = new Server();
		ServerConnector connector = new ServerConnector(_server);
		connector.setHost("127.0.0.1");
		connector.setPort(28918);
		_server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		context.addServlet(JexHttpServerAdapter.class, "/jex");
		ServletHolder stream = context.addServlet(JexHttpServerStreamAdapter.class, "/stream");
		// The stream servlet reads these init parameters when it starts, and the layout of the
		// gateway test's message depends on them.
		stream.setInitParameter("length_mask", "0000");
		stream.setInitParameter("length_position", "-1");
		stream.setInitParameter("id_start", "0");
		stream.setInitParameter("id_length", "8");
		context.addServlet(JexHttpFileServerAdapter.class, "/file").setInitParameter("path", _dirUpload.getPath());
		context.addServlet(RedirectServlet.class, "/moved");
		context.addServlet(RedirectServlet.class, "/echo");
		context.addServlet(RedirectServlet.class, "/loop");
		_server.setHandler(context);
		_server.start();
	}

	@AfterAll
	public static void stopJetty() throws Exception {
		_server.stop();
	}

	private static HELLOIn hello(String msg) {
		HELLOIn in = new HELLOIn();
		in.setMsg(msg);
		return in;
	}

	private static JexHttpClientAdapter adapter(String path) {
		// Builds a fresh adapter for a path on this server, posting in UTF-8; the remaining
		// arguments are the same for every test.
		return new JexHttpClientAdapter("test", URL + path, "POST", "UTF-8", null, 3000, 10000, true);
	}

	@SuppressWarnings("deprecation")
	@Test
	public void jsonServicesAndTasksRunOnTheOtherNode() {
		// Taken from configuration by the name netjex, so this test also proves that the
		// configured URL reaches this server.
		JexHttpClientAdapter client = JexHttpClientManager.getHttpClientAdapter("netjex");
		BizData out = (BizData) client.executeService(hello("a"));
		assertEquals(HELLOOut.class, out.getClass());
		// The pre and post steps wrap the service, while executeTask on the same adapter yields
		// b>hello without them.
		assertEquals("a>pre>hello>post", out.getMsg());
		assertEquals("b>hello", ((BizData) client.executeTask(hello("b"))).getMsg());
		// the task entry nethttp (type http, adapter netjex) performs there
		BizData remote = (BizData) JexTaskUtil.performService("nethttp", hello("c"));
		assertFalse(JexDomainUtil.isError(remote));
		assertEquals("c>pre>hello>post", remote.getMsg());
	}

	@Test
	public void gatewayOverHttpRunsTheNamedService() {
		// 0036 is the length of what follows it: 8 bytes of NETECHO, 8 of U0000003 and the
		// 20-character body padded by String.format, 8 + 8 + 20 = 36.
		String strReply = adapter("/stream").execute("0036NETECHO U0000003" + String.format("%-20s", "http"));
		// The reply keeps the header and pads echo http to the same 20 characters, so its declared
		// length is still 0036.
		assertEquals("0036NETECHO U0000003" + String.format("%-20s", "echo http"), strReply);
	}

	@Test
	public void uploadsLandInThePathWithoutOverwritingOrLeaving() throws Exception {
		// The same name is uploaded twice: the first upload is stored as a.txt, and the second
		// must not overwrite it, so it lands as 0_a.txt, the name the reply carries.
		for (String strExpected : new String[] { "a.txt", "0_a.txt" }) {
			JexHttpParameter param = new JexHttpParameter();
			param.setHeader("FName", "a.txt");
			param.setStringInput("content");
			assertEquals(strExpected, adapter("/file").execute(param).getResultString());
			assertArrayEquals("content".getBytes(), Files.readAllBytes(new File(_dirUpload, strExpected).toPath()));
		}
		JexHttpParameter param = new JexHttpParameter();
		param.setHeader("FName", "../out.txt");
		param.setStringInput("content");
		// a refused name gets an error status
		JexRuntimeException e = assertThrows(JexRuntimeException.class, () -> adapter("/file").execute(param));
		assertEquals("JEXN3000001", e.getCode());
		// The parent of the upload folder is checked to show that nothing was written outside the
		// folder.
		assertFalse(new File(_dirUpload.getParentFile(), "out.txt").exists());
	}

	@Test
	public void relativeRedirectKeepsThePortAndErrorStatusThrows() {
		// body comes back only if the client resolved the relative Location against the same host
		// and port and sent the POST body again to /echo.
		assertEquals("body", adapter("/moved").execute("body"));
		// no servlet there: the container's error status
		JexRuntimeException e = assertThrows(JexRuntimeException.class, () -> adapter("/nothere").execute("body"));
		assertEquals("JEXN3000001", e.getCode());
		// a redirect loop ends in the error status too
		e = assertThrows(JexRuntimeException.class, () -> adapter("/loop").execute("body"));
		assertEquals("JEXN3000001", e.getCode());
	}

	@Test
	public void multipartWithoutPartsSendsTheClosingBoundary() throws Exception {
		JexHttpParameter param = new JexHttpParameter();
		param.setMultipart(true);
		// no parameters and no files: the body is the closing boundary line alone
		assertTrue(adapter("/echo").execute(param).getResultString().matches("\r\n-{29}\\d{12}--\r\n"));
	}

	@Test
	public void getSendsItsParametersInTheQuery() throws Exception {
		JexHttpParameter param = new JexHttpParameter();
		param.setPOST(false);
		param.setParameterMap(Collections.singletonMap("q", Arrays.asList("a b", null, "c")));
		// The null value is dropped and the space is encoded as +, giving q=a+b&q=c.
		assertEquals("GET q=a+b&q=c", adapter("/echo").execute(param).getResultString());
		param.setStringInput("x=1");
		// With a string input set, that string becomes the GET query on its own, even though the
		// parameter map is still present.
		assertEquals("GET x=1", adapter("/echo").execute(param).getResultString());
	}

	@Test
	public void cookiesOfAReplyGoBackWithTheNextRequest() throws Exception {
		JexHttpParameter param = new JexHttpParameter();
		param.setCookieManager(HttpCookieManager.createCookieManager());
		param.setStringInput("first");
		// The first reply sets S=1 for /echo; the cookie manager kept on the same parameter sends
		// it with the second request, and the servlet then answers the Cookie header instead of
		// the body.
		assertEquals("first", adapter("/echo").execute(param).getResultString());
		assertEquals("S=1", adapter("/echo").execute(param).getResultString());
	}
}
