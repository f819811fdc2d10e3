/*
 * Runs the Ant task in a fresh Project whose base folder is the test's temporary folder, checking
 * source order, path resolution and failure handling through the files written.
 */
package com.garsarel.jsmin.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JSMinTest {
	@TempDir
	Path base;

	/**
	 * Relative paths given to the task, such as all.js, land in the project base folder, which is
	 * where the assertions read them.
	 */
	private JSMin task(File src) {
		Project project = new Project();
		project.init();
		project.setBaseDir(base.toFile());
		JSMin task = new JSMin();
		task.setProject(project);
		task.setDir(src);
		task.setOutFile("all.js");
		return task;
	}

	@Test
	public void taskWritesNestedSourcesThenDir() throws Exception {
		File lib = base.resolve("lib").toFile();
		File app = base.resolve("app").toFile();
		lib.mkdirs();
		app.mkdirs();
		Files.write(new File(lib, "lib.js").toPath(), "var lib = 1\n".getBytes());
		Files.write(new File(app, "app.js").toPath(), "var app = lib + 1;\n".getBytes());
		JSMin task = task(app);
		FileSet fs = new FileSet();
		fs.setProject(task.getProject());
		fs.setDir(lib);
		task.addSources(fs);

		task.execute();

		// The nested fileset's lib.js comes before app.js of the task's own dir, so lib is
		// declared before its use.
		assertEquals("var lib=1;var app=lib+1;", new String(Files.readAllBytes(base.resolve("all.js"))));
	}

	@Test
	public void filesResolveAgainstTheProject() throws Exception {
		File app = base.resolve("app").toFile();
		app.mkdirs();
		Files.write(new File(app, "app.js").toPath(), "var app = 1;\n".getBytes());
		Files.write(base.resolve("t.properties"), "app=a\n".getBytes());
		JSMin task = task(app);
		task.setOutFile(base.resolve("out.js").toString());
		// The translate and counting files are relative and resolve under the base folder, while
		// the output file is given as an absolute path.
		task.setTranslateFile("t.properties");
		task.setTokenCounting(true);
		task.setTokenCountingFile("counts.txt");

		task.execute();

		assertEquals("var a=1;", new String(Files.readAllBytes(base.resolve("out.js"))));
		assertEquals("app 1", new String(Files.readAllBytes(base.resolve("counts.txt"))).trim());
	}

	@Test
	public void syntaxErrorFailsTheBuildAndWritesNothing() throws Exception {
		File app = base.resolve("app").toFile();
		app.mkdirs();
		Files.write(new File(app, "bad.js").toPath(), "var = ;\n".getBytes());

		BuildException e = assertThrows(BuildException.class, () -> task(app).execute());
		assertEquals("Compilation failed", e.getMessage());
		// A failed compilation leaves no partial all.js behind.
		assertFalse(base.resolve("all.js").toFile().exists());
	}
}
