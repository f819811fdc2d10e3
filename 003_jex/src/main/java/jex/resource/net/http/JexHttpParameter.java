package jex.resource.net.http;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request of JexHttpClientAdapter. The body is, in this order of precedence, the string
 * input, the parameter map (form encoded) or the input stream; a multipart request sends the
 * parameter and file maps as multipart/form-data. Defaults: POST, not multipart, the adapter's
 * URL, charset and timeouts.
 */
public class JexHttpParameter {

	private String _strURL = null;
	private String _strStringInput = null;
	private Map<String, List<String>> _mapParameter = null;
	private Map<String, List<File>> _mapFileParameter = null;
	private InputStream _inputStream = null;
	private Map<String, List<String>> _mapHeaders = null;
	private HttpCookieManager _cookieManager = null;
	private String _strCharSet = null;
	private int _nTimeOut = 0;
	private boolean _bPOST = true;
	private boolean _bMultipart = false;
	private boolean _bResultToMemory = false;

	public JexHttpParameter() {
	}

	/**
	 * Null means the adapter's action URL.
	 */
	public String getURL() {
		return _strURL;
	}
	public void setURL(String url) {
		_strURL = url;
	}

	public String getStringInput() {
		return _strStringInput;
	}
	public void setStringInput(String input) {
		_strStringInput = input;
	}

	public Map<String, List<String>> getParameterMap() {
		return _mapParameter;
	}
	public void setParameterMap(Map<String, List<String>> map) {
		_mapParameter = map;
	}

	public Map<String, List<File>> getFileParameterMap() {
		return _mapFileParameter;
	}
	public void setParameterFileMap(Map<String, List<File>> map) {
		_mapFileParameter = map;
	}

	public InputStream getInputStreamData() {
		return _inputStream;
	}
	public void setInputStreamData(InputStream in) {
		_inputStream = in;
	}

	/**
	 * Request headers, each name with its values in the order set; null when none was set.
	 */
	public Map<String, List<String>> getHeaders() {
		return _mapHeaders;
	}
	/**
	 * Adds a value to the header; earlier values of the same name are kept.
	 */
	public void setHeader(String name, String value) {
		if (_mapHeaders == null) _mapHeaders = new LinkedHashMap<String, List<String>>();
		List<String> list = _mapHeaders.get(name);
		if (list == null) {
			list = new ArrayList<String>();
			_mapHeaders.put(name, list);
		}
		list.add(value);
	}

	public HttpCookieManager getCookieManager() {
		return _cookieManager;
	}
	public void setCookieManager(HttpCookieManager manager) {
		_cookieManager = manager;
	}

	/**
	 * Null means the adapter's charset.
	 */
	public String getCharSet() {
		return _strCharSet;
	}
	public void setCharSet(String charSet) {
		_strCharSet = charSet;
	}

	/**
	 * Connect and read timeout in ms; 0 or less means the adapter's timeouts.
	 */
	public int getTimeOut() {
		return _nTimeOut;
	}
	public void setTimeOut(int timeOut) {
		_nTimeOut = timeOut;
	}

	public boolean isPOST() {
		return _bPOST;
	}
	public void setPOST(boolean post) {
		_bPOST = post;
	}

	public boolean isMultipart() {
		return _bMultipart;
	}
	public void setMultipart(boolean multipart) {
		_bMultipart = multipart;
	}

	/**
	 * When true, the response body is read into memory on first use and can be read again.
	 */
	public boolean isResultToMemory() {
		return _bResultToMemory;
	}
	public void setResultToMemory(boolean toMemory) {
		_bResultToMemory = toMemory;
	}
}
