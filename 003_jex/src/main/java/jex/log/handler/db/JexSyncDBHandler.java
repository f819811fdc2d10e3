/*
 * Writes log records as database rows through one system connection opened at initiation. Each
 * published record becomes IDO data, either the object a JexDBLogRecord already carries or one
 * built from its attributes, and is executed on the connection. When execution fails and a backup
 * handler is configured, the data with the error attached goes to that logger as JSON.
 */
package jex.log.handler.db;

import java.util.Map;
import java.util.logging.LogRecord;

import jex.data.ido.JexIDOData;
import jex.data.item.JexIDODataItem;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogHandler;
import jex.log.JexLogger;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexSystemConnectionManager;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;

public class JexSyncDBHandler extends JexLogHandler
{
	private JexLogger _backupLogger = null;

	private JexConnection _con = null;
	
	private String _strBackupHandler = null;

	@Override
	public void initiation(Map<String, String> attribute) throws JexException
	{
		_con = JexSystemConnectionManager.createSystemConnection();
		// If the new connection reports an open transaction, that transaction is ended before any
		// record is written.
		if(_con.isTransaction())
			_con.endTransaction();
		
		_strBackupHandler = attribute.get("backupHandler");
		if(_strBackupHandler != null)
		{
			_backupLogger = JexLogFactory.getLogger(_strBackupHandler, this);
		}
	}

	@Override
	public void close() throws SecurityException
	{
		try
		{
			_con.close();
		}
		catch(Exception e)
		{}

		// With the connection null, toJexData returns null, so later records are dropped without
		// error.
		_con = null;
	}

	@Override
	public void flush()
	{
	}

	@Override
	public void publish(LogRecord record)
	{
		JexIDOData data = toJexData(record);
		if(data == null)
			return;

		try
		{
			_con.execute(data);
		}
		catch (Exception e)
		{
			e.printStackTrace();

			// Fall back to the backup logger with the record serialized as JSON
			if(_backupLogger != null)
			{
				JexDomainUtil.setErrorData(data, null, null, e);
				String json = JexDomainUtil.toJSONString(data);
				_backupLogger.info(json);
			}
		}
	}

	protected JexIDOData toJexData(LogRecord record)
	{
		if(JexUtil.isNull(_con) || !(record instanceof JexDBLogRecord))
			return null;

		JexDBLogRecord logRecord = (JexDBLogRecord) record;
		if(logRecord.getIDO() != null)
			return logRecord.getIDO();
		
		JexIDOData data = (JexIDOData) JexSystem.createJexData(logRecord.getIDOName());

		JexIDODataItem[] items = data.get_JexDataItems();
		for(JexIDODataItem item : items)
		{
			Object obj = logRecord.getAttribute(item.getId());
			if (JexUtil.isNull(obj))
				continue;

			JexDomainUtil.setValue(data, item, obj);
		}

		return data;
	}

}
