package jex.resource.cci.imo;

import jex.resource.cci.JexConnection;
import jex.resource.cci.JexConnectionImpl;

public class JexIMOManager {
	/**
	 * Return IMO Connection
	 * 
	 * @return JexConnection jexIMOConnection
	 */
	public static JexConnection createIMOConnection() {
		// Builds a JexConnectionImpl with both constructor arguments null.
		return new JexConnectionImpl(null, null);
	}
}
