package jex.studio.plugin.script.inc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jex.web.JexTestWebServer;

/**
 * JexScriptServlet (*.js of the web tests' webapp): /js/all.js is a.js and b.js combined
 * (init-param), any other script is served minified on its own.
 */
public class JexScriptServletTest {

	@Test
	public void servesMinifiedAndCombinedScripts() throws Exception {
		String[] res = JexTestWebServer.request("/js/b.js", "GET");
		assertTrue(res[2].startsWith("application/javascript"), res[2]);
		assertEquals("var total=add( 1, 2 );", res[1]);

		// comments and line breaks go; a.js then b.js
		assertEquals("function add(first, second) { return first + second;} var total=add( 1, 2 );",
				JexTestWebServer.request("/js/all.js", "GET")[1]);

		// "//" inside a string stays, and so does the space between return and an identifier
		// starting with var
		assertEquals("var home=\"http://example.com/a\";function get(varName) { return varName;}",
				JexTestWebServer.request("/js/c.js", "GET")[1]);

		// a script that cannot be read is an error, not an empty script
		assertEquals("500", JexTestWebServer.request("/js/nosuch.js", "GET")[0]);
	}
}
