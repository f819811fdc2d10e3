package com.garsarel.jsmin;

import java.io.File;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class JSMin {
	List<String> inputFiles  = new LinkedList<String>();
	String outputFile;
	/**
	 * Compression is on unless turned off.
	 */
	boolean compression = true;
	String translateFile;
	boolean tokenCounting;              // set to true to keep track of token use counts
	String tokenCountingFile;

	/**
	 * Constructor. Every argument is taken as an input file.
	 *
	 * @param args the list of input files.
	 */
	public JSMin( String... args ) {
		// Files are compiled in the order given here.
		for (int i = 0; i < args.length; i ++) {
			inputFiles.add(args[i]);
		}
	}

	/**
	 * Compile the input files and write the result to a file.
	 *
	 * @param outputFile file name of file to create.
	 */
	public void makeFile(String outputFile) throws Exception {
		JSCompiler jsc = run();
		FileUtils.writeStringToFile(new File(outputFile), jsc.toString());
	}

	/**
	 * Compile the input files and return the result as a string.
	 */
	public String makeString() throws Exception {
		JSCompiler jsc = run();
		return jsc.toString();
	}

	/**
	 * Command line: see usage().
	 */
	public static void main(String[] args) throws Exception {
		JSMin min = new JSMin();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-o") && i + 1 < args.length) {
				min.outputFile = args[++i];
			} else if (args[i].equals("-translate") && i + 1 < args.length) {
				min.translateFile = args[++i];
			} else if (args[i].equals("-tokenCounting")) {
				min.tokenCounting = true;
			} else if (args[i].startsWith("-tokenCounting=")) {
				min.tokenCounting = true;
				min.tokenCountingFile = args[i].substring("-tokenCounting=".length());
			} else if (args[i].equals("-noCompress")) {
				min.compression = false;
			} else if (args[i].startsWith("-")) {
				min.usage();
			} else {
				min.inputFiles.add(args[i]);
			}
		}
		if (min.inputFiles.isEmpty() || min.outputFile == null) {
			min.usage();
		}
		JSCompiler jsc = min.run();
		FileUtils.writeStringToFile(new File(min.outputFile), jsc.toString());
		if (min.tokenCounting) {
			PrintStream ps = min.tokenCountingFile == null ? System.out : new PrintStream(new File(min.tokenCountingFile));
			jsc.printTokenCounts(ps);
			ps.flush();
			if (ps != System.out) {
				ps.close();
			}
		}
	}

	private JSCompiler run() throws Exception {
		try {
			boolean failure = false;
			String filename;
			// One compiler is shared by all files, so the translation and token counts carry
			// across them.
			JSCompiler jsc = new JSCompiler();
			jsc.setCompression(compression);
			jsc.setTokenCounting(tokenCounting);
			if (translateFile != null) {
				jsc.loadTranslation(translateFile);
			}
			for (Iterator<String> i = inputFiles.iterator(); i.hasNext(); ) {
				filename = i.next();
				if (!jsc.compile(FileUtils.readFileToString(new File(filename)), filename)) {
					failure = true;
				}
				// Printed after each file, because the next compile() clears the message list.
				for (JSCompiler.Message msg : jsc.getMessages()) { // give the user the warnings even when successful
					System.out.println(msg.format());
				}
			}
			// Failure is raised only after every file has been tried, so messages for all files
			// are printed first.
			if (failure) {
				throw new Exception("Javascript Min File Make Failure");
			}
			return jsc;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("");
		}
	}

	private void usage() {
		System.out.println("JSMin <input1.js> [<input2.js> ...] -o <output.js>");
		System.out.println("    [-translate <translate.properties>]");
		System.out.println("    [-tokenCounting[=filename]]");
		System.out.println("    [-noCompress]");
		// Exits the JVM with status 1 and does not return.
		System.exit(1);
	}
}
