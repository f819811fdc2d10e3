/*
 * Runs one batch on the current thread, which is named after the batch id while a new
 * JexLocalBatchPerfrom works; setBatchInfo must be called first, since run reads that id.
 */
package jex.batch.runner;

import jex.batch.JexBatchInfo;
import jex.batch.perform.JexLocalBatchPerfrom;

public class JexLocalBatchRunner implements IJexBatchRunner {

	private JexBatchInfo _batchInfo	= null;
	
	public void setBatchInfo(JexBatchInfo info){
		this._batchInfo = info;
	}
	
	public JexBatchInfo getBatchInfo(){
		return _batchInfo;
	}
	
	public void run() {
		String strThreadId = Thread.currentThread().getName();
		Thread.currentThread().setName(getBatchInfo().getBatchId());
		new JexLocalBatchPerfrom().performBatch(getBatchInfo());
		Thread.currentThread().setName(strThreadId);
	}
}
