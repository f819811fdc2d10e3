package jex.log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A logger of one log name for one class, handed out by JexLogFactory. debug is
 * java.util.logging's FINE, warn WARNING, error SEVERE and fatal FATAL (above SEVERE). The log's
 * level decides what is written; a record then goes to the log's handlers and, when the logger
 * was asked for with the default log as parent, to the default log's handlers too.
 */
public class JexLogger {

	static final Level FATAL = new Level("FATAL", Level.SEVERE.intValue() + 100) {
		private static final long serialVersionUID = 1L;
	};

	private final String _strLogName;
	private final Logger _log;
	private final Logger _parent;
	private final String _strClassName;

	JexLogger(String logName, Logger log, Logger parent, String className) {
		_strLogName = logName;
		_log = log;
		_parent = parent;
		_strClassName = className;
	}

	public boolean isDebug() {
		return _log.isLoggable(Level.FINE);
	}

	public boolean isInfo() {
		return _log.isLoggable(Level.INFO);
	}

	public boolean isWarn() {
		return _log.isLoggable(Level.WARNING);
	}

	public boolean isError() {
		return _log.isLoggable(Level.SEVERE);
	}

	public void debug(Object msg) {
		log(Level.FINE, msg, null);
	}

	/**
	 * A LogRecord is set to the info level and handed on as the same object (the DB handlers read
	 * their own record type).
	 */
	public void info(Object msg) {
		if (msg instanceof LogRecord) {
			LogRecord record = (LogRecord) msg;
			record.setLevel(Level.INFO);
			if (isInfo()) {
				publish(record);
			}
			return;
		}

		log(Level.INFO, msg, null);
	}

	public void warn(Object msg) {
		log(Level.WARNING, msg, null);
	}

	/**
	 * A Throwable is written with its stack trace.
	 */
	public void error(Object msg) {
		log(Level.SEVERE, msg, msg instanceof Throwable ? (Throwable) msg : null);
	}

	public void error(Object msg, Throwable t) {
		log(Level.SEVERE, msg, t);
	}

	/**
	 * A Throwable is written with its stack trace.
	 */
	public void fatal(Object msg) {
		log(FATAL, msg, msg instanceof Throwable ? (Throwable) msg : null);
	}

	public void fatal(Object msg, Throwable t) {
		log(FATAL, msg, t);
	}

	private void log(Level level, Object msg, Throwable t) {
		if (!_log.isLoggable(level)) {
			return;
		}

		LogRecord record = new LogRecord(level, String.valueOf(msg));
		record.setLoggerName(_strLogName);
		record.setSourceClassName(_strClassName);
		record.setThrown(t);
		publish(record);
	}

	private void publish(LogRecord record) {
		_log.log(record);

		if (_parent != null) {
			for (Handler handler : _parent.getHandlers()) {
				handler.publish(record);
			}
		}
	}
}
