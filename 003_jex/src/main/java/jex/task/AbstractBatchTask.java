/*
 * Base for batch tasks that reads the batch service info from the current context. It loads a
 * per-service properties file once, caches it, and writes it back on request. The counter helpers
 * update per-task totals in the batch info. The stop check combines the batch stop flag with the
 * context's force-stop flag.
 */
package jex.task;

import java.io.File;
import java.io.IOException;

import jex.JexContext;
import jex.sys.info.JexBatchServiceInfo;
import jex.sys.info.JexTaskInfo;
import jex.util.JexProperties;

public abstract class AbstractBatchTask extends AbstractTask {

	/**
	 * The first getJexProperties call fills this cache, and storeJexProperties writes only after
	 * it has been set.
	 */
	private JexProperties _prop = null;
	
	public AbstractBatchTask() {
		super();
	}

	/**
	 * @return JexProperties
	 * @throws IOException
	 */
	public JexProperties getJexProperties() throws IOException {
		if (_prop == null) {
	    	JexProperties prop = new JexProperties();
	    	// For a service id B01 the file is JEX_HOME/config/properties/B01.prop, using the
	    	// JEX_HOME system property.
	    	prop.load(new File(System.getProperty("JEX_HOME") + File.separator + "config" + File.separator + "properties", getJexBatchServiceInfo().getId() + ".prop"));
	    	_prop = prop;
		}
		return _prop;
	}
	
	/**
	 * @throws IOException
	 */
	public void storeJexProperties() throws IOException {
		if (_prop != null) {
			_prop.store(new File(System.getProperty("JEX_HOME") + File.separator + "config" + File.separator + "properties", getJexBatchServiceInfo().getId() + ".prop"));
		}
	}
	
	private JexBatchServiceInfo getJexBatchServiceInfo() {
		// Returns null outside a batch context, which turns the counter methods into no-ops.
		if ((JexContext.getJexContext() != null) && (JexContext.getJexContext().getJexServiceInfo() instanceof JexBatchServiceInfo)) {
			return (JexBatchServiceInfo)JexContext.getJexContext().getJexServiceInfo();
		} else {
			return null;
		}
	}
	
	/**
	 * 
	 * @param nCount
	 */
	public void setTotalCount(int nCount) {
		JexBatchServiceInfo batchSVCInfo = getJexBatchServiceInfo();
		if ((batchSVCInfo == null) || (batchSVCInfo.getBatchInfo() == null)) {
			return;
		}
		JexTaskInfo taskInfo = batchSVCInfo.getTaskInfo();
		batchSVCInfo.getBatchInfo().setTotalCount(taskInfo.getId(), nCount);
	}
	
	
	public void incrementSuccessCount() {
		JexBatchServiceInfo batchSVCInfo = getJexBatchServiceInfo();
		if ((batchSVCInfo == null) || (batchSVCInfo.getBatchInfo() == null)) {
			return;
		}
		JexTaskInfo taskInfo = batchSVCInfo.getTaskInfo();
		
		int nCount = batchSVCInfo.getBatchInfo().getSuccessCount(taskInfo.getId());
		// A negative stored count restarts at 1; otherwise the count is incremented, so 4 becomes
		// 5.
		if (nCount <0) {
			batchSVCInfo.getBatchInfo().setSuccessCount(taskInfo.getId(), 1);
		} else {
			batchSVCInfo.getBatchInfo().setSuccessCount(taskInfo.getId(), ++nCount);
		}
	}
	
	public void incrementErrorCount() {
		JexBatchServiceInfo batchSVCInfo = getJexBatchServiceInfo();
		if ((batchSVCInfo == null) || (batchSVCInfo.getBatchInfo() == null)) {
			return;
		}
		JexTaskInfo taskInfo = batchSVCInfo.getTaskInfo();
		
		int nCount = batchSVCInfo.getBatchInfo().getErrorCount(taskInfo.getId());
		// Uses the same rule as the success count: a negative value restarts at 1, otherwise 0
		// becomes 1.
		if (nCount < 0) {
			batchSVCInfo.getBatchInfo().setErrorCount(taskInfo.getId(), 1);
		} else {
			batchSVCInfo.getBatchInfo().setErrorCount(taskInfo.getId(), ++nCount);
		}
	}
	
	public boolean isStopBatch() {
		JexBatchServiceInfo batchSVCInfo = getJexBatchServiceInfo();
		if (batchSVCInfo == null) {
			return false;
		}
		// The batch-wide stop flag is checked before the context's force-stop flag, and either one
		// stops the batch.
		if (batchSVCInfo.getBatchInfo().isStopBatch() == true) {
			return true;
		} else if (JexContext.getJexContext().isForceStop() == true) {
			return true;
		} else {
			return false;
		}
	}
}
