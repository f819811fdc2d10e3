/*
 * Checks that configuration lookups by path return a node's attribute, its child keys and its
 * attribute map, with or without a leading slash.
 */
package jex.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Reads $JEX_HOME/config/jex.xml; surefire sets JEX_HOME to the test-classes folder.
 */
public class JexSystemConfigTest {
	@Test
	public void readsJexXmlWithOrWithoutLeadingSlash() {
		assertEquals("127.0.0.1", JexSystemConfig.get("/sample/net/socket/client1", "host"));
		assertEquals(Arrays.asList("client1"), JexSystemConfig.keys("/sample/net/socket"));
		assertEquals("9001", JexSystemConfig.getAttributes("/sample/net/socket/client1").get("port"));
		// The same node as the line above, given without the leading slash.
		assertEquals("9001", JexSystemConfig.getAttributes("sample/net/socket/client1").get("port"));
	}
}
