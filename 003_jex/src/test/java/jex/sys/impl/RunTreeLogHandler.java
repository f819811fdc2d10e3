package jex.sys.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Handler of the RunInterceptor log in the tests' jex.xml: keeps the messages.
 */
public class RunTreeLogHandler extends Handler {

	public static final List<String> MESSAGES = new CopyOnWriteArrayList<String>();

	@Override
	public void publish(LogRecord record) {
		MESSAGES.add(String.valueOf(record.getMessage()));
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
