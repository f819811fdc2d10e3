package jex.log;

import java.util.Map;
import java.util.logging.Handler;

/**
 * Base of the JEX log handlers. JexLogFactory makes a handler with the no-arg constructor, calls
 * initiation with the handler's attributes from the log section of jex.xml, and only then calls
 * the setters (formatter, level, encoding). At shutdown it calls destroy.
 */
public abstract class JexLogHandler extends Handler {

	/**
	 * System property naming this system; the same one JexSystem.getJexSystemName reads.
	 */
	public static final String KEY_LOG_NAMESPACE = "JEX_NAMESPACE";

	public JexLogHandler() {
	}

	/**
	 * Sets the handler up from its attributes. Handlers may narrow the exception to JexException.
	 */
	public abstract void initiation(Map<String, String> attribute) throws Exception;

	/**
	 * Name of this system (-DJEX_NAMESPACE), or null when it is not set. File handlers write into a
	 * subdirectory of that name, so several systems can share one log directory.
	 */
	public String getLogNameSpace() {
		return System.getProperty(KEY_LOG_NAMESPACE);
	}

	/**
	 * Called at shutdown; closes the handler.
	 */
	public void destroy() {
		close();
	}
}
