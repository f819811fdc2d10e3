/*
 * Adapts a java.util.logging StreamHandler to the JexLogHandler type by wrapping one and
 * forwarding publishing, flushing, formatter, encoding, filter, error-manager and level calls to
 * it. The constructor builds the wrapped handler on the given stream with the given formatter, or
 * with a SimpleFormatter when none is passed. Subclasses can read the stream and swap the wrapped
 * handler through the protected accessors.
 */
package jex.log.handler;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.logging.ErrorManager;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import jex.exception.JexException;
import jex.log.JexLogHandler;

public class JexDefaultConsoleHandler extends JexLogHandler {

	private StreamHandler _handler = null;
	private OutputStream _output = null;

	public JexDefaultConsoleHandler() {
		// With no arguments, records go to System.out and are formatted by a SimpleFormatter.
		this(System.out);
	}

	public JexDefaultConsoleHandler(OutputStream out) {
		this(out,null);

	}

	public JexDefaultConsoleHandler(OutputStream out, Formatter formatter) {
		_output = out;
		if(formatter != null)
			_handler = new StreamHandler(out,formatter);
		else
			_handler = new StreamHandler(out,new SimpleFormatter());

	}
	protected OutputStream getOutputStream(){
		return _output;
	}

	protected StreamHandler getStreamHandler(){
		return _handler;
	}

	/**
	 * Every forwarding method reads the handler through getStreamHandler, so a replacement set
	 * here takes over formatting, level and filtering; the stored output stream is left as it was.
	 */
	protected void setStreamHandler(StreamHandler handler){
		_handler = handler;
	}
	@Override
	public void publish(LogRecord record) {
		getStreamHandler().publish(record);
		// Flushing after each record makes it appear at once instead of waiting in the stream
		// handler's buffer.
		flush();
	}

	@Override
	public void close() {
		// Only flushes: the wrapped handler's close is never called here, so the underlying
		// stream, System.out by default, stays open.
		flush();
	}
	@Override
	public void initiation(Map<String, String> attribute) throws JexException {
	}
	@Override
	public void flush() {
		getStreamHandler().flush();
	}
	@Override
	public void setFormatter(Formatter newFormatter)throws  SecurityException{
		getStreamHandler().setFormatter(newFormatter);
	}
	@Override
	public Formatter getFormatter(){
		return getStreamHandler().getFormatter();
	}
	@Override
	public void setEncoding(String encoding) throws SecurityException, UnsupportedEncodingException {
		getStreamHandler().setEncoding(encoding);
	}
	@Override
	public String getEncoding(){
		return getStreamHandler().getEncoding();
	}
	@Override
	public void setFilter(Filter newFilter) throws SecurityException {
		getStreamHandler().setFilter(newFilter);
	}
	@Override
	public  Filter getFilter(){
		return getStreamHandler().getFilter();
	}
	@Override
	public void setErrorManager(ErrorManager em) {
		getStreamHandler().setErrorManager(em);
	}
	@Override
	public ErrorManager getErrorManager() {
		return getStreamHandler().getErrorManager();
	}
	@Override
	public void setLevel(Level newLevel) throws SecurityException {
		getStreamHandler().setLevel(newLevel);
	}
	@Override
	public Level getLevel() {
		return getStreamHandler().getLevel();
	}

	@Override
	public boolean isLoggable(LogRecord record) {
		// Level and filter checks are made by the wrapped handler, so setLevel and setFilter above
		// decide what this returns.
		return getStreamHandler().isLoggable(record);
	}

}
