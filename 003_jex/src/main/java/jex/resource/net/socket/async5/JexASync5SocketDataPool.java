/*
 * Keeps a concurrent map from an id to a JexASync5Socket; register stores or replaces the socket
 * for that id, and unregister removes it and returns it.
 */
package jex.resource.net.socket.async5;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JexASync5SocketDataPool {
	private Map<String, JexASync5Socket> _pool = new ConcurrentHashMap<String, JexASync5Socket>();

	/**
	 * @param id
	 * @param asyncSocket
	 */
	protected void register(String id, JexASync5Socket asyncSocket) {
		_pool.put(id, asyncSocket);
	}

	/**
	 * @param id
	 */
	protected JexASync5Socket unregister(String id) {
		// Returns null when nothing is registered under the id.
		return _pool.remove(id);
	}
}
