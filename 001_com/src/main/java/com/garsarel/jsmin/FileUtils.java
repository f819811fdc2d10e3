package com.garsarel.jsmin;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Small helpers for reading a text file into a string and writing a string to a text file.
 */
public class FileUtils {

	/**
	 * Read a text file into a string buffer.
	 */
	public static String readFileToString(File file) throws IOException {
		StringBuilder data = new StringBuilder();
		char[] buf = new char[4096];
		int len;
		FileReader r = new FileReader(file);

		try {
			// read returns -1 only at end of stream, so the loop stops there. FileReader decodes
			// with the default charset, not one chosen here.
			while ((len = r.read(buf)) >= 0) {
				data.append(buf, 0, len);
			}
		} finally {
			r.close();
		}
		return data.toString();
	}

	/**
	 * Write a text file from a string buffer.
	 */
	public static void writeStringToFile(File file, String data) throws IOException {
		// FileWriter truncates an existing file before writing.
		FileWriter w = new FileWriter(file);
		try {
			w.write(data);
		} finally {
			w.close();
		}
	}

}
