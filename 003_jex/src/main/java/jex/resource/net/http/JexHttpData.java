package jex.resource.net.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jex.util.JexUtil;

/**
 * Request and response of the older JexHttpClientAdapter.execute(JexHttpData): the adapter
 * copies the request into a JexHttpParameter and sets the connection of the response here.
 * @deprecated use JexHttpParameter and JexHttpResult
 */
@Deprecated
public class JexHttpData {

	private String _strURL = null;
	private Map<String, String> _mapInputHeader = null;
	private String _strStringInput = null;
	private Map<String, List<String>> _mapData = null;
	private Map<String, List<File>> _mapFileData = null;
	private InputStream _inputStream = null;
	private HttpCookieManager _cookieManager = null;
	private HttpURLConnection _conn = null;

	public JexHttpData() {
	}

	public String getURL() {
		return _strURL;
	}
	public void setURL(String url) {
		_strURL = url;
	}

	/**
	 * Request headers, one value per name; null when none was set.
	 */
	public Map<String, String> getInputHeader() {
		return _mapInputHeader;
	}
	public void setInputHeader(String name, String value) {
		if (_mapInputHeader == null) _mapInputHeader = new LinkedHashMap<String, String>();
		_mapInputHeader.put(name, value);
	}

	public String getStringInput() {
		return _strStringInput;
	}
	public void setStringInput(String input) {
		_strStringInput = input;
	}

	public Map<String, List<String>> getMapData() {
		return _mapData;
	}

	public Map<String, List<File>> getFileMapData() {
		return _mapFileData;
	}

	public InputStream getInputStreamData() {
		return _inputStream;
	}
	public void setInputStreamData(InputStream in) {
		_inputStream = in;
	}

	public HttpCookieManager getCookieManager() {
		return _cookieManager;
	}
	public void setCookieManager(HttpCookieManager manager) {
		_cookieManager = manager;
	}

	public void setHttpURLConnection(HttpURLConnection conn) {
		_conn = conn;
	}

	/**
	 * The response body of the connection set by the adapter, as text in the charset of its
	 * Content-Type (else the platform's).
	 */
	public String getResultString() throws IOException {
		InputStream in = _conn.getInputStream();
		try {
			return JexHttpResult.toString(_conn, JexUtil.loadStream(in, -1));
		} finally {
			JexUtil.close(in);
		}
	}
}
