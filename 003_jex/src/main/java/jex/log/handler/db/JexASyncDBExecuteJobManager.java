/*
 * Checks each job the executer is given: if the handler's queue already holds more than the
 * maximum, a JexData job is written to the "full" backup folder and null is returned in its place.
 */
package jex.log.handler.db;

import jex.data.JexData;
import jex.util.executer.IJexExecuteJobManager;

public class JexASyncDBExecuteJobManager implements IJexExecuteJobManager {

	private int _nMaxQueueSize = -1;
	private JexASyncDBHandler _handler = null;

	public JexASyncDBExecuteJobManager(JexASyncDBHandler handler, int maxQueusize) {
		_nMaxQueueSize = maxQueusize;
		_handler = handler;
	}

	@Override
	public Object eventAddJob(Object obj) {
		if(_handler.getQueueSize() > _nMaxQueueSize && obj instanceof JexData){
			JexData data = (JexData) obj;
			_handler.createFileLog(data,JexASyncDBHandler.KEY_LOG_STEP_FULL);
			return null;
		}

		return obj;
	}

}
