package jex.resource.net.socket.nio.server;

import java.util.Map;

import jex.resource.net.socket.JexHostInfo;

/**
 * Server Socket 호스트 정보 및 속성
 */
public class JexServerSocketInfo {

	private JexHostInfo _hostInfo = null;

	private Map<String, String> _att;

	/**
	 * @param info
	 * @param att
	 */
	JexServerSocketInfo(JexHostInfo info, Map<String, String> att) {
		// Keeps the caller's map reference, so later changes by the caller show through
		// getAttribute.
		_hostInfo = info;
		_att = att;
	}

	/**
	 * @return
	 */
	public JexHostInfo getJexHostInfo() {
		return _hostInfo;
	}

	/**
	 * @return
	 */
	public Map<String, String> getAttribute() {
		return _att;
	}
}
