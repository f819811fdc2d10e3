package jex.web.sys.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletContextEvent;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.junit.jupiter.api.Test;

import jex.JexWASContextListener;
import jex.json.JSONObject;
import jex.web.JexPTSystem;
import jex.web.JexTestWebServer;

/**
 * JexSystemFilter in the test webapp (jex.web.JexTestWebServer): services through the web executor
 * (.jex, and .act, which has no executor and takes the default) and the JSON executor (.json),
 * filter chains with uploads, web plugins.
 */
public class JexSystemFilterTest {

	private static String[] get(String path, String... params) throws Exception {
		return JexTestWebServer.request(path, "GET", params);
	}

	private static JSONObject head(JSONObject json) {
		return (JSONObject) json.get("COMMON_HEAD");
	}

	@Test
	public void webExecutorIncludesActionAndForwardsToUI() throws Exception {
		// plain parameters and rec__field lists; the result type "default" picks ui/echo.jsp
		String[] res = JexTestWebServer.request("/web/WECHO.jex", "POST", "NAME", "Kim", "RECS__CODE", "r1", "RECS__CODE", "r2");
		assertEquals("200", res[0]);
		assertEquals("echo:Hello Kim|r1,r2", res[1]);

		// the result type set by the action picks the UI, in the configured default language EN
		// (other_EN.jsp); .act has no executor and falls back to default (web)
		assertEquals("other_EN:Hello Lee", get("/web/WECHO.act", "NAME", "Lee", "PIN", "other")[1]);

		// output the action keeps with startBuffer/endBuffer
		assertEquals("echo:Hello Kim|kept", get("/web/WECHO.jex", "NAME", "Kim", "PIN", "buffer")[1]);

		// a failing action forwards to the error page of pt/errorpage
		assertEquals("error:JEXS0000000:echo failed", get("/web/WECHO.jex", "PIN", "fail")[1]);
	}

	@Test
	public void jsonExecutorAnswersResultWithCommonHead() throws Exception {
		String[] res = get("/web/WECHO.json", "_JSON_", "{\"NAME\":\"Park\",\"RECS\":[{\"CODE\":\"a\"}]}");
		assertTrue(res[2].startsWith("text/json"), res[2]);
		JSONObject json = JSONObject.fromObject(res[1]);
		assertEquals("Hello Park", json.get("NAME"));
		assertEquals("a", json.get("MEMO"));
		assertEquals(Boolean.FALSE, head(json).get("ERROR"));

		json = JSONObject.fromObject(get("/web/WECHO.json", "PIN", "fail")[1]);
		assertEquals(Boolean.TRUE, head(json).get("ERROR"));
		assertEquals("JEXS0000000", head(json).get("CODE"));
		assertEquals("echo failed", head(json).get("MESSAGE"));
	}

	@Test
	public void unknownAndDisabledServices() throws Exception {
		// no SVC.NOSUCH.xml: JEXS3000001, reported by its root cause (the missing file)
		JSONObject json = JSONObject.fromObject(get("/web/NOSUCH.json")[1]);
		assertEquals(Boolean.TRUE, head(json).get("ERROR"));
		assertTrue(((String) head(json).get("MESSAGE")).contains("SVC.NOSUCH.xml"), (String) head(json).get("MESSAGE"));
		assertTrue(get("/web/NOSUCH.jex")[1].startsWith("error:JEXS0000000:"));

		// svc_use_yn N: JEXS3000006, which has its own error page
		assertEquals("JEXS3000006", head(JSONObject.fromObject(get("/web/WOFF.json")[1])).get("CODE"));
		assertEquals("closed:JEXS3000006", get("/web/WOFF.jex")[1]);

		// the scan of the service path lists every service
		assertTrue(JexPTSystem.getJexServiceInfoKeys().containsAll(java.util.Arrays.asList("WECHO", "WOFF", "WUP")));
	}

	@Test
	public void uploadThroughExtendedFilterChain() throws Exception {
		// chain upload extends base (first, second) and adds upload, multipart
		String[] res = JexTestWebServer.upload("/upload/files/WUP.json", "NAME", "Kim", "MEMO", "a.txt", "file body".getBytes(StandardCharsets.UTF_8));
		JSONObject json = JSONObject.fromObject(res[1]);
		assertEquals("a.txt:file body:Kim", json.get("NAME"));
		assertEquals("first,second,upload", json.get("PIN"));
		// the saved file is deleted when the request's context closes, which may be just after the
		// reply (its Content-Length) reached the client
		File saved = new File((String) json.get("MEMO"));
		assertTrue(saved.getName().startsWith("File_"), saved.getName());
		for (int i = 0; i < 50 && saved.exists(); i++) {
			Thread.sleep(20);
		}
		assertFalse(saved.exists());

		// chain plain extends common, which only extends base: common adds no filter of its own
		json = JSONObject.fromObject(JexTestWebServer.upload("/plain/WPLAIN.json", "NAME", "Lee", "MEMO", "c.txt", "c".getBytes(StandardCharsets.UTF_8))[1]);
		assertEquals("first,second,upload", json.get("PIN"));

		// over maxsize (4096): the multipart filter fails the request
		json = JSONObject.fromObject(JexTestWebServer.upload("/upload/files/WUP.json", "NAME", "Kim", "MEMO", "b.txt", new byte[8192])[1]);
		assertEquals(Boolean.TRUE, head(json).get("ERROR"));
		assertTrue(((String) head(json).get("MESSAGE")).contains("exceeds limit"), (String) head(json).get("MESSAGE"));
	}

	@Test
	public void pluginServesItsId() throws Exception {
		// the zip's class is loaded by the plugin's own loader
		String[] res = get("/any/where/WPLUG.jex");
		assertEquals("hi /app/any/where/WPLUG.jex JexWebPluginLoader", res[1]);

		// stopped and started again in the same JVM: the cached service is dropped and the plugin
		// is loaded anew
		JexWASContextListener listener = new JexWASContextListener();
		ServletContextEvent event = new ServletContextEvent(new ContextHandler().getServletContext());
		listener.contextDestroyed(event);
		listener.contextInitialized(event);
		assertEquals(res[1], get("/any/where/WPLUG.jex")[1]);
	}
}
