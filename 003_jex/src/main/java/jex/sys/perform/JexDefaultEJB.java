package jex.sys.perform;

import java.io.Serializable;

import jex.sys.JexTaskUtil;

/**
 * The bean side of IJexEJB, the counterpart of JexHttpServerAdapter: what JexEJBPerfrom looks up
 * on the other node. It runs the service or task named by the JEX JSON on this node through
 * JexTaskUtil (default perform) and answers the result as JEX JSON. A container deploys it as a
 * remote session bean with IJexEJB as its remote interface and binds it under the lookup name of
 * the caller's resource/net/ejb entry.
 */
public class JexDefaultEJB implements IJexEJB, Serializable {

	private static final long serialVersionUID = 1L;

	public String performService(String input) {
		return JexTaskUtil.performServiceJSON(input);
	}

	public String performTask(String input) {
		return JexTaskUtil.performTaskJSON(input);
	}
}
