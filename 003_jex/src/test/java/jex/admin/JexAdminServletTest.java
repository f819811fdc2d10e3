package jex.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import jex.web.JexTestWebServer;

/**
 * JexAdminServlet (/admin of the web tests' webapp) with the test command jex.admin.cmd.AdminCmd_ECHO.
 */
public class JexAdminServletTest {

	@Test
	public void runsCommandByIdAndAnswers501ForBadJsonAnd502ForUnknown() throws Exception {
		String[] res = JexTestWebServer.request("/admin", "POST", "q", "{\"id\":\"ECHO\",\"msg\":\"hi\"}");
		assertEquals("200", res[3]);
		assertEquals("echo hi", res[1]);

		assertEquals("502", JexTestWebServer.request("/admin", "POST", "q", "{\"id\":\"NOSUCH\"}")[3]);
		// q that is not a JSON object
		assertEquals("501", JexTestWebServer.request("/admin", "POST", "q", "{\"id\":")[3]);
		// only POST
		assertEquals("403", JexTestWebServer.request("/admin", "GET", "q", "{\"id\":\"ECHO\"}")[0]);
	}
}
