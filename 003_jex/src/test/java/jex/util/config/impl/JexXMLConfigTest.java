package jex.util.config.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class JexXMLConfigTest {
	private static final String XML = "<jex delyn='N'>"
			+ "<pt><execute><item key='.json' mode='json'>x.JsonExecute</item><default>x.WebExecute</default></execute></pt>"
			+ "<codes path='/codes'><path>child</path><type> M </type></codes>"
			+ "<license><bt/><bt>2</bt></license>"
			+ "</jex>";

	@Test
	public void addressing() {
		JexXMLConfig config = new JexXMLConfig(XML.getBytes(StandardCharsets.UTF_8));

		// An attribute comes before a child of the same name; child text is trimmed.
		assertEquals("/codes", config.get("jex/codes", "path"));
		assertEquals("M", config.get("jex/codes", "type"));
		Map<String, String> children = new LinkedHashMap<String, String>();
		children.put("path", "child");
		children.put("type", "M");
		assertEquals(children, config.get("jex/codes"));

		// A last step @attr is read with a null key; empty steps are skipped.
		assertEquals("/codes", config.get("/jex//codes/@path", null));

		// A key that is no XML name, written as <item key="...">.
		assertEquals(Arrays.asList(".json", "default"), config.keys("jex/pt/execute"));
		assertEquals("x.JsonExecute", config.get("jex/pt/execute", ".json"));
		Map<String, String> attributes = config.getAttributes("jex/pt/execute/.json");
		assertEquals(Collections.singletonMap("mode", "json"), attributes);
		// a copy: changing it leaves the config's own attributes
		attributes.put("port", "1");
		assertEquals(Collections.singletonMap("mode", "json"), config.getAttributes("jex/pt/execute/.json"));

		// Missing paths.
		assertNull(config.keys("jex/nothing"));
		assertNull(config.get("other/codes", "path"));
		assertEquals("def", config.get("jex/codes", "nothing", "def"));

		// Lists keep empty elements.
		assertEquals(Arrays.asList("", "2"), config.getList("jex/license", "bt"));
	}

	@Test
	public void nullStreamIsEmptyAndBadXmlFails() {
		JexXMLConfig config = new JexXMLConfig((InputStream) null, true);
		assertNull(config.keys("jex"));
		assertEquals("N", config.get("jex", "delyn", "N"));

		assertThrows(IllegalArgumentException.class, () -> new JexXMLConfig("<jex>".getBytes(StandardCharsets.UTF_8)));
	}
}
