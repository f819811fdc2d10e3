package jex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Properties in name spaces, read from and written to a UTF-8 text file:
 *
 * <pre>
 * # lines starting with # or ; are comments
 * JEX_HOME=/app/jex          (before any [section]: the common name space, null)
 * [server1]
 * JEX_HOME=/app/jex1         (name space "server1")
 * </pre>
 *
 * Keys and values are trimmed; the first '=' splits them. Loading adds to what is already held.
 */
public class JexProperties
{
	private final Map<String, Map<String, String>> _mapSpaces = new LinkedHashMap<String, Map<String, String>>();

	public JexProperties() {
	}

	public void load(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	public void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String strSpace = null;
		String strLine;
		while ((strLine = reader.readLine()) != null) {
			strLine = strLine.trim();
			if (strLine.length() == 0 || strLine.startsWith("#") || strLine.startsWith(";")) {
				continue;
			}
			if (strLine.startsWith("[") && strLine.endsWith("]")) {
				strSpace = strLine.substring(1, strLine.length() - 1).trim();
				getSpace(strSpace, true);
				continue;
			}
			int nPos = strLine.indexOf('=');
			if (nPos < 1) {
				continue;
			}
			getSpace(strSpace, true).put(strLine.substring(0, nPos).trim(), strLine.substring(nPos + 1).trim());
		}
	}

	/**
	 * Writes every name space in the format read by {@link #load(InputStream)}.
	 */
	public void store(File file) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try {
			String strLine = JexUtil.getLineSeparator();
			Map<String, String> common = _mapSpaces.get(null);
			if (common != null) {
				writeSpace(writer, common, strLine);
			}
			for (Map.Entry<String, Map<String, String>> entry : _mapSpaces.entrySet()) {
				if (entry.getKey() != null) {
					writer.write("[" + entry.getKey() + "]" + strLine);
					writeSpace(writer, entry.getValue(), strLine);
				}
			}
		} finally {
			writer.close();
		}
	}

	private static void writeSpace(Writer writer, Map<String, String> space, String strLine) throws IOException {
		for (Map.Entry<String, String> entry : space.entrySet()) {
			writer.write(entry.getKey() + "=" + entry.getValue() + strLine);
		}
	}

	/**
	 * @param ns name space, null for the common one
	 * @return its keys in file order, or null when the name space is unknown
	 */
	public Iterator<String> getItemKey(String ns) {
		Map<String, String> space = getSpace(ns, false);
		return space == null ? null : space.keySet().iterator();
	}

	/**
	 * @param ns name space, null for the common one
	 */
	public String getProperty(String ns, String key, String def) {
		Map<String, String> space = getSpace(ns, false);
		String strValue = space == null ? null : space.get(key);
		return strValue == null ? def : strValue;
	}

	private Map<String, String> getSpace(String ns, boolean create) {
		Map<String, String> space = _mapSpaces.get(ns);
		if (space == null && create) {
			space = new LinkedHashMap<String, String>();
			_mapSpaces.put(ns, space);
		}
		return space;
	}
}
