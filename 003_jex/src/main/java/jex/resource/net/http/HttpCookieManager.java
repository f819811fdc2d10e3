package jex.resource.net.http;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Cookie jar of one client session: storeCookies keeps the Set-Cookie headers of a response and
 * setCookies sends the matching ones (host or domain, path, secure, not expired) with the next
 * request. It is Serializable, so it can be kept in an HTTP session.
 */
public class HttpCookieManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Cookie> _cookies = new ArrayList<Cookie>();

	public static HttpCookieManager createCookieManager() {
		return new HttpCookieManager();
	}

	/**
	 * Adds a Cookie header with the cookies that match the connection's URL. Call it before the
	 * connection connects.
	 */
	public synchronized void setCookies(HttpURLConnection conn) {
		URL url = conn.getURL();
		String strPath = url.getPath().length() == 0 ? "/" : url.getPath();
		long lNow = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();

		for (Iterator<Cookie> ite = _cookies.iterator(); ite.hasNext();) {
			Cookie c = ite.next();
			if (c.expires != -1 && c.expires <= lNow) {
				ite.remove();
				continue;
			}
			if (!c.matches(url.getHost(), strPath, "https".equalsIgnoreCase(url.getProtocol()))) continue;
			if (sb.length() > 0) sb.append("; ");
			sb.append(c.name).append("=").append(c.value);
		}
		if (sb.length() > 0) conn.setRequestProperty("Cookie", sb.toString());
	}

	/**
	 * Keeps the cookies of the response's Set-Cookie headers; a cookie with the same name, domain
	 * and path replaces the kept one, and Max-Age 0 removes it.
	 */
	public synchronized void storeCookies(HttpURLConnection conn) throws IOException {
		URL url = conn.getURL();
		for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
			if (entry.getKey() == null || !(entry.getKey().equalsIgnoreCase("Set-Cookie") || entry.getKey().equalsIgnoreCase("Set-Cookie2"))) continue;
			for (String strHeader : entry.getValue()) {
				List<HttpCookie> list;
				try {
					list = HttpCookie.parse(strHeader);
				} catch (IllegalArgumentException e) {
					continue;
				}
				for (HttpCookie hc : list) {
					store(new Cookie(hc, url));
				}
			}
		}
	}

	private void store(Cookie cookie) {
		for (Iterator<Cookie> ite = _cookies.iterator(); ite.hasNext();) {
			Cookie c = ite.next();
			if (c.name.equals(cookie.name) && c.domain.equalsIgnoreCase(cookie.domain) && c.path.equals(cookie.path)) ite.remove();
		}
		if (cookie.expires == -1 || cookie.expires > System.currentTimeMillis()) _cookies.add(cookie);
	}

	@Override
	public synchronized String toString() {
		return new StringBuilder("HttpCookieManager").append(_cookies).toString();
	}

	/**
	 * One kept cookie; expires is -1 for a session cookie.
	 */
	private static class Cookie implements Serializable {
		private static final long serialVersionUID = 1L;

		String name;
		String value;
		String domain;
		String path;
		boolean hostOnly;
		boolean secure;
		long expires;

		Cookie(HttpCookie hc, URL url) {
			name = hc.getName();
			value = hc.getValue();
			// Without a Domain attribute the cookie goes back to the same host only.
			hostOnly = hc.getDomain() == null;
			domain = hostOnly ? url.getHost() : hc.getDomain();
			if (hc.getPath() != null) {
				path = hc.getPath();
			} else {
				// Default path: the request path up to its last "/".
				int nIndex = url.getPath().lastIndexOf('/');
				path = nIndex > 0 ? url.getPath().substring(0, nIndex) : "/";
			}
			secure = hc.getSecure();
			expires = hc.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + hc.getMaxAge() * 1000L;
		}

		boolean matches(String host, String requestPath, boolean https) {
			if (secure && !https) return false;
			if (hostOnly ? !domain.equalsIgnoreCase(host) : !(domain.equalsIgnoreCase(host) || HttpCookie.domainMatches(domain, host))) return false;
			if (!requestPath.startsWith(path)) return false;
			return path.endsWith("/") || requestPath.length() == path.length() || requestPath.charAt(path.length()) == '/';
		}

		@Override
		public String toString() {
			return new StringBuilder(name).append("=").append(value).append(" (").append(domain).append(path).append(")").toString();
		}
	}
}
