package jex.sys;

import java.util.List;
import java.util.Vector;

/**
 * Registry of redeploy listeners. Listeners register from static initialisers, so this class
 * touches no other JEX class.
 */
public class JexDeployManager {

	private static final List<IDepolyListener> _listeners = new Vector<IDepolyListener>();

	private JexDeployManager() {
	}

	public static void addDeployListener(IDepolyListener listener) {
		if (listener == null) {
			return;
		}

		_listeners.add(listener);
	}

	public static void removeDeployListener(IDepolyListener listener) {
		_listeners.remove(listener);
	}

	/**
	 * Calls redepoly on every listener in the order they were added. A listener that throws is
	 * reported on System.err and the rest are still told.
	 */
	public static void redeploy() {
		IDepolyListener[] snapshot = _listeners.toArray(new IDepolyListener[0]);

		for (IDepolyListener listener : snapshot) {
			try {
				listener.redepoly();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
