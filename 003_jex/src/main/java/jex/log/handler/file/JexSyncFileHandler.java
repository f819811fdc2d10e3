/*
 * Writes log records to a java.util.logging FileHandler under filePath and the log namespace, with
 * optional size-based rotation and an optional date suffix in the file name. initiation reads the
 * attributes and opens the first file through setFileName. publish checks for a date change before
 * each write; on a change it opens a new file, copies the settings across and closes the old one.
 * The Handler setters and getters act on the current FileHandler.
 */
package jex.log.handler.file;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.logging.ErrorManager;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import jex.exception.JexException;
import jex.log.JexLogHandler;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.DateTime;
import jex.util.StringUtil;

public class JexSyncFileHandler extends JexLogHandler
{
	protected FileHandler _handler = null;

	protected String _strFileName = null;

	protected String _strDateFormat = null;

	protected String _strToday = null;

	/**
	 * Holds the time of the last date check, in milliseconds. checkDate compares dates again only
	 * once more than 350000 ms have passed since then.
	 */
	protected long _lTime = 0L;

	protected boolean _bDateFormat = false;

	protected int _nLogSize = 0;

	protected int _nLogCount = 0;

	protected String _strPath = null;
	
	public JexSyncFileHandler() throws IOException, SecurityException
	{
	}

	protected FileHandler getFileHandler()
	{
		return _handler;
	}

	@Override
	public void initiation(Map<String, String> attribute) throws JexException
	{
		_lTime = System.currentTimeMillis();

		// A logSize above zero selects rotation in megabytes over logCount files; zero or less
		// gives one appended file.
		_nLogSize = StringUtil.toInt(attribute.get("logSize"));
		_nLogCount = StringUtil.toInt(attribute.get("logCount"));
		_strPath = attribute.get("filePath");
		
		_strFileName = attribute.get("fileName");
		_strDateFormat = attribute.get("dateFormat");

		setFileName(_strFileName);
	}

	public void setFileName(String name) throws JexException
	{
		_strFileName = name;
		FileHandler oldHandler = _handler;

		if(!StringUtil.isBlank(_strFileName))
		{
			if(!StringUtil.isBlank(_strDateFormat))
			{
				_bDateFormat = true;
				// The formatted date is appended directly to the name: fileName app and date
				// string D open appD.log, or appD.%g.log with rotation.
				_strToday = DateTime.getInstance().getDate(System.currentTimeMillis(), _strDateFormat);
				_handler = createHandler(_strFileName + _strToday, _strPath, _nLogSize, _nLogCount);
			}
			else
			{
				_handler = createHandler(_strFileName, _strPath, _nLogSize, _nLogCount);
			}
		}

		// Encoding, error manager, filter and formatter that the previous handler had set are
		// copied to _handler before the previous file is closed; its level is not copied here.
		if(oldHandler != null)
		{
			try
			{
				if(oldHandler.getEncoding() != null)
					_handler.setEncoding(oldHandler.getEncoding());
				if(oldHandler.getErrorManager() != null)
					_handler.setErrorManager(oldHandler.getErrorManager());
				if(oldHandler.getFilter() != null)
					_handler.setFilter(oldHandler.getFilter());
				if(oldHandler.getFormatter() != null)
					_handler.setFormatter(oldHandler.getFormatter());
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}

			try
			{
				oldHandler.close();
			}
			catch (Exception e)
			{}
		}
	}

	private FileHandler createHandler(String fileName, String path, int logSize, int logCount) throws JexException
	{
		try
		{
			String strFileName = path + File.separator;
			if(!StringUtil.isBlank(getLogNameSpace()))
				strFileName += getLogNameSpace() + File.separator;

			strFileName = strFileName.replace('\\', File.separatorChar);
			strFileName = strFileName.replace('/', File.separatorChar);
			File dir = new File(strFileName);
			if(!dir.exists())
				dir.mkdirs();

			if(logSize > 0)
			{
				// %g is the FileHandler generation number. A logSize of 10 gives a limit of 10 *
				// 1024 * 1024 = 10485760 bytes per file, and at least one file is kept even when
				// logCount is zero or less.
				strFileName = strFileName + fileName + ".%g.log";
				return new FileHandler(strFileName, logSize * 1024 * 1024, Math.max(logCount, 1), true);
			}
			else
			{
				strFileName = strFileName + fileName + ".log";
				return new FileHandler(strFileName, true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure to create the directory or open the file is rethrown as a JexException
			// with code JEXS1000001.
			throw JexExceptionManager.toJexException("JEXS1000001", e);
		}
	}

	@Override
	public void close() throws SecurityException
	{
		_handler.close();
	}

	@Override
	public void flush()
	{
		_handler.flush();
	}

	@Override
	public void publish(LogRecord record)
	{
		checkDate();
		synchronized (this)
		{
			_handler.publish(record);
		}
	}

	// Rolls over to a new dated log file once the date changes
	protected void checkDate()
	{
		// A date change is picked up on the first publish more than 350000 ms, about 5.8 minutes,
		// after the last check, so the switch can lag by that much.
		if(_bDateFormat && System.currentTimeMillis() - _lTime > 350000)
		{
			_lTime = System.currentTimeMillis();
			String strDate = DateTime.getInstance().getSysDate(_strDateFormat);
			if(!strDate.equals(_strToday))
			{
				synchronized (this)
				{
					// Checked again under the lock, so only one of the threads that saw the new
					// date opens the new file.
					if(!strDate.equals(_strToday))
					{
						try
						{
							_strToday = DateTime.getInstance().getSysDate(_strDateFormat);
							FileHandler handler = createHandler(_strFileName + _strToday, _strPath, _nLogSize, _nLogCount);

							if(_handler.getEncoding() != null)
								handler.setEncoding(_handler.getEncoding());
							if(_handler.getErrorManager() != null)
								handler.setErrorManager(_handler.getErrorManager());
							if(_handler.getFilter() != null)
								handler.setFilter(_handler.getFilter());
							if(_handler.getFormatter() != null)
								handler.setFormatter(_handler.getFormatter());
							handler.setLevel(_handler.getLevel());

							// _handler is swapped before the old handler closes, so writes under
							// the lock reach an open handler. If creating the new handler throws,
							// _handler stays on the old file while _strToday already holds the new
							// date.
							FileHandler tmpHandler = _handler;
							_handler = handler;

							try
							{
								tmpHandler.close();
							}
							catch (Exception e)
							{}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * This and the accessors below require initiation to have opened a handler with a non-blank
	 * fileName.
	 */
	@Override
	public void setFormatter(Formatter newFormatter) throws SecurityException
	{
		_handler.setFormatter(newFormatter);
	}

	@Override
	public Formatter getFormatter()
	{
		return _handler.getFormatter();
	}

	@Override
	public void setEncoding(String encoding) throws SecurityException, UnsupportedEncodingException
	{
		_handler.setEncoding(encoding);
	}

	@Override
	public String getEncoding()
	{
		return _handler.getEncoding();
	}

	@Override
	public void setFilter(Filter newFilter) throws SecurityException
	{
		_handler.setFilter(newFilter);
	}

	@Override
	public Filter getFilter()
	{
		return _handler.getFilter();
	}

	@Override
	public void setErrorManager(ErrorManager em)
	{
		_handler.setErrorManager(em);
	}

	@Override
	public ErrorManager getErrorManager()
	{
		return _handler.getErrorManager();
	}

	@Override
	public void setLevel(Level newLevel) throws SecurityException
	{
		_handler.setLevel(newLevel);
	}

	@Override
	public Level getLevel()
	{
		return _handler.getLevel();
	}

	@Override
	public boolean isLoggable(LogRecord record)
	{
		return _handler.isLoggable(record);
	}
}
