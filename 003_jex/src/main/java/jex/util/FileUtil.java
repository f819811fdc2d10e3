package jex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File helpers. All methods are static.
 */
public class FileUtil
{
	/**
	 * @see #getFiles(String, boolean, String[])
	 */
	public static File[] getFiles(String path, boolean recursive, String ext) {
		return getFiles(path, recursive, new String[] { ext });
	}

	/**
	 * Files under path whose names end with one of exts (case ignored), sorted by path; with
	 * recursive also those of the sub-directories.
	 *
	 * @return the files, or null when path is not a directory
	 */
	public static File[] getFiles(String path, boolean recursive, String[] exts) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			return null;
		}
		List<File> list = new ArrayList<File>();
		collectFiles(dir, recursive, exts, list);
		File[] files = list.toArray(new File[list.size()]);
		Arrays.sort(files);
		return files;
	}

	private static void collectFiles(File dir, boolean recursive, String[] exts, List<File> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (recursive) {
					collectFiles(file, true, exts, list);
				}
				continue;
			}
			String strName = file.getName().toLowerCase();
			for (String ext : exts) {
				if (strName.endsWith(ext.toLowerCase())) {
					list.add(file);
					break;
				}
			}
		}
	}

	/**
	 * Makes a new empty directory, named like {@link File#createTempFile(String, String, File)}
	 * names its files (a null suffix adds nothing).
	 *
	 * @param dir the parent, or null for java.io.tmpdir
	 */
	public static File createTempDirectory(String prefix, String suffix, File dir) throws IOException {
		File file = File.createTempFile(prefix, suffix == null ? "" : suffix, dir);
		if (!file.delete() || !file.mkdir()) {
			throw new IOException("cannot create directory " + file.getAbsolutePath());
		}
		return file;
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 *
	 * @return true when it is gone
	 */
	public static boolean delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		return file.delete() || !file.exists();
	}

	/**
	 * Moves a file: a rename, or else a copy followed by deleting the source.
	 */
	public static void move(File src, File dest) throws IOException {
		if (src.renameTo(dest)) {
			return;
		}
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				JexUtil.copyStream(in, out, -1);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		if (!src.delete()) {
			throw new IOException("cannot delete " + src.getAbsolutePath());
		}
	}
}
