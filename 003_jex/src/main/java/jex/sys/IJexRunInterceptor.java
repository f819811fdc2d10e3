package jex.sys;

import jex.enums.JexRunType;

/**
 * Hook told of the start and end of each service, task, BCS, IMO and IDO call (jex.xml
 * RunInterceptor/class). Runs and ends nest in matching order on one thread.
 */
public interface IJexRunInterceptor {

	/**
	 * A call starts.
	 *
	 * @param type   kind of call
	 * @param target the call's input (JexData, JexServiceInfo, ...)
	 */
	public void run(JexRunType type, Object target);

	/**
	 * A call starts, with extra values (for IDO: the input data or list).
	 */
	public void run(JexRunType type, Object target, Object... param);

	/**
	 * The call started by the matching run ends.
	 */
	public void end(JexRunType type, Object target);

	/**
	 * The call started by the matching run ends, with extra values (for a service: its result).
	 */
	public void end(JexRunType type, Object target, Object... param);
}
