package com.garsarel.jsmin;

import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.ITokenHook;
import org.mozilla.javascript.ITokenProcessor;
import org.mozilla.javascript.HookParser;

/**
 * JS compress or obfuscate or both.
 *
 */
public class JSCompiler implements ErrorReporter, ITokenHook, ITokenProcessor {

	/**
	 * One reported problem, either an error or a warning; error is false for warnings.
	 */
	public static class Message {
		public String message;
		public String sourceURI;
		public int line;
		public String lineText;
		public int lineOffset;
		public boolean error;

		public String format() { // format the message to a text description
			return (error?"error":"warning") + " (" + sourceURI + ":" + line + "): " + message;
		}
	}

	/**
	 * Must stay exactly 40 characters, because spaces() slices and repeats it in steps of 40.
	 */
	private static final String spcs = "                                        ";

	/**
	 * Keys are trimmed token text; a value replaces the whole token.
	 */
	private Map<String, String> translation;  // null for none
	private boolean compression;
	private StringWriter out = new StringWriter();
	private List<Message> messages;
	private HookParser parser;
	private boolean lastWasSemi;
	/**
	 * -1 means no token is pending; otherwise nextStart..nextEnd is held back until the next token
	 * arrives.
	 */
	private int nextStart;
	private int nextEnd;
	/**
	 * Offset in the source up to which text has been written; without compression the gap from
	 * here to the next token end is copied as is.
	 */
	private int pointer;
	private String lastEmit;
	/**
	 * null when token counting is off.
	 */
	private Map<String, Integer> tokenCounts;



	/**
	 * Compile a javascript source.  The name is normally the filename and is used only in error messages.
	 *
	 * @param source  The Javascript source code
	 * @param name    The name of the Javascript
	 * @return true if no errors else false
	 */
	public boolean compile(String source, String name) throws IOException {
		CompilerEnvirons ce = new CompilerEnvirons();

		// Each call appends to the output and starts a fresh message list, so toString holds
		// every source compiled so far and getMessages only the most recent one.
		messages = new LinkedList<Message>();
		parser = new HookParser(ce, this);
		lastWasSemi = false;
		nextStart = -1;
		pointer = 0;
		lastEmit = null;
		parser.setTokenProcessor(this);
		// Without compression a file may end in a line comment, so the next one starts on a new line.
		if (!compression && out.getBuffer().length() > 0 && out.getBuffer().charAt(out.getBuffer().length() - 1) != '\n') {
			out.append('\n');
		}

		try {
			// The parser reports tokens and missing semicolons back through token() and
			// insertSemi(). Any exception it throws becomes an error message with line -1.
			parser.parse(source, name, 1, this);
		} catch (Exception e) {
			error("Exception: " + e.getMessage(), name, -1, "", -1);
		}

		// The last token is only held back by token(), so it must be written out here.
		flush();             // eliminate any pending token

		// Any error makes the result false; warnings alone do not.
		for (Message m : messages) {
			if (m.error) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Emit string, counting identifiers and applying the translation when enabled.
	 *
	 * @param s
	 */
	private void emit(String s) {
		if (translation != null || tokenCounts != null) {
			// Trimmed so the lookup matches the bare token regardless of the whitespace around it.
			String t = s.trim();
			if (tokenCounts != null && isIdentifier(t)) {
				Integer i = tokenCounts.get(t);
				if (i == null) {
					i = 1;
				} else {
					i = i + 1;
				}
				tokenCounts.put(t, i);
			}
			// Translation is looked up for every token, not only identifiers.
			if (translation != null) {
				t = translation.get(t);
				if (t != null) {
					// The original whitespace is rebuilt as plain spaces, e.g. "\n  foo " with
					// foo=a becomes "   a ".
					s = spaces(spacesBefore(s)) + t + spaces(spacesAfter(s));
				}
			}
		}
		out.append(s);
	}

	/**
	 * Javascript error occurred.  This is overriding ErrorReporter
	 *
	 * @param message
	 * @param sourceURI
	 * @param line
	 * @param lineText
	 * @param lineOffset
	 */
	public void error(String message, String sourceURI, int line, String lineText, int lineOffset) {
		Message m = new Message();
		m.message = message;
		m.sourceURI = sourceURI;
		m.line = line;
		m.lineText = lineText;
		m.lineOffset = lineOffset;
		m.error = true;
		messages.add(m);
	}

	/**
	 * Source expansion is not supported; always returns null.
	 */
	public String expandSource(String source, int cursor) {
		return null;
	}

	/**
	 * Flush pending data from previous token
	 */
	private void flush() {
		if (nextStart >= 0) {
			String source = parser.getSource();
			String token;
			// With compression only the token itself is kept; otherwise the gap since the previous
			// token's end (whitespace and comments) is copied as is before the token.
			if (compression) {
				token = source.substring(nextStart, nextEnd).trim(); // remove leading and trailing whitespace
			} else {
				out.append(source, pointer, nextStart); // output whitespace
				token = source.substring(nextStart, nextEnd);
			}
			// Always advanced, so the next copy without compression starts where this token ended.
			pointer = nextEnd;
			if (compression && lastEmit != null && needSpace(lastEmit, token)) {
				emit(" ");
			}
			emit(token);
			// Empty tokens do not replace lastEmit, so the next spacing check still sees the last
			// real token.
			if (token.length() > 0) {
				lastEmit = token;
			}
			nextStart = -1;
		}
	}

	/**
	 * Return a collection of messages from the compiler
	 */
	public Iterable<Message> getMessages() {
		return new Iterable<Message>() {
			public Iterator<Message> iterator() {
				return messages.iterator();
			}
		};
	}

	/**
	 * Insert a semi colon. This is called by the JS parser when it believes it sees missing semi colon
	 */
	public void insertSemi() {
		// lastWasSemi is set by token(), which keeps a semicolon from being written twice.
		if (!lastWasSemi) {
			emit(";");
			lastWasSemi = true;
		}
	}

	/**
	 * Test if this is an identifier.  This will allow any sequence of Java identifier characters
	 * and exclude reserved words.
	 *
	 * @param s
	 * @return true if identifier
	 */
	private boolean isIdentifier(String s) {
		// An empty string is never an identifier.
		int len = s.length();
		if (len < 1) {
			return false;
		}
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			boolean v;
			if (i == 0) {
				v = Character.isJavaIdentifierStart(c);
			} else {
				v = Character.isJavaIdentifierPart(c);
			}
			if (!v) {
				return false;
			}
		}
		// Reserved words pass the character test, so they are excluded here and never counted.
		if (JSKeywords.is(s)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Load a translation file into memory.
	 *
	 * @param filename
	 * @throws java.io.IOException
	 */
	public void loadTranslation(String filename) throws IOException {
		// The previous translation is replaced only after the file loads; if reading fails, it is
		// left as it was.
		Properties pf = new Properties();
		Map<String, String> m = new HashMap<String, String>();
		FileReader fr = new FileReader(filename);
		try {
			pf.load(fr);
		} finally {
			fr.close();
		}
		for (Object key : pf.keySet()) {
			m.put((String) key, pf.getProperty((String) key));
		}
		translation = m;
	}

	/**
	 * Return true if need to insert a space between two tokens
	 * rules are:
	 * both the previous token's last character and the next token's first character are identifier characters,
	 * or they are the same '+', '-' or '/' character, or an integer is followed by '.'.
	 *
	 * @param prev previous emitted token
	 * @param next token about to be emitted
	 */
	private boolean needSpace(String prev, String next) {
		if (prev.length() > 0 && next.length() > 0) {
			char last = prev.charAt(prev.length() - 1);
			char first = next.charAt(0);
			// Example: "var" then "x" gives "var x"; "a+" then "+b" gives "a+ +b" instead of being
			// read as "++".
			if (
				Character.isJavaIdentifierPart(last) && Character.isJavaIdentifierPart(first)) { // variable names, numbers and keywords
				return true;
			} else if ((last == '+' || last == '-' || last == '/') && first == last) { // ++, -- or // (a division before a regexp)
				return true;
			} else if (first == '.' && prev.matches("[0-9]+")) { // "1 .x", not the number "1."
				return true;
			}
		}
		return false;
	}

	/**
	 * Print out the list of tokens emitted with their counts, most frequent first.
	 */
	public void printTokenCounts(PrintStream ps) {
		if (tokenCounts != null) {
			String[] tokens = tokenCounts.keySet().toArray(new String[tokenCounts.size()]);
			Arrays.sort(tokens, new Comparator<String>(){

				public int compare(String a, String b) {
					Integer va = tokenCounts.get(a);
					Integer vb = tokenCounts.get(b);
					// Highest count first; equal counts fall back to alphabetical order, so the
					// output order is stable.
					if (va > vb) {
						return -1;
					} else if (va < vb) {
						return 1;
					} else {
						return a.compareTo(b);
					}
				}

				@Override
				public boolean equals(Object obj) {
					return obj == this;
				}
				
			});
			for (String token : tokens) {
				Integer count = tokenCounts.get(token);
				// Tokens are right-aligned to 20 columns, e.g. "foo" gets 17 spaces; longer tokens
				// are printed without padding.
				if (token.length() < 20) {
					token = spaces(20 - token.length()) + token;
				}
				ps.println(token + " " + count);
			}
		}
	}

	/**
	 * Runtime error.  This is overriding ErrorReporter
	 *
	 * @param message
	 * @param sourceURI
	 * @param line
	 * @param lineText
	 * @param lineOffset
	 * @return an evaluator exception describing the error
	 */
	public EvaluatorException runtimeError(String message, String sourceURI, int line, String lineText, int lineOffset) {
		// Returned rather than thrown, so the caller decides whether to throw it.
		return new EvaluatorException(message, sourceURI, line, lineText, lineOffset);
	}

	/**
	 * Set the compression flag.  If true then extraneous whitespace is removed.
	 *
	 * @param compression
	 */
	public void setCompression(boolean compression) {
		this.compression = compression;
	}


	/**
	 * if set to "true" then keep track of the tokens emitted
	 * @param tokenCounting 
	 */
	public void setTokenCounting(boolean tokenCounting) {
		// Disabling drops all counts. Enabling keeps any existing counts.
		if (tokenCounting == false) {
			tokenCounts = null; // cleanup memory
		} else if (tokenCounts == null) {
			tokenCounts = new HashMap<String, Integer>();
		}
	}

	/**
	 * Set the translation map
	 * 
	 * @param translation a map or null for none
	 */
	public void setTranslation(Map<String, String> translation) {
		this.translation = translation;
	}

	/**
	 * Return a string of spaces for a given count.  The string spcs is used as a
	 * template so this doesn't require creation of a new string each time called.
	 *
	 * @param count
	 * @return String of spaces
	 */
	private String spaces(int count) {
		// Example: 95 gives 40 + 40 + 15 spaces.
		if (count > 40) {
			StringBuilder buf = new StringBuilder();
			while (count > 40) {
				buf.append(spcs);
				count -= 40;
			}
			buf.append(spcs.substring(0, count));
			return buf.toString();
		} else {
			return spcs.substring(0, count);
		}
	}

	/**
	 * Compute number of trailing spaces
	 *
	 * @return number of trailing whitespace characters
	 */
	private int spacesAfter(String s) {
		int len;
		int i;
		len = s.length();
		// For an all-whitespace string the loop reaches 0 and the whole length is returned.
		for (i = len; i > 0; i--) {
			if (!Character.isWhitespace(s.charAt(i-1))) {
				break;
			}
		}
		return len - i;
	}

	/**
	 * Compute number of leading spaces
	 *
	 * @return number of leading whitespace characters
	 */
	private int spacesBefore(String s) {
		int len;
		int i;
		len = s.length();
		for (i = 0; i < len; i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				break;
			}
		}
		return i;
	}

	/**
	 * Escape a string for java string syntax
	 * We don't do unicode escaping currently
	 *
	 * @param s string to escape
	 * @return string with \, newline, tab, ' and " escaped with \
	 */
	private String stringEscape(String s) {
		s = s.replaceAll("\\\\", "\\\\\\\\");
		s = s.replaceAll("\\n", "\\\\n");
		s = s.replaceAll("\\t", "\\\\t");
		s = s.replaceAll("'", "\\\\'");
		s = s.replaceAll("\"", "\\\\\"");
		return s;
	}

	/**
	 * Token data available to process. This is overriding ITokenProcessor
	 *
	 * @param start the start point in the script of the token
	 * @param end   the end point
	 */
	public void token(int start, int end) {
		// The previous token is written now, because the space it may need depends on this one.
		flush();         // we have to wait until the next token to determine if we need to insert a space
		nextStart = start;
		nextEnd = end;
		lastWasSemi = parser.getSource().substring(start, end).trim().equals(";");
	}

	/**
	 * Return the compiled Javascript output
	 *
	 * @return the compiled output
	 */
	@Override
	public String toString() {
		return out.toString();
	}

	/**
	 * Javascript warning occurred.  This is overriding ErrorReporter
	 *
	 * @param message
	 * @param sourceURI
	 * @param line
	 * @param lineText
	 * @param lineOffset
	 */
	public void warning(String message, String sourceURI, int line, String lineText, int lineOffset) {
		// error stays false, so warnings never make compile() fail.
		Message m = new Message();
		m.message = message;
		m.sourceURI = sourceURI;
		m.line = line;
		m.lineText = lineText;
		m.lineOffset = lineOffset;
		messages.add(m);
	}
}
