/*
 * Drives JexWASContextListener through a start, a stop and a second start, using a ServletContext
 * built as a dynamic proxy. The proxy answers init parameters from a map, the temporary folder as
 * the real path, and resources from the test classpath. After the first start the test checks the
 * system properties the listener set, the config file under JEX_HOME, the class manager, and the
 * event that the jex.xml context listener pushed onto the shared BizData.EVENTS queue. The second
 * start registers a deploy listener around the call and expects that listener's event before the
 * context event.
 */
package jex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jex.sys.IDepolyListener;
import jex.sys.JexDeployManager;
import jex.sys.JexSystem;
import jex.sys.biz.BizData;
import jex.sys.impl.JexDefaultBIZClassManager;

/**
 * Start and stop as a servlet container does it, with a plain ServletContext. JEX_HOME is already
 * set (test-classes), so the listener keeps it.
 */
public class JexWASContextListenerTest {

	@Test
	public void startsAndStopsJex(@TempDir Path webapp) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("JEX.init.parameter.file", "jex/was.properties");
		params.put("JEX.sys.name", "jex.test.was.name");
		// JEX.sys.name names a system property key rather than a value, so the test sets that key
		// to node1; the jex.test.was.node assertion below expects the listener to have taken the
		// node name from it.
		System.setProperty("jex.test.was.name", "node1");
		final String strRealPath = webapp.toString();
		ServletContext servletContext = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletContext.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getInitParameter":
						return params.get(args[0]);
					case "getRealPath":
						return strRealPath;
					case "getResourceAsStream":
						return JexWASContextListenerTest.class.getResourceAsStream("/" + args[0]);
					case "toString":
						return "test context";
					default:
						// Every other ServletContext method answers null, so a call to one that
						// returns a primitive would fail inside the proxy.
						return null;
					}
				});
		ServletContextEvent event = new ServletContextEvent(servletContext);
		JexWASContextListener listener = new JexWASContextListener();
		// The queue is static and shared with other tests, so it is cleared first; leftover events
		// would break the poll assertions.
		BizData.EVENTS.clear();

		listener.contextInitialized(event);
		assertEquals("common", System.getProperty("jex.test.was"));
		assertEquals("node1", System.getProperty("jex.test.was.node"));
		assertEquals(strRealPath, System.getProperty("JEX_CONTEXT_HOME"));
		assertTrue(new File(JexSystem.getJexHome(), "config/jex.xml").isFile());
		assertTrue(JexSystem.getClassManager() instanceof JexDefaultBIZClassManager);
		// the context listener of jex.xml
		assertEquals("context initialized", BizData.EVENTS.poll());

		listener.contextDestroyed(event);
		assertEquals("context destroyed", BizData.EVENTS.poll());

		// started again in the same JVM: the deploy listeners are told first (JEX then stays
		// started, as the other tests have it)
		IDepolyListener deployListener = () -> BizData.EVENTS.add("redeployed");
		JexDeployManager.addDeployListener(deployListener);
		try {
			listener.contextInitialized(event);
		} finally {
			// Removed in finally so the listener stays registered for no later test, even when the
			// start throws.
			JexDeployManager.removeDeployListener(deployListener);
		}
		assertEquals("redeployed", BizData.EVENTS.poll());
		assertEquals("context initialized", BizData.EVENTS.poll());
	}
}
