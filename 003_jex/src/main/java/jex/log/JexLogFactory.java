package jex.log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import jex.sys.JexSystemConfig;

/**
 * Hands out JexLoggers by log name and class.
 * <p/>
 * Logs are set up from the "log" section of jex.xml, read through JexSystemConfig (never
 * JexSystem, whose static logger comes from here). Each child of the section is a log name with
 * the attributes level and format and one child per handler. A handler's attributes are class (a
 * java.util.logging.Handler), optional level, encoding and format, and whatever the handler reads.
 * A log is set up when a logger of its name is first asked for: each handler is made, given all its
 * attributes through JexLogHandler.initiation, and then gets its formatter, level and encoding. A
 * log name without a section uses the "default" log, which falls back to a JexDefaultConsoleHandler
 * at INFO. Handlers may ask for loggers while they are being set up.
 */
public class JexLogFactory {

	public static final String KEY_LOG = "log";
	public static final String KEY_DEFAULT = "default";
	public static final String KEY_LEVEL = "level";
	public static final String KEY_FORMAT = "format";
	public static final String KEY_CLASS = "class";
	public static final String KEY_ENCODING = "encoding";
	private static final String DEFAULT_HANDLER = "jex.log.handler.JexDefaultConsoleHandler";

	/**
	 * The set-up logs by name, including ones still being set up.
	 */
	private static final Map<String, Logger> _logs = new HashMap<String, Logger>();

	/**
	 * Every handler made, destroyed at shutdown.
	 */
	private static final List<Handler> _handlers = new ArrayList<Handler>();

	/**
	 * Log names with a section in jex.xml; read on first use.
	 */
	private static List<String> _listLogNames = null;

	private JexLogFactory() {
	}

	/**
	 * A logger of the default log.
	 */
	public static JexLogger getLogger(Class<?> cls) {
		return getLogger(KEY_DEFAULT, cls, true);
	}

	public static JexLogger getLogger(String logName, Class<?> cls) {
		return getLogger(logName, cls, true);
	}

	public static JexLogger getLogger(String logName, Object owner) {
		return getLogger(logName, owner.getClass(), true);
	}

	/**
	 * @param parent
	 *          whether records also go to the default log's handlers (when logName has a section of
	 *          its own)
	 */
	public static synchronized JexLogger getLogger(String logName, Class<?> cls, boolean parent) {
		if (_listLogNames == null) {
			_listLogNames = JexSystemConfig.keys(KEY_LOG);
			Runtime.getRuntime().addShutdownHook(new Thread("JexLogFactory shutdown") {
				@Override
				public void run() {
					JexLogFactory.destroy();
				}
			});
		}

		String strName = _listLogNames.contains(logName) ? logName : KEY_DEFAULT;
		Logger parentLog = (parent && !KEY_DEFAULT.equals(strName)) ? getLog(KEY_DEFAULT) : null;

		return new JexLogger(strName, getLog(strName), parentLog, cls == null ? null : cls.getName());
	}

	private static Logger getLog(String name) {
		Logger log = _logs.get(name);
		if (log != null) {
			return log;
		}

		log = Logger.getAnonymousLogger();
		log.setUseParentHandlers(false);
		// Registered before its handlers start, so a handler asking for this log gets it.
		_logs.put(name, log);

		String strPath = KEY_LOG + "/" + name;
		Level defLevel = KEY_DEFAULT.equals(name) ? Level.INFO : getLog(KEY_DEFAULT).getLevel();
		log.setLevel(toLevel(JexSystemConfig.get(strPath, KEY_LEVEL), defLevel));
		String strFormat = JexSystemConfig.get(strPath, KEY_FORMAT, JexLogFormatter.DEFAULT_PATTERN);

		if (_listLogNames.contains(name)) {
			for (String strId : JexSystemConfig.keys(strPath)) {
				Map<String, String> attribute = JexSystemConfig.getAttributes(strPath + "/" + strId);
				Handler handler = createHandler(attribute, strFormat);
				if (handler != null) {
					log.addHandler(handler);
				}
			}
		}

		if (KEY_DEFAULT.equals(name) && log.getHandlers().length == 0) {
			Map<String, String> attribute = new HashMap<String, String>();
			attribute.put(KEY_CLASS, DEFAULT_HANDLER);
			Handler handler = createHandler(attribute, strFormat);
			if (handler != null) {
				log.addHandler(handler);
			}
		}

		return log;
	}

	/**
	 * A handler that cannot be made or set up is reported on System.err and left out.
	 */
	private static Handler createHandler(Map<String, String> attribute, String format) {
		String strClass = attribute.get(KEY_CLASS);
		try {
			Handler handler = (Handler) Class.forName(strClass).newInstance();
			if (handler instanceof JexLogHandler) {
				((JexLogHandler) handler).initiation(attribute);
			}

			handler.setFormatter(new JexLogFormatter(attribute.containsKey(KEY_FORMAT) ? attribute.get(KEY_FORMAT) : format));
			// The log's level decides; a handler passes everything unless it has a level.
			handler.setLevel(toLevel(attribute.get(KEY_LEVEL), Level.ALL));
			if (attribute.containsKey(KEY_ENCODING)) {
				handler.setEncoding(attribute.get(KEY_ENCODING));
			}

			_handlers.add(handler);
			return handler;
		} catch (Throwable t) {
			System.err.println("Log Handler 생성중 오류가 발생하였습니다. [" + strClass + "]");
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * DEBUG, INFO, WARN, ERROR, FATAL or a java.util.logging level name; def when blank.
	 */
	private static Level toLevel(String name, Level def) {
		if (name == null || name.trim().length() == 0) {
			return def;
		}

		String strName = name.trim().toUpperCase();
		if ("DEBUG".equals(strName)) return Level.FINE;
		if ("WARN".equals(strName)) return Level.WARNING;
		if ("ERROR".equals(strName)) return Level.SEVERE;
		if ("FATAL".equals(strName)) return JexLogger.FATAL;
		return Level.parse(strName);
	}

	private static synchronized void destroy() {
		for (Handler handler : _handlers) {
			try {
				if (handler instanceof JexLogHandler) {
					((JexLogHandler) handler).destroy();
				} else {
					handler.close();
				}
			} catch (Throwable t) {
			}
		}
	}
}
