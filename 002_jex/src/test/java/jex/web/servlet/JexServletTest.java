package jex.web.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import jex.json.JSONObject;
import jex.sys.impl.RunTreeLogHandler;
import jex.web.JexTestWebServer;

/**
 * An application servlet on JexServlet (JexTestServlet, /servlet/*) running WECHO.
 */
public class JexServletTest {

	@Test
	public void runsServicesThroughPerformActionAndPerformJsonAction() throws Exception {
		assertEquals("echo:Hello Kim|", JexTestWebServer.request("/servlet/web", "GET", "id", "WECHO", "NAME", "Kim")[1]);
		// the UI page is of initContext's language: other_EN.jsp for EN; for KR (not the default EN)
		// there is no other_KR.jsp
		assertEquals("other_EN:Hello Kim", JexTestWebServer.request("/servlet/web", "GET", "id", "WECHO", "NAME", "Kim", "PIN", "other", "lang", "EN")[1]);
		assertEquals("other:Hello Kim", JexTestWebServer.request("/servlet/web", "GET", "id", "WECHO", "NAME", "Kim", "PIN", "other", "lang", "KR")[1]);

		JSONObject json = JSONObject.fromObject(JexTestWebServer.request("/servlet/json", "GET", "id", "WECHO", "NAME", "Lee")[1]);
		assertEquals("Hello Lee", json.get("NAME"));
	}

	@Test
	public void endsTheServiceRunWhenTheRequestEnds() throws Exception {
		RunTreeLogHandler.MESSAGES.clear();
		JexTestWebServer.request("/servlet/web", "GET", "id", "WECHO", "NAME", "Kim");
		// the debug run interceptor logs the call tree when the run ends, which may be just after the reply
		for (int i = 0; i < 50 && RunTreeLogHandler.MESSAGES.isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertEquals("[SERVICE][WECHO]()", RunTreeLogHandler.MESSAGES.get(0).replaceAll("\\(\\d+\\)", "()"));
	}
}
