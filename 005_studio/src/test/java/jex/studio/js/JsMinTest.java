package jex.studio.js;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JsMinTest {
	@Test
	public void minifiesAndJoinsFiles(@TempDir Path dir) throws Exception {
		File a = dir.resolve("a.js").toFile();
		File b = dir.resolve("b.js").toFile();
		Files.write(a.toPath(), "/* head */\nvar a = 1;\n// line\n".getBytes("UTF-8"));
		Files.write(b.toPath(), "var b = 2;".getBytes("UTF-8"));

		assertEquals("var a=1;var b=2;", new JsMin(a.getPath(), b.getPath()).makeString());
	}
}
