package jex.sys.impl;

import jex.JexContext;
import jex.data.IJexDataChecker;
import jex.data.JexData;
import jex.data.JexDefaultDataChecker;
import jex.enums.JexTransactionManager;
import jex.resource.JexDefaultResouceManager;
import jex.resource.JexResourceManager;
import jex.resource.cci.ido.JexIDOParameterAgent;
import jex.resource.cci.ido.JexIDOParameterAgentForDefault;
import jex.sys.IJexBIZClassManager;
import jex.sys.JexErrorManager;
import jex.sys.JexSystem;
import jex.sys.info.JexServiceInfo;
import jex.util.BusinessDateUtil;
import jex.util.JexDefaultBusinessDateUtil;

/**
 * The project's default class manager (jex.xml classmanger/class): a JexDefaultResouceManager per
 * run, and one shared JexDefaultErrorManager, JexDefaultDataChecker, JexDefaultBusinessDateUtil
 * (Monday to Friday) and JexIDOParameterAgentForDefault.
 */
public class JexDefaultBIZClassManager implements IJexBIZClassManager {

	private final JexErrorManager _errorManager = new JexDefaultErrorManager();
	private final IJexDataChecker _dataChecker = new JexDefaultDataChecker();
	private final BusinessDateUtil _businessDateUtil = new JexDefaultBusinessDateUtil();
	private final JexIDOParameterAgent _parameterAgent = new JexIDOParameterAgentForDefault();

	/**
	 * The manager takes the input's _UUID_ attribute, the service id, the system language and the
	 * transaction type of the service's task (batch tasks: BATCH_MANAGER).
	 */
	public JexResourceManager createJexResouceManager(JexServiceInfo info, JexData data) {
		Object uuid = data != null ? data.getAttribute(JexContext.KEY_UUID) : null;
		JexTransactionManager trtype = info.getTaskInfo() != null ? info.getTaskInfo().getTransactionType() : null;
		return new JexDefaultResouceManager(uuid != null ? uuid.toString() : null, info.getId(), JexSystem.getDefaultLang(), info, trtype);
	}

	public JexErrorManager getJexErrorManager() {
		return _errorManager;
	}

	public IJexDataChecker getJexDataChecker() {
		return _dataChecker;
	}

	public BusinessDateUtil getBusinessDateUtil() {
		return _businessDateUtil;
	}

	public JexIDOParameterAgent getJexIDOParameterAgent() {
		return _parameterAgent;
	}
}
