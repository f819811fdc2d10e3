/*
 * Tests of the command line and of JSCompiler: each case compiles small sources and compares the
 * exact output text, including which spaces and semicolons survive, with translation and token
 * counts checked through their printed form.
 */
package com.garsarel.jsmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JSMinTest {
	@TempDir
	Path dir;

	/**
	 * Writes the text as UTF-8 into the test's temporary folder and returns the path, as the
	 * command line takes it.
	 */
	private String write(String name, String text) throws Exception {
		File f = dir.resolve(name).toFile();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	@Test
	public void commandLineCombinesFilesWithTranslationAndCounts() throws Exception {
		String a = write("a.js", "// note\nvar count = 1\ncount = count / 2\n");
		String b = write("b.js", "var r = /ab+c/g.test(\"s\");\ncount = count + +r\n");
		String t = write("t.properties", "count=c\n");
		String out = dir.resolve("out.js").toString();
		String counts = dir.resolve("counts.txt").toString();

		// The counts file gets five for count: one in the declaration and two in the next line of
		// a.js, then two in b.js; the properties map renames it to c in the output.
		JSMin.main(new String[] { a, b, "-o", out, "-translate", t, "-tokenCounting=" + counts });

		assertEquals("var c=1; c=c/2;var r=/ab+c/g.test(\"s\");c=c+ +r;",
				new String(Files.readAllBytes(new File(out).toPath()), "UTF-8"));
		String countText = new String(Files.readAllBytes(new File(counts).toPath()), "UTF-8");
		assertTrue(countText.startsWith("               count 5"), countText);
	}

	@Test
	public void compressionKeepsSpacesBetweenIdentifierCharacters() throws Exception {
		JSCompiler jsc = new JSCompiler();
		jsc.setCompression(true);
		// 1 .toString() keeps its space, since 1.toString would be read as a number; 4/ /ab/ keeps
		// one, since // would start a comment.
		assertTrue(jsc.compile("function f(a1, b) { var _s = a1 in b; _s = 1 .toString() + 4 / /ab/.source; return 0 }", "f.js"));
		assertEquals("function f(a1,b){var _s=a1 in b;_s=1 .toString()+4/ /ab/.source;return 0;}", jsc.toString());
	}

	@Test
	public void withoutCompressionOnlySemicolonsAreInserted() throws Exception {
		JSCompiler jsc = new JSCompiler();
		String src = "var a = 1\nif (a) {\n  a++\n}\nthrow a\n";
		assertTrue(jsc.compile(src, "n.js"));
		// Line breaks and indentation stay as written; a semicolon is added after each statement
		// that ended without one.
		assertEquals("var a = 1;\nif (a) {\n  a++;\n}\nthrow a;\n", jsc.toString());
	}

	@Test
	public void withoutCompressionTokensAfterCommentsAreTranslatedAndFilesStayApart() throws Exception {
		JSCompiler jsc = new JSCompiler();
		jsc.setCompression(false);
		jsc.setTranslation(Collections.singletonMap("sumInc", "s"));
		jsc.setTokenCounting(true);
		assertTrue(jsc.compile("function sumInc(a) { return a + 1 } // last", "a.js"));
		// Each compile call adds one source; a newline follows the line comment of a.js, so b.js
		// is not swallowed by it.
		assertTrue(jsc.compile("/* add */ sumInc(2)\n", "b.js"));
		assertEquals("function s(a) { return a + 1; } // last\n/* add */ s(2);\n", jsc.toString());
		ByteArrayOutputStream counts = new ByteArrayOutputStream();
		jsc.printTokenCounts(new PrintStream(counts, true));
		// Counts are keyed by the source name, with sumInc seen once in each file, not by the
		// translated s.
		assertTrue(counts.toString().contains(" sumInc 2"), counts.toString());
	}

	@Test
	public void syntaxErrorIsReportedWithItsLine() throws Exception {
		JSCompiler jsc = new JSCompiler();
		assertFalse(jsc.compile("var a = 1;\nvar b = (;\n", "bad.js"));
		assertEquals("error (bad.js:2): syntax error", jsc.getMessages().iterator().next().format());
	}
}
