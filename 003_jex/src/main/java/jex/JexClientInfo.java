/*
 * Typed view over a JexContext attribute map: each setter stores a non-null string under a fixed
 * JexContext key, and each getter reads it back cast to String.
 */
package jex;

import java.util.Map;

public class JexClientInfo {

	/**
	 * The map JexContext passes in, so these values show through its getAttribute and are cleared
	 * when it closes.
	 */
	private Map<Object, Object> _mapAttribute = null;

	JexClientInfo(Map<Object, Object> att) {

		_mapAttribute = att;
	}

	private Object getAttribute(Object obj) {

		return _mapAttribute.get(obj);
	}

	private void setAttribute(Object key, Object value) {

		_mapAttribute.put(key, value);
	}

	public void setUserId(String id) {

		// A null id is ignored rather than removing the key, so any earlier value stays.
		if (id != null) {
			setAttribute(JexContext.KEY_USR_ID, id);
		}
	}

	public String getUserId() {

		// Throws ClassCastException if a non-String was stored under this key through
		// JexContext.setAttribute.
		return (String) getAttribute(JexContext.KEY_USR_ID);
	}

	public void setUserIP(String ip) {

		if (ip != null) {
			setAttribute(JexContext.KEY_USR_IP, ip);
		}
	}

	public String getUserIP() {

		return (String) getAttribute(JexContext.KEY_USR_IP);
	}

	public void setUUId(String id) {

		if (id != null) {
			this.setAttribute(JexContext.KEY_UUID, id);
		}
	}

	public String getUUId() {

		return (String) getAttribute(JexContext.KEY_UUID);
	}

	public void setLoginUUId(String id) {

		if (id != null) {
			this.setAttribute(JexContext.KEY_LGIN_UUID, id);
		}
	}

	public String getLoginUUId() {

		return (String) this.getAttribute(JexContext.KEY_LGIN_UUID);
	}

	public void setLogUUId(String id) {

		if (id != null) {
			setAttribute(JexContext.KEY_LOG_ID, id);
		}
	}

	public String getLogUUId() {

		return (String) getAttribute(JexContext.KEY_LOG_ID);
	}

}
