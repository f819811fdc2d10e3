/*
 * Checks that getProperty replaces every ${name} placeholder with its system property and leaves
 * an unknown one as written.
 */
package jex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class JexConstTest {

	@Test
	public void resolvesEveryPlaceholderOfAValue() {
		System.setProperty("jex.test.const.host", "db1");
		System.setProperty("jex.test.const.port", "1521");
		System.setProperty("jex.test.const.url", "jdbc://${jex.test.const.host}:${jex.test.const.port}/${jex.test.const.none}");
		assertEquals("jdbc://db1:1521/${jex.test.const.none}", JexConst.getProperty("jex.test.const.url"));
	}
}
