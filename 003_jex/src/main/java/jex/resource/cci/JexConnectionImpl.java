/*
 * Routes each request to a connection for the data's target and caches one connection per target
 * in a pool. On first use it builds the resource name as prefix + target + suffix, fetches it from
 * the context's resource manager, then applies any open transaction, system mode and timeout to
 * it. Execute calls push and pop a call-stack entry when a context exists. Transaction calls reach
 * every pooled connection, and close closes them all, clears the pool and drops the resource
 * manager.
 */
package jex.resource.cci;

import java.io.IOException;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataAbstractImpl;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.enums.JexLANG;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.exception.JexResourceNotFoundException;
import jex.resource.JexDefaultResouceManager;
import jex.resource.JexResourceManager;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.StringUtil;

public class JexConnectionImpl
implements JexConnection
{
	/**
	 * Keyed by the bare target, so prefix and suffix matter only when a connection is first
	 * fetched.
	 */
	private java.util.concurrent.ConcurrentHashMap<String, JexConnection> _poolCon = new java.util.concurrent.ConcurrentHashMap<String, JexConnection>();

	private boolean _bBeginTransaction = false;
	private boolean _bSystemMode = false;
	/**
	 * -1 means no timeout was set, and getConnection passes on only other values.
	 */
	private int _nTimeout = -1;

	private String _strPrefix = null;
	private String _strSuffix = null;

	public JexConnectionImpl(String prefix, String suffix)
	{
		// Both parts are trimmed and wrap the target in getConnection: with an empty prefix,
		// suffix "_SYSTEM" and target "A", the resource name is "A_SYSTEM".
		this._strPrefix = StringUtil.null2void(prefix).trim();
		this._strSuffix = StringUtil.null2void(suffix).trim();
	}

	public void setSystemMode()
	{
		this._bSystemMode = true;
	}

	public boolean isSystemMode() {
		return this._bSystemMode;
	}

	/**
	 * The thread's context; a system connection used outside a request makes none, and then keeps
	 * no call stack.
	 */
	private JexContext getContext() {
		return JexContext.getJexContext(!isSystemMode());
	}

	private void checkForceStop() {
		// Runs before every connection lookup: a request flagged for force stop fails with
		// JEXS3000007, and system connections skip the check.
		if ((!isSystemMode()) && (JexContext.getJexContext().isForceStop()))
			throw JexExceptionManager.toJexRuntimeException("JEXS3000007");
	}

	public String getId() {
		return "JEXConnectionImpl";
	}

	/**
	 * Set only when this object built its own default manager, so close frees that manager but not
	 * one owned by the context.
	 */
	private boolean _bFreeResouce = false;

	private JexResourceManager _resourceManager = null;

	private JexResourceManager getResourceManager()
	{
		if (this._resourceManager == null) {
			this._resourceManager = getContext() == null ? null : getContext().getJexResourceManager();
			if (this._resourceManager == null) {
				if (isSystemMode()) {
					// system mode falls back to a private default manager, freed again on close
					this._resourceManager = new JexDefaultResouceManager(null, "", JexLANG.KR, null, null);

					this._bFreeResouce = true;
				} else {
					throw new JexResourceNotFoundException("", "JEXResourceManager null");
				}
			}
		}return this._resourceManager;
	}

	private JexConnection getConnection(JexData data) throws JexException
	{
		checkForceStop();

		JexDataAbstractImpl targetData = (JexDataAbstractImpl)data;

		// A cached connection is returned as is, so later changes to the timeout do not reach it.
		JexConnection result = this._poolCon.get(targetData.get_Target());
		if (result == null)
		{
			result = (JexConnection)getResourceManager().getResource(this._strPrefix + targetData.get_Target() + this._strSuffix);

			// A transaction already begun on this object is also started on each new connection,
			// so targets reached later join it.
			if (this._bBeginTransaction) {
				result.beginTransaction();
			}

			if (isSystemMode()) {
				result.setSystemMode();
			}
			this._poolCon.put(targetData.get_Target(), result);
			
			// Only an explicit timeout is passed on; the default -1 leaves the resource's own
			// setting.
			if(this.getSoTimeout()!=-1) result.setSoTimeout(this.getSoTimeout());
		}

		return result;
	}

	private JexConnection[] getArrayCon() {
		// An empty pool gives null rather than an empty array, and every caller checks for null
		// first.
		if (this._poolCon.size() < 1) {
			return null;
		}

		JexConnection[] result = new JexConnection[this._poolCon.size()];
		this._poolCon.values().toArray(result);

		return result;
	}

	public void beginTransaction()
		throws JexException
	{
		// The flag is set even when the pool is empty, so connections created later start a
		// transaction in getConnection.
		this._bBeginTransaction = true;

		JexConnection[] CONS = getArrayCon();
		if (CONS == null) {
    		return;
    	}

		for (JexConnection con : CONS) {
			if (con != null) {
				con.beginTransaction();
			}

		}

	}

	public void close()
		throws IOException
	{
		JexConnection[] CONS = getArrayCon();
		// Keeps only the first IOException so that every connection is still closed; it is
		// rethrown after cleanup.
		IOException error = null;
		if (CONS != null) {
			for (JexConnection con : CONS) {
				if (con != null) {
					try {
						con.close();
					} catch (IOException e) {
						if (error == null) {
							error = e;
						}
					}
				}
			}
		}

		this._poolCon.clear();

		// Only a manager built by getResourceManager is freed, and a failure here does not stop
		// close.
		if (this._bFreeResouce) {
			try {
				this._resourceManager.freeResource();
			}
			catch (Exception e) {
			}
		}
		this._resourceManager = null;
		if (error != null) {
			throw error;
		}
	}

	public void commit()
		throws JexException
	{
		JexConnection[] CONS = getArrayCon();
		if (CONS == null) {
    		return;
    	}
		for (JexConnection con : CONS) {
			if (con != null) {
				con.commit();
			}
		}
	}

	public void endTransaction()
		throws JexException
	{
		// Clearing the flag stops new connections from starting a transaction, and pooled ones get
		// endTransaction below.
		this._bBeginTransaction = false;

		JexConnection[] CONS = getArrayCon();
		if (CONS == null) {
    		return;
    	}
		for (JexConnection con : CONS) {
			if (con != null) {
				con.endTransaction();
			}
		}
	}

	public JexData execute(JexData data)
		throws JexException
	{
		try
		{
			// The finally block pops what was pushed, so the context's call stack stays balanced
			// when execute throws.
			if (getContext() != null) getContext().pushCallStackData(data);
			return getConnection(data).execute(data);
		} finally {
			if (getContext() != null) getContext().popCallStackData();
		}
	}

	public JexData execute(JexData data, boolean throwErr)
		throws JexException, JexBIZException
	{
		try
		{
			if (getContext() != null) getContext().pushCallStackData(data);
			return getConnection(data).execute(data, throwErr);
		} finally {
			if (getContext() != null) getContext().popCallStackData();
		}
	}

	public JexDataList executeBatch(JexDataList list)
		throws JexException
	{
		// The whole list goes to one connection, so entries with other targets still run on the
		// first entry's connection.
		list.beforeFirst();

		// the first entry decides which target connection runs the batch
		if (list.next())
		{
			JexData data = list.get();

			try
			{
				if (getContext() != null) getContext().pushCallStackData(data);
				return getConnection(data).executeBatch(list);
			} finally {
				if (getContext() != null) getContext().popCallStackData();
			}
		}

		// An empty list returns a new empty list without touching the pool or the resource
		// manager.
		return new JexDataLinkedList();
	}

	public JexDataList executeList(JexData data)
		throws JexException
	{
		try
		{
			if (getContext() != null) getContext().pushCallStackData(data);
			return getConnection(data).executeList(data);
		} finally {
			if (getContext() != null) getContext().popCallStackData();
		}
	}

	public JexDataList executeList(JexData data, boolean throwErr)
		throws JexException, JexBIZException
	{
		try
		{
			if (getContext() != null) getContext().pushCallStackData(data);
			return getConnection(data).executeList(data, throwErr);
		}
		finally {
			if (getContext() != null) getContext().popCallStackData();
		}
	}

	public boolean isTransaction()
		throws JexException
	{
		// Reports this object's flag only, not the state of the pooled connections.
		return this._bBeginTransaction;
	}

	public void rollback() throws JexException {
		JexConnection[] CONS = getArrayCon();
		if (CONS == null) {
    		return;
    	}
		for (JexConnection con : CONS)
			if (con != null)
				con.rollback();
	}

	@Override
	public void setSoTimeout(int remoteServerTimeout) {
		// Only connections created after this call get the value; pooled ones keep their timeout.
		this._nTimeout=remoteServerTimeout;
	}

	@Override
	public int getSoTimeout() {
		return this._nTimeout;
	}
}
