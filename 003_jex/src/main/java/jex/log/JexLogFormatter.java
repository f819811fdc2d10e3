package jex.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Formats a record by a pattern. Tokens: %d time (yyyy-MM-dd HH:mm:ss.SSS), %p level (DEBUG,
 * INFO, WARN, ERROR, FATAL), %l log name, %c class, %t thread id, %m message, %g the message as
 * is (no parameters filled in), %e stack trace of the record's throwable (empty if none), %n line
 * separator, %% a percent sign. Any other character is copied.
 */
public class JexLogFormatter extends Formatter {

	public static final String DEFAULT_PATTERN = "[%d][%p][%t] %c - %m%n%e";

	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.systemDefault());

	private final String _strPattern;

	public JexLogFormatter(String pattern) {
		_strPattern = pattern;
	}

	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < _strPattern.length(); i++) {
			char ch = _strPattern.charAt(i);
			if (ch != '%' || i + 1 == _strPattern.length()) {
				sb.append(ch);
				continue;
			}

			ch = _strPattern.charAt(++i);
			switch (ch) {
			case 'd': sb.append(DATE_FORMAT.format(Instant.ofEpochMilli(record.getMillis()))); break;
			case 'p': sb.append(getLevelName(record.getLevel())); break;
			case 'l': sb.append(record.getLoggerName()); break;
			case 'c': sb.append(record.getSourceClassName()); break;
			case 't': sb.append(record.getThreadID()); break;
			case 'm': sb.append(formatMessage(record)); break;
			case 'g': sb.append(record.getMessage()); break;
			case 'e': sb.append(getStackTrace(record.getThrown())); break;
			case 'n': sb.append(System.getProperty("line.separator")); break;
			case '%': sb.append('%'); break;
			default: sb.append('%').append(ch);
			}
		}

		return sb.toString();
	}

	private static String getLevelName(Level level) {
		int nValue = level.intValue();
		if (nValue > Level.SEVERE.intValue()) return "FATAL";
		if (nValue == Level.SEVERE.intValue()) return "ERROR";
		if (nValue >= Level.WARNING.intValue()) return "WARN";
		if (nValue >= Level.INFO.intValue()) return "INFO";
		return "DEBUG";
	}

	private static String getStackTrace(Throwable t) {
		if (t == null) {
			return "";
		}

		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
