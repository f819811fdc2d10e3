/*
 * Ant task that compiles JavaScript files with a single JSCompiler and writes the combined result
 * to outFile. Files come first from each nested sources fileset, then from dir filtered by the
 * task's own include and exclude patterns. Compression, token counting and the optional
 * translation file are applied to the compiler before any file is compiled. Output is written only
 * when no file failed, and token counts follow it when enabled.
 */
package com.garsarel.jsmin.ant;

import com.garsarel.jsmin.FileUtils;
import com.garsarel.jsmin.JSCompiler;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.tools.ant.types.FileSet;

/**
 * Ant Task for JSCompiler.
 */
public class JSMin extends MatchingTask {
	private File dir;
	private String outFile;
	private boolean compression = true;
	private List<FileSet> sources = new LinkedList<FileSet>();
	private boolean tokenCounting;
	private String tokenCountingFile;
	private String translateFile;

	public void addSources(FileSet f) {
		sources.add(f);
	}

	/**
	 * Returns true if any file failed. A failing file does not stop the loop, so every included
	 * file is compiled and its messages printed.
	 */
	private boolean compile(JSCompiler jsc, DirectoryScanner ds) throws BuildException, IOException {
		File dir = ds.getBasedir();
		boolean failure = false;
		for (String filename : ds.getIncludedFiles()) {
			File f = new File(dir, filename);
			// The canonical path is passed as the file's name, so each file is named by its
			// absolute path whatever the scanner's base directory.
			if (!jsc.compile(FileUtils.readFileToString(f), f.getCanonicalPath()))
				failure = true;
			for (JSCompiler.Message msg : jsc.getMessages()) {
				System.out.println(msg.format());
			}
		}
		return failure;
	}

	public void execute() throws BuildException {
		try {
			boolean failure = false;

			if (this.dir == null) {
				throw new BuildException("dir must be set");
			}
			if (this.outFile == null) {
				throw new BuildException("outFile must be set");
			}

			// One compiler instance collects every file, so jsc.toString() later yields all
			// compiled sources together.
			JSCompiler jsc = new JSCompiler();
			jsc.setCompression(compression);
			jsc.setTokenCounting(tokenCounting);
			// Loaded before the loops below so that the translation applies to every compiled
			// file.
			if (translateFile != null)
				jsc.loadTranslation(getProject().resolveFile(translateFile).getPath());
			for (FileSet fs : sources) {
				failure |= compile(jsc, fs.getDirectoryScanner());
			}

			// Uses MatchingTask's scanner, so the task's include and exclude attributes filter
			// dir.
			failure |= compile(jsc, getDirectoryScanner(dir));

			// Any failure skips writing outFile and the token counts.
			if (failure) {
				throw new BuildException("Compilation failed", getLocation());
			}
			// outFile, like translateFile and tokenCountingFile, resolves against the project base
			// dir unless it is absolute.
			FileUtils.writeStringToFile(getProject().resolveFile(outFile), jsc.toString());
			if (tokenCounting) {
				if (tokenCountingFile != null) {
					PrintStream ps = new PrintStream(getProject().resolveFile(tokenCountingFile));
					try {
						jsc.printTokenCounts(ps);
					} finally {
						ps.close();
					}
				} else
					jsc.printTokenCounts(System.out);
			}
		} catch (BuildException e) {
			// Rethrown as is to keep its message and location; other exceptions are wrapped with
			// this task's location.
			throw e;
		} catch (Exception e) {
			throw new BuildException(e, getLocation());
		}
	}

	/**
	 * @param compression
	 *            the compression to set
	 */
	public void setCompression(boolean compression) {
		this.compression = compression;
	}

	public void setDir(File dir) {
		this.dir = dir;
	}

	public void setOutFile(String outFile) {
		this.outFile = outFile;
	}

	/**
	 * @param tokenCounting
	 *            the tokenCounting to set
	 */
	public void setTokenCounting(boolean tokenCounting) {
		this.tokenCounting = tokenCounting;
	}

	/**
	 * @param tokenCountingFile
	 *            the tokenCountingFile to set
	 */
	public void setTokenCountingFile(String tokenCountingFile) {
		this.tokenCountingFile = tokenCountingFile;
	}

	/**
	 * @param translateFile
	 *            the translateFile to set
	 */
	public void setTranslateFile(String translateFile) {
		this.translateFile = translateFile;
	}
}
