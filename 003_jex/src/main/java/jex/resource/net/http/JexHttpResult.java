package jex.resource.net.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import jex.util.JexUtil;

/**
 * Response of one JexHttpClientAdapter request, over its HttpURLConnection. Until the request is
 * sent, getOutputStream is the request body.
 */
public class JexHttpResult {

	private HttpURLConnection _conn = null;
	private boolean _bResultToMemory = false;
	private byte[] _buffResult = null;
	private InputStream _input = null;
	private HttpCookieManager _cookieManager = null;

	public JexHttpResult(HttpURLConnection conn, boolean resultToMemory) {
		_conn = conn;
		_bResultToMemory = resultToMemory;
	}

	public HttpURLConnection getHttpURLConnection() {
		return _conn;
	}

	/**
	 * The request body stream of the connection.
	 */
	public OutputStream getOutputStream() throws IOException {
		return _conn.getOutputStream();
	}

	/**
	 * The response body. With resultToMemory it is read once into memory and each call returns a
	 * new stream over it; otherwise it is the connection's stream.
	 */
	public InputStream getInputStream() throws IOException {
		if (_bResultToMemory) {
			if (_buffResult == null) {
				InputStream in = _conn.getInputStream();
				try {
					_buffResult = JexUtil.loadStream(in, -1);
				} finally {
					JexUtil.close(in);
				}
			}
			return new ByteArrayInputStream(_buffResult);
		}
		if (_input == null) _input = _conn.getInputStream();
		return _input;
	}

	/**
	 * The response body as text, in the charset of its Content-Type (else the platform's).
	 */
	public String getResultString() throws IOException {
		return toString(_conn, JexUtil.loadStream(getInputStream(), -1));
	}

	/**
	 * The error body of a failed response as text; null when there is none or it cannot be read.
	 */
	public String getResultErrorString() {
		InputStream in = _conn.getErrorStream();
		if (in == null) return null;
		try {
			return toString(_conn, JexUtil.loadStream(in, -1));
		} catch (IOException e) {
			return null;
		} finally {
			JexUtil.close(in);
		}
	}

	public void setCookieManager(HttpCookieManager manager) {
		_cookieManager = manager;
	}

	/**
	 * Closes the response stream; the connection stays open for reuse.
	 */
	public void close() {
		JexUtil.close(_input);
		_input = null;
	}

	/**
	 * Decodes a body with the charset named in the connection's Content-Type.
	 */
	static String toString(HttpURLConnection conn, byte[] buff) {
		String strType = conn.getContentType();
		int nIndex = strType == null ? -1 : strType.toLowerCase().indexOf("charset=");
		if (nIndex != -1) {
			String strCharSet = strType.substring(nIndex + 8).split(";")[0].replace("\"", "").trim();
			if (Charset.isSupported(strCharSet)) return new String(buff, Charset.forName(strCharSet));
		}
		return new String(buff);
	}
}
