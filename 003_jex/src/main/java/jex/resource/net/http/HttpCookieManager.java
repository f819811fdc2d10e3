package jex.resource.net.http;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookies of one client session: storeCookies keeps the name=value pairs of a response's
 * Set-Cookie headers per host and setCookies sends the host's pairs with the next request. It is
 * Serializable, so it can be kept in an HTTP session.
 */
public class HttpCookieManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Map<String, String>> _cookies = new HashMap<String, Map<String, String>>();

	public static HttpCookieManager createCookieManager() {
		return new HttpCookieManager();
	}

	/**
	 * Adds a Cookie header with the pairs kept for the connection's host. Call it before the
	 * connection connects.
	 */
	public synchronized void setCookies(HttpURLConnection conn) {
		Map<String, String> cookies = _cookies.get(conn.getURL().getHost());
		if (cookies == null) return;
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			if (sb.length() > 0) sb.append("; ");
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		conn.setRequestProperty("Cookie", sb.toString());
	}

	/**
	 * Keeps the name=value pair of each Set-Cookie header of the response (its attributes are not
	 * read); a name kept before takes the new value.
	 */
	public synchronized void storeCookies(HttpURLConnection conn) throws IOException {
		String strHost = conn.getURL().getHost();
		for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(entry.getKey())) continue;
			for (String strHeader : entry.getValue()) {
				String strPair = strHeader.split(";")[0];
				int nIndex = strPair.indexOf('=');
				if (nIndex <= 0) continue;
				if (!_cookies.containsKey(strHost)) _cookies.put(strHost, new LinkedHashMap<String, String>());
				_cookies.get(strHost).put(strPair.substring(0, nIndex).trim(), strPair.substring(nIndex + 1).trim());
			}
		}
	}

	@Override
	public synchronized String toString() {
		return new StringBuilder("HttpCookieManager").append(_cookies).toString();
	}
}
