package jex.sys;

import jex.data.IJexDataChecker;
import jex.data.JexData;
import jex.resource.JexResourceManager;
import jex.resource.cci.ido.JexIDOParameterAgent;
import jex.sys.info.JexServiceInfo;
import jex.util.BusinessDateUtil;

/**
 * Site factory for the parts a service run needs, named in jex.xml by classmanger/class and made
 * once by JexSystem. jex.sys.impl.JexDefaultBIZClassManager is the project's default.
 */
public interface IJexBIZClassManager {

	/**
	 * A new resource manager for one service (or batch task) run.
	 *
	 * @param info service being run
	 * @param data the run's input
	 * @return JexResourceManager
	 */
	public JexResourceManager createJexResouceManager(JexServiceInfo info, JexData data);

	/**
	 * Builds error results and decides rollbacks.
	 *
	 * @return JexErrorManager
	 */
	public JexErrorManager getJexErrorManager();

	/**
	 * Tells whether a result is in error. AbstractBCS.executeCCS uses it without a null check.
	 *
	 * @return IJexDataChecker
	 */
	public IJexDataChecker getJexDataChecker();

	/**
	 * Business-day type of today. Service hours accept null; the batch scheduler does not.
	 *
	 * @return BusinessDateUtil
	 */
	public BusinessDateUtil getBusinessDateUtil();

	/**
	 * Binds and reads IDO parameters; called from a field initializer, so it throws nothing.
	 *
	 * @return JexIDOParameterAgent
	 */
	public JexIDOParameterAgent getJexIDOParameterAgent();
}
