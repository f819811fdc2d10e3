/*
 * Writes file log records on one background daemon thread fed by an unbounded queue, so callers of
 * publish only format and enqueue. The worker in run writes each record through the parent's
 * publish, which handles date rollover. Once close stops the worker, publish writes directly
 * instead. close waits up to about 60 seconds for the worker to drain the queue, then closes the
 * file.
 */
package jex.log.handler.file;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import jex.exception.JexException;
import jex.log.JexLogFormatter;

public class JexASyncFileHandler extends JexSyncFileHandler implements Runnable
{
	private Formatter _formater = null;

	private Thread _thread = null;
	private boolean _bRunThread = true;

	private BlockingQueue<LogRecord> _queue = new LinkedBlockingQueue<LogRecord>();
	
	public JexASyncFileHandler() throws IOException, SecurityException
	{
		// A daemon, so the JVM can end; JexLogFactory's shutdown hook then closes the handler.
		_thread = new Thread(this);
		_thread.setDaemon(true);
		_thread.start();
	}

	@Override
	public void initiation(Map<String, String> attribute) throws JexException
	{
		super.initiation(attribute);
		// This goes through the parent, so the underlying file handler keeps this formatter, while
		// formatters set later are held in _formater and applied on the caller's thread.
		super.setFormatter(new JexLogFormatter("%g"));
	}

	@Override
	public void close() throws SecurityException
	{
		_bRunThread = false;
		int nCount = 0;
		// Waits in 1-second steps, at most 60 of them; anything still queued after that is
		// discarded by the clear below.
		while(_thread.isAlive())
		{
			if(nCount >= 60) break;

			synchronized (this)
			{
				try
				{
					wait(1000);
				}
				catch (Throwable e)
				{}
				nCount++;
			}
		}
		_queue.clear();

		getFileHandler().close();
	}

	@Override
	public void publish(LogRecord record)
	{
		// The text goes into a record of its own: the caller's record is handed on as logged.
		if(_formater != null)
			record = new LogRecord(record.getLevel(), _formater.format(record));

		if(!isRunHandler())
		{
			super.publish(record);
			return;
		}

		_queue.add(record);

		// Throttle the caller briefly when the queue backs up
		if(_queue.size() > 500)
		{
			synchronized (Thread.currentThread())
			{
				try
				{
					Thread.currentThread().wait(100);
				}
				catch (Exception e)
				{}
			}
		}
	}

	private boolean isRunHandler()
	{
		// Returns false after close or once the worker thread is interrupted; run then stops
		// polling and publish writes synchronously.
		if(_bRunThread == false || _thread.isInterrupted() == true)
			return false;

		return true;
	}

	@Override
	public void run()
	{
		while(isRunHandler())
		{
			try
			{
				LogRecord record = _queue.poll(1, TimeUnit.SECONDS);
				if(record != null)
					publishImpl(record);
			}
			catch (Exception e)
			{}
		}

		// Drains what was queued before the stop so those records still reach the file.
		clearQueue();
	}

	private void clearQueue()
	{
		LogRecord record = null;
		while(_queue.size() > 0)
		{
			try
			{
				record = _queue.poll(1, TimeUnit.MILLISECONDS);
				if(record != null)
					publishImpl(record);
			}
			catch (Exception e)
			{}
		}
	}

	private void publishImpl(LogRecord record)
	{
		super.publish(record);
	}

	@Override
	public void setFormatter(Formatter newFormatter) throws SecurityException
	{
		_formater = newFormatter;
	}

	@Override
	public Formatter getFormatter()
	{
		return _formater;
	}
	
}
