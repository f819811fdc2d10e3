/*
 * Writes each record, formatted by the inherited formatter, straight to System.out.
 */
package jex.log.handler;

import java.util.logging.LogRecord;

public class JexSystemOutHandler extends JexDefaultConsoleHandler {

	@Override
	public void publish(LogRecord record) {
		System.out.print(this.getFormatter().format(record));
	}

}
