/*
 * A dynamic proxy stands in for a JexConnection. isTransaction reports a flag that starts true and
 * that rollback and commit clear. Those two calls and close also append their names to
 * BizData.EVENTS.
 */
package jex.sys.biz;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jex.resource.cci.JexConnection;

/**
 * A JexConnection in a transaction until its rollback or commit; records rollback, commit and
 * close in BizData.EVENTS.
 */
public class BizConnection implements InvocationHandler {

	private boolean _bTransaction = true;

	public static JexConnection create() {
		return (JexConnection) Proxy.newProxyInstance(JexConnection.class.getClassLoader(),
				new Class<?>[] { JexConnection.class }, new BizConnection());
	}

	public Object invoke(Object proxy, Method method, Object[] args) {
		String strName = method.getName();
		if ("isTransaction".equals(strName)) {
			return _bTransaction;
		}
		if ("rollback".equals(strName) || "commit".equals(strName) || "close".equals(strName)) {
			// Rollback or commit sets the flag to false; close leaves it as it is.
			_bTransaction &= "close".equals(strName);
			BizData.EVENTS.add(strName);
		}
		// equals and hashCode work by identity; any other method returns null.
		if ("equals".equals(strName)) {
			return proxy == args[0];
		}
		if ("hashCode".equals(strName)) {
			return System.identityHashCode(proxy);
		}
		return null;
	}
}
