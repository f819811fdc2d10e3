package jex.sys.biz;

import jex.IJexContextListener;

/**
 * Context listener of the tests' jex.xml (context/listener): records the events.
 */
public class BizContextListener implements IJexContextListener {

	public void contextInitialized() {
		BizData.EVENTS.add("context initialized");
	}

	public void contextDestroyed() {
		BizData.EVENTS.add("context destroyed");
	}
}
