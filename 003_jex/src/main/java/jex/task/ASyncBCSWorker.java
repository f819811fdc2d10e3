/*
 * Runs one asynchronous BCS call for each item handed to process. Each call runs inside a fresh
 * context that is linked to the parent context captured at construction and is closed afterwards.
 * When the parent runs a batch service, the child gets a new batch service info built around a
 * clone of the parent's task info. Otherwise the child reuses the parent's service info.
 */
package jex.task;

import jex.JexContext;
import jex.batch.JexBatchInfo;
import jex.data.JexData;
import jex.enums.JexState;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.sys.info.JexBatchServiceInfo;
import jex.sys.info.JexBatchTaskInfo;
import jex.sys.info.JexServiceInfo;
import jex.util.executer.IJexWorker;
import jex.util.seq.JexMemorySeq;

public class ASyncBCSWorker implements IJexWorker {
	
	private static JexMemorySeq SEQ =  new JexMemorySeq("ASyncBCS", 6, 0);
	
	private JexContext _parentContext = null;

	public ASyncBCSWorker(JexContext parent) {
		_parentContext = parent;
		
	}
	
	@Override
	public void destroy() {
	}

	@Override
	public void initiation() {
	}

	@Override
	public void process(Object obj) throws Throwable {
		// Items are dropped without any work when there is no parent or when the parent is no
		// longer RUNNABLE.
		if (_parentContext ==  null) {
			return;
		} else if (_parentContext.getContextState() != JexState.RUNNABLE) {
			return;
		}
		
		
		JexData data = (JexData)obj;
		JexServiceInfo serviceInfo = null;
		if (_parentContext.getJexServiceInfo() instanceof JexBatchServiceInfo) {
			// batch context: run with a copy of the parent's batch task info
			JexBatchServiceInfo batchServiceInfo = (JexBatchServiceInfo)_parentContext.getJexServiceInfo();
			JexBatchInfo batchInfo =  batchServiceInfo.getBatchInfo();
			JexBatchTaskInfo batchTaskInfo = ((JexBatchTaskInfo)batchServiceInfo.getTaskInfo()).clone();
			serviceInfo = new JexBatchServiceInfo(null, batchInfo.getBatchId(), batchTaskInfo, "Batch_ASyncBCS", batchTaskInfo.getBatchTaskInput());
		} else {
			serviceInfo = _parentContext.getJexServiceInfo();
		}
		
		
		JexContext context = null;
		
		 
		try {
			context = JexContext.getJexContext(serviceInfo);
			context.setParentContext(_parentContext);
			context.setJexResourceManager(JexSystem.getClassManager().createJexResouceManager(serviceInfo, data));
			JexTaskUtil.performBCS(data);
		} finally {
			// Context stays null if getJexContext threw, so the null check is needed. Exceptions
			// from close are swallowed so they never hide one thrown by performBCS.
			if (context != null) {
				try {
					context.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	@Override
	public void processWhiteObject(boolean coreWorker) {
		
	}

}
