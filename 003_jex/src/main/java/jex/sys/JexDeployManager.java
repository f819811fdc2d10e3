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
}
