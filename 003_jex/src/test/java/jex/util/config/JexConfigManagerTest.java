package jex.util.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import jex.util.config.impl.JexConfig;

public class JexConfigManagerTest {
	@Test
	public void layersFilesAndDirectories() throws Exception {
		String strDir = new File(getClass().getResource("layer").toURI()).getPath();
		JexConfig config = JexConfigManager.getConfig(strDir, false, "base.xml", "site");

		// The file named first wins for single values; lists merge every file.
		assertEquals("jdbc:base", config.get("jex/db", "url"));
		assertEquals(Arrays.asList("a.Base", "a.Site"), config.getList("jex/context", "listener"));
		// Every file of the directory counts, not only the last one.
		assertEquals("/batch", config.get("jex/batch", "path"));
	}
}
