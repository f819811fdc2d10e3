/*
 * Routes each log record to a file handler chosen by the current service id from JexContext, so
 * each service gets its own file. Handlers are created on first use from the attributes saved at
 * initiation and take this handler's encoding, error manager, filter, formatter and level. They
 * live in a pool where the key default maps to this handler itself, and close closes them all.
 */
package jex.log.handler.file;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.LogRecord;

import jex.JexContext;
import jex.exception.JexException;

public class JexSyncServiceFileHandler extends JexSyncFileHandler
{
	public static final String KEY_LOG_DEFAULT = "default";

	private Map<String, String> _attribute = null;

	private Map<String, JexSyncFileHandler> _pool = new ConcurrentHashMap<String, JexSyncFileHandler>();

	public JexSyncServiceFileHandler() throws IOException, SecurityException
	{
		_pool.put(KEY_LOG_DEFAULT, this);
	}

	@Override
	public void publish(LogRecord record)
	{
		JexContext context = JexContext.getJexContext(false);
		JexSyncFileHandler handler = null;
		if(context != null && context.getJexServiceInfo() != null)
		{
			handler = getHandler(context.getJexServiceInfo().getId());
		} else handler = getHandler(null);

		if(handler != null)
		{
			// This handler sits in the pool under default, so it writes through publishImpl;
			// calling publish would route the record back here without end.
			if(handler instanceof JexSyncServiceFileHandler)
				((JexSyncServiceFileHandler) handler).publishImpl(record);
			else handler.publish(record);
		}
	}

	protected void publishImpl(LogRecord record)
	{
		super.publish(record);
	}

	@Override
	public void initiation(Map<String, String> attribute) throws JexException
	{
		super.initiation(attribute);

		_attribute = attribute;
	}

	// Returns the per-service file handler, creating it on first use
	protected synchronized JexSyncFileHandler getHandler(String id)
	{
		try
		{
			String strFileName = KEY_LOG_DEFAULT;
			if(id != null)
				strFileName = id;

			JexSyncFileHandler handler = _pool.get(strFileName);
			if(handler == null)
			{
				handler = new JexSyncFileHandler();

				// initiation first opens the configured fileName if one is set; setFileName then
				// switches to the id-named file and closes the first one. With a date format the
				// id gets a trailing dot, so id svc writes svc.D.log for date string D.
				handler.initiation(_attribute);

				if(handler._bDateFormat)
					handler.setFileName(strFileName + ".");
				else handler.setFileName(strFileName);

				if(this.getEncoding() != null)
					handler.setEncoding(this.getEncoding());
				if(this.getErrorManager() != null)
					handler.setErrorManager(this.getErrorManager());
				if(this.getFilter() != null)
					handler.setFilter(this.getFilter());
				if(this.getFormatter() != null)
					handler.setFormatter(this.getFormatter());
				handler.setLevel(this.getLevel());

				_pool.put(strFileName, handler);
			}

			return handler;
		}
		catch (Throwable t)
		{
			// Any failure leaves nothing in the pool and returns null, so publish drops the record
			// and the next call tries again.
			t.printStackTrace();
		}

		return null;
	}

	@Override
	public void close() throws SecurityException
	{
		super.close();

		Iterator<JexSyncFileHandler> ite = _pool.values().iterator();
		while(ite != null && ite.hasNext())
		{
			try
			{
				JexSyncFileHandler handler = ite.next();
				if(handler != this)
					handler.close();
			}
			catch (Exception e)
			{}
		}
		_pool.clear();
	}
}
