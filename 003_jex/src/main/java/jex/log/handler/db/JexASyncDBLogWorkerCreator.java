/*
 * Factory the executer uses to build each database log worker, passing the shared handler and the
 * fatchsize setting, 10 by default, from the handler's configuration map.
 */
package jex.log.handler.db;

import java.util.Map;

import jex.util.StringUtil;
import jex.util.executer.IJexWorker;
import jex.util.executer.IJexWorkerCreator;

public class JexASyncDBLogWorkerCreator implements IJexWorkerCreator {

	private Map<String,String> _config = null;
	private JexASyncDBHandler _handler = null;

	public JexASyncDBLogWorkerCreator(JexASyncDBHandler handler, Map<String,String> config) {
		_config = config ;
		_handler = handler;
	}

	@Override
	public IJexWorker createWorker() {
		return new JexASyncDBLogWorker(_handler,StringUtil.toInt(_config.get("fatchsize"),10));
	}
}
