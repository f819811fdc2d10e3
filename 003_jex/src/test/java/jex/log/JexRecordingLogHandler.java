/*
 * Records what a configured log handler receives so tests can inspect it: initiation registers the
 * instance in the static HANDLERS map under its tag attribute, publish keeps each loggable record
 * and its formatted line, and the overridden setters note whether they ran before initiation set
 * the attribute map.
 */
package jex.log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Test handler: keeps what it is given, under its "tag" attribute. If it has a "backupLog"
 * attribute it asks for that logger while it starts, as JexSyncDBHandler does.
 */
public class JexRecordingLogHandler extends JexLogHandler {
	/**
	 * Shared by all instances; a second handler with the same tag replaces the first.
	 */
	public static final Map<String, JexRecordingLogHandler> HANDLERS = new ConcurrentHashMap<String, JexRecordingLogHandler>();

	public final List<LogRecord> records = new CopyOnWriteArrayList<LogRecord>();
	final List<String> lines = new CopyOnWriteArrayList<String>();
	volatile Map<String, String> attribute = null;
	volatile boolean setBeforeInitiation = false;
	volatile JexLogger backupLogger = null;

	@Override
	public void initiation(Map<String, String> attribute) {
		this.attribute = attribute;
		HANDLERS.put(attribute.get("tag"), this);
		if (attribute.get("backupLog") != null) {
			backupLogger = JexLogFactory.getLogger(attribute.get("backupLog"), this);
		}
	}

	@Override
	public void setFormatter(Formatter formatter) {
		// attribute is still null only before initiation, and the OR keeps the flag true once it
		// has been set.
		setBeforeInitiation |= attribute == null;
		super.setFormatter(formatter);
	}

	@Override
	public void setLevel(Level level) {
		setBeforeInitiation |= attribute == null;
		super.setLevel(level);
	}

	@Override
	public void publish(LogRecord record) {
		if (isLoggable(record)) {
			records.add(record);
			lines.add(getFormatter().format(record));
		}
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
