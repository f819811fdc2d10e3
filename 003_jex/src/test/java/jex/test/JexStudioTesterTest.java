package jex.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jex.json.JSONObject;
import jex.web.JexTestWebServer;

/**
 * JexStudioTester (/tester of the web tests' webapp) with the core tests' business (jex.sys.biz).
 */
public class JexStudioTesterTest {

	private static JSONObject test(String type, String cls, String json) throws Exception {
		return JSONObject.fromObject(JexTestWebServer.request("/tester", "POST", "TYPE", type, "CLASS", cls, "JSON", json)[1]);
	}

	@Test
	public void answersServiceTaskBcsAndCcsResultsAsJson() throws Exception {
		// service HELLO with its before service PRE and after service POST
		JSONObject json = test("service", "jex.sys.biz.HELLOIn", "{\"HELLO\":{\"MSG\":\"hi\"}}");
		assertEquals(Boolean.FALSE, json.get("ERROR"));
		assertTrue(((String) json.get("JSON")).contains("\"MSG\":\"hi>pre>hello>post\""), (String) json.get("JSON"));

		// BCS BOK in the tester's own context: calls CCS COK and the failing CERR
		json = test("bcs", "jex.sys.biz.BOKIn", "{\"BOK\":{}}");
		assertEquals(Boolean.FALSE, json.get("ERROR"));
		assertTrue(((String) json.get("JSON")).contains("bcs("), (String) json.get("JSON"));

		// task HELLO alone (no before/after service) and CCS COK, each in the tester's context
		json = test("task", "jex.sys.biz.HELLOIn", "{\"HELLO\":{\"MSG\":\"t\"}}");
		assertTrue(((String) json.get("JSON")).contains("\"MSG\":\"t>hello\""), (String) json.get("JSON"));
		json = test("ccs", "jex.sys.biz.COKIn", "{\"COK\":{}}");
		assertTrue(((String) json.get("JSON")).contains("\"MSG\":\"ccs\""), (String) json.get("JSON"));

		// a business error comes back as the error result
		json = test("bcs", "jex.sys.biz.BERRIn", "{\"BERR\":{}}");
		assertEquals(Boolean.TRUE, json.get("ERROR"));
		assertEquals("JEXU5000001", json.get("CODE"));
	}
}
