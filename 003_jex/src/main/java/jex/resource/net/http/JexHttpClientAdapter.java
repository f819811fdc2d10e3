/*
 * Sends HTTP and HTTPS requests described by a JexHttpParameter over HttpURLConnection and returns
 * a JexHttpResult that wraps the connection. Every public execute overload ends in the private
 * recursive execute, which builds the URL and applies timeouts, adapter properties, per-request
 * headers and cookies. It then writes the body through executeMuiltPart or executeFormData and
 * connects. A 302 answer is resolved by makeLocation and sent again, a 200 is returned, and any
 * other code throws unless the caller opts out. The constructor settings are shared by every
 * request the adapter sends.
 */
package jex.resource.net.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jex.data.JexData;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 *  jex HTTP Client Adapter
 * 
 */
public class JexHttpClientAdapter {

	private static final JexLogger LOG = JexLogFactory.getLogger(JexHttpClientAdapter.class);

	private String _strId = null;
	private String _strCharSet = null;
	private int _nConnectTimeout = 0;
	private int _nReadTimeout = 0;
	private String _strAction = null;
	private String _strMethod = null;
	private Map<String, String> _property = null;
	/**
	 * Key view of _property taken in the constructor. It stays null when there is no property map,
	 * and getPropertyKeys then returns null.
	 */
	private Set<String> _proKeySet = null;

	/**
	 * True by default. When false, execute gives each HTTPS connection it opens its own socket
	 * factory and host name verifier through removeSSLTrustCheck.
	 */
	private boolean _bCheckSSL = true;

	/**
	 * property may be null, which leaves hasProperty false. A timeout of 0 or less counts as unset
	 * in execute, so the connection keeps its own default for it.
	 */
	public JexHttpClientAdapter(String id, String action, String method, String charSet, Map<String, String> property
			, int connectTimeOut, int readTimeout, boolean checkSSL) {
		_strId = id;
		_strAction = action;
		_strMethod = method;
		_property = property;
		_nConnectTimeout = connectTimeOut;
		_nReadTimeout = readTimeout;
		_strCharSet = charSet;
		if (_property != null)
			_proKeySet = _property.keySet();
		_bCheckSSL = checkSSL;
	}

	/**
	 * Leaves every field null or zero with SSL checking on, so getCharSet falls back to the
	 * platform encoding.
	 */
	public JexHttpClientAdapter() {
		;
	}

	public String getId() {
		return _strId;
	}

	/**
	 * Resolved on first use and cached in _strCharSet: the file.encoding system property first,
	 * and euc-kr only when that property is absent. getEncoding uses this value whenever a request
	 * has no charset of its own.
	 */
	public String getCharSet() {
		if (_strCharSet == null) {
			_strCharSet = System.getProperty("file.encoding"); //$NON-NLS-1$
			if (_strCharSet == null)
				_strCharSet = "euc-kr"; //$NON-NLS-1$
		}
		return _strCharSet;
	}

	public int getConnectTimeout() {
		return _nConnectTimeout;
	}

	public int getReadTimeout() {
		return _nReadTimeout;
	}

	public String getAction() {
		return _strAction;
	}

	public String getMethod() {
		return _strMethod;
	}

	public String getProperty(String key) {
		return hasProperty() ? _property.get(key) : null;
	}

	/**
	 * True for any non-null map, even an empty one. execute relies on this to decide whether to
	 * walk getPropertyKeys.
	 */
	public boolean hasProperty() {
		if (_property != null)
			return true;
		return false;
	}

	public Iterator<String> getPropertyKeys() {
		return _proKeySet != null ? _proKeySet.iterator() : null;
	}

	/**
	 * Sends input as JSON marked with JEX_TYPE task and returns the JSON answer parsed into a new
	 * JexData.
	 */
	@Deprecated
	public JexData executeTask(JexData input) {
		return execute(input, "task"); //$NON-NLS-1$
	}

	@Deprecated
	public JexData executeService(JexData input) {
		return execute(input, "service"); //$NON-NLS-1$
	}

	/**
	 * Sends param as the request's string input to the action URL and returns the response body as
	 * text. An IOException while reading the body is wrapped as JEXN0000001, and a non-200 answer
	 * has already thrown inside execute.
	 */
	public String execute(String param) {
		JexHttpParameter data = new JexHttpParameter();
		data.setURL(getAction());
		data.setStringInput(param);
		try {
			return execute(data).getResultString();
		} catch (IOException ie) {
			throw new JexRuntimeException("JEXN0000001", ie); //$NON-NLS-1$
		}
	}

	public boolean isCheckSSLTrust() {
		return _bCheckSSL;
	}

	private void removeSSLTrustCheck(HttpsURLConnection conn) throws Throwable {
		// Use the platform's default trust managers and host name verifier
		HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		// Install a socket factory backed by the default trust managers
		SSLContext sc = SSLContext.getInstance("SSL"); //$NON-NLS-1$
		sc.init(null, null, new java.security.SecureRandom());
		// Only this connection is changed; the JVM-wide defaults of HttpsURLConnection stay as
		// they are.
		conn.setSSLSocketFactory(sc.getSocketFactory());
		conn.setHostnameVerifier(hostnameVerifier);
	}

	/**
	 * Writes the parameters and files as a multipart/form-data request body.
	 */
	private void executeMuiltPart(JexHttpParameter data, JexHttpResult result) throws Throwable {
		// The boundary is 27 dashes plus the first 12 digits of the millisecond clock. With a
		// 13-digit clock it has 39 characters, so each boundary line is 43 bytes including the
		// leading dashes and CRLF.
		String strBoundary = new StringBuilder("---------------------------").append(String.valueOf(System.currentTimeMillis()).substring(0, 12)).toString(); //$NON-NLS-1$
		byte[] baParamBound = new StringBuilder("--").append(strBoundary).append("\r\n").toString().getBytes(); //$NON-NLS-1$ //$NON-NLS-2$
		byte[] baParamBoundEnd = new StringBuilder("--").append(strBoundary).append("--\r\n").toString().getBytes(); //$NON-NLS-1$ //$NON-NLS-2$
		byte[] baCRLF = "\r\n".getBytes(); //$NON-NLS-1$
		// Content-Type, method and Content-Length are set before any body byte is written, because
		// HttpURLConnection rejects header changes once its output stream has opened the
		// connection.
		result.getHttpURLConnection().setRequestProperty("Content-Type", new StringBuilder("multipart/form-data; boundary=").append(strBoundary).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		result.getHttpURLConnection().setRequestMethod("POST"); //$NON-NLS-1$
		// getContextLength mirrors, byte for byte, what the code below writes. Any change to the
		// part layout here must be made there too, or the announced Content-Length will not match
		// the body.
		long lContentLength = getContextLength(data, baParamBound.length);
		if (lContentLength < 1) {
			result.getHttpURLConnection().setDoOutput(false);
		} else {
			result.getHttpURLConnection().setDoOutput(true);
		}
		result.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(lContentLength)); //$NON-NLS-1$
		// Each value of each key becomes its own part, so a key with two values yields two parts
		// with the same name. A null list is skipped, and a null value gives a part with an empty
		// body.
		if (data.getParameterMap() != null) {
			Iterator<String> ite = data.getParameterMap().keySet().iterator();
			List<String> listParam = null;
			String strKey = null;
			StringBuilder sbParam = new StringBuilder();
			while (ite.hasNext()) {
				strKey = ite.next();
				listParam = data.getParameterMap().get(strKey);
				if (listParam == null) {
					continue;
				}
				for (String s : listParam) {
					sbParam.setLength(0);
					sbParam.append("Content-Disposition: form-data; name=\""); //$NON-NLS-1$
					sbParam.append(strKey);
					sbParam.append("\"\r\n\r\n"); //$NON-NLS-1$
					result.getOutputStream().write(baParamBound);
					result.getOutputStream().write(sbParam.toString().getBytes());
					if (s != null) {
						result.getOutputStream().write(s.getBytes());
					}
					result.getOutputStream().write(baCRLF);
				}
			}
		}
		// Null files are skipped. A File that is not a regular file still gets a part header with
		// an empty body, which matches getContextLength counting f.length() only for regular
		// files.
		if (data.getFileParameterMap() != null) {
			Iterator<String> ite = data.getFileParameterMap().keySet().iterator();
			List<File> listParam = null;
			String strKey = null;
			StringBuilder sbParam = new StringBuilder();
			File f = null;
			FileInputStream fileInput = null;
			while (ite.hasNext()) {
				strKey = ite.next();
				listParam = data.getFileParameterMap().get(strKey);
				if (listParam == null) {
					continue;
				}
				for (File file : listParam) {
					f = file;
					if (f == null) {
						continue;
					}
					sbParam.setLength(0);
					sbParam.append("Content-Disposition: form-data; name=\""); //$NON-NLS-1$
					sbParam.append(strKey);
					sbParam.append("\"; filename=\""); //$NON-NLS-1$
					sbParam.append(f != null ? f.getName() : ""); //$NON-NLS-1$
					sbParam.append("\"\r\n"); //$NON-NLS-1$
					sbParam.append("Content-Type: "); //$NON-NLS-1$
					sbParam.append(getContextType(f));
					sbParam.append("\r\n\r\n"); //$NON-NLS-1$
					result.getOutputStream().write(baParamBound);
					result.getOutputStream().write(sbParam.toString().getBytes());
					if (f != null && f.isFile()) {
						try {
							fileInput = new FileInputStream(f);
							JexUtil.copyStream(fileInput, result.getOutputStream(), -1);
						} finally {
							JexUtil.close(fileInput);
						}
					}
					result.getOutputStream().write(baCRLF);
				}
			}
		}
		// The body ends with an extra CRLF followed by the closing boundary. These are the 2 +
		// boundLength + 2 bytes counted first in getContextLength.
		result.getOutputStream().write(baCRLF);
		result.getOutputStream().write(baParamBoundEnd);
		result.getOutputStream().flush();
	}

	/**
	 * Computes the Content-Length announced for the multipart body.
	 */
	private long getContextLength(JexHttpParameter data, int boundLength) {
		long lResult = 0;
		// The extra CRLF and the closing "--boundary--\r\n" line that end every body.
		lResult += 2 + boundLength + 2;
		if (data.getParameterMap() != null) {
			Iterator<String> ite = data.getParameterMap().keySet().iterator();
			List<String> listParam = null;
			String strKey = null;
			while (ite.hasNext()) {
				strKey = ite.next();
				listParam = data.getParameterMap().get(strKey);
				if (listParam == null) {
					continue;
				}
				for (String s : listParam) {
					lResult += boundLength;
					// 38 is the length of "Content-Disposition: form-data; name=\"", and 5 is the
					// length of "\"\r\n\r\n". For example, with a 43-byte boundary line, key "id"
					// and value "abc", the total is 43+38+2+5+3+2 = 93.
					lResult += 38;
					// Lengths use getBytes() with the platform charset, the same conversion the
					// writer uses, so non-ASCII keys and values are counted in bytes rather than
					// characters.
					lResult += strKey.getBytes().length;
					lResult += 5;
					if (s != null) {
						lResult += s.getBytes().length;
					}
					lResult += 2;
				}
			}
		}
		if (data.getFileParameterMap() != null) {
			Iterator<String> ite = data.getFileParameterMap().keySet().iterator();
			List<File> listParam = null;
			String strKey = null;
			File f = null;
			while (ite.hasNext()) {
				strKey = ite.next();
				listParam = data.getFileParameterMap().get(strKey);
				if (listParam == null) {
					continue;
				}
				for (File file : listParam) {
					f = file;
					if (f == null) {
						continue;
					}
					// In a file part, 13 is the filename opener, 3 is its closing quote and CRLF,
					// 14 is the Content-Type label, and 4 is the blank line after it. For key f
					// and a 10-byte a.txt whose type resolves to text/plain, with a 43-byte
					// boundary line, the part is 43+38+1+13+5+3+14+10+4+10+2 = 143.
					lResult += boundLength;
					lResult += 38;
					lResult += strKey.getBytes().length;
					lResult += 13;
					lResult += (f != null ? f.getName().getBytes().length : 0);
					lResult += 3;
					lResult += 14;
					lResult += getContextType(f).getBytes().length;
					lResult += 4;
					if (f != null && f.isFile()) {
						lResult += f.length();
					}
					lResult += 2;
				}
			}
			return lResult;
		}
		return lResult;
	}

	/**
	 * Looks up the content type for the file extension in the system config.
	 */
	private String getContextType(File file) {
		// The key looked up under http/contextType is the text after the last dot, so report.pdf
		// gives pdf. A name without a dot is used whole. A blank lookup result keeps
		// application/octet-stream.
		String strResult = "application/octet-stream"; //$NON-NLS-1$
		String strFileExt = null;
		if ((file != null) && (file.getName() != null)) {
			strFileExt = file.getName().substring(file.getName().lastIndexOf(".") + 1); //$NON-NLS-1$
			strFileExt = JexSystemConfig.get("http/contextType", strFileExt); //$NON-NLS-1$
			if (!StringUtil.isBlank(strFileExt)) {
				strResult = strFileExt;
			}
		}
		return strResult;
	}

	private void executeFormData(JexHttpParameter data, JexHttpResult result) throws Throwable {
		// The body source is chosen in priority order: string input, then parameter map, then
		// input stream. With none of them, a POST sends Content-Length 0 and a GET sends no body.
		// A GET with a string input or parameters has them in its query (see execute) and sends
		// no body either.
		if (hasQuery(data) || data.getStringInput() == null && data.getParameterMap() == null && data.getInputStreamData() == null) {
			if (data.isPOST()) {
				result.getHttpURLConnection().addRequestProperty("Content-Length", "0"); //$NON-NLS-1$ //$NON-NLS-2$
				if (LOG.isDebug())
					LOG.debug("Content-Length : 0"); //$NON-NLS-1$
			} else {
				result.getHttpURLConnection().setDoOutput(false);
			}
		} else {
			result.getHttpURLConnection().setDoOutput(true);
			// The charset is the request's own or else the adapter's, and it is also sent as a
			// charset request header.
			String strCharSet = getEncoding(data);
			result.getHttpURLConnection().setRequestProperty("charset", strCharSet); //$NON-NLS-1$
			if (data.getStringInput() != null) {
				byte[] buff = null;
				// If the charset name is unsupported, the stack trace is printed and the platform
				// default is used. Content-Length is always taken from the bytes actually written.
				if (strCharSet != null) {
					try {
						buff = data.getStringInput().getBytes(strCharSet);
					} catch (Exception e) {
						e.printStackTrace();
						buff = data.getStringInput().getBytes();
					}
				} else {
					buff = data.getStringInput().getBytes();
				}
				// The length header is added before getOutputStream opens the connection, after
				// which headers can no longer change.
				result.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(buff.length)); //$NON-NLS-1$
				if (LOG.isDebug())
					LOG.debug(new StringBuilder("Content-Length : ").append(String.valueOf(buff.length)).toString()); //$NON-NLS-1$
				result.getHttpURLConnection().getOutputStream().write(buff);
			} else if (data.getParameterMap() != null) {
				String strParam = getQueryString(data);
				byte[] buff = null;
				if (LOG.isDebug()) {
					LOG.debug(new StringBuilder("HttpParam encode :: ").append(strParam).toString()); //$NON-NLS-1$
					LOG.debug(new StringBuilder("HttpParam :: ").append(URLDecoder.decode(strParam, strCharSet)).toString()); //$NON-NLS-1$
				}
				// getQueryString has already percent-encoded keys and values with strCharSet,
				// leaving only ASCII, so the platform-default getBytes yields the same bytes.
				buff = strParam.getBytes();
				result.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(buff.length)); //$NON-NLS-1$
				if (LOG.isDebug())
					LOG.debug(new StringBuilder("Content-Length : ").append(String.valueOf(buff.length)).toString()); //$NON-NLS-1$
				result.getHttpURLConnection().getOutputStream().write(buff);
			} else {
				// The whole stream is read into memory so its length is known for the
				// Content-Length header before anything is written.
				byte[] buff = JexUtil.loadStream(data.getInputStreamData(), -1);
				result.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(buff.length)); //$NON-NLS-1$
				if (LOG.isDebug())
					LOG.debug(new StringBuilder("Content-Length : ").append(String.valueOf(buff.length)).toString()); //$NON-NLS-1$
				result.getHttpURLConnection().getOutputStream().write(buff);
			}
			result.getOutputStream().flush();
		}
	}

	public JexHttpResult execute(JexHttpParameter param) {
		return execute(param, true);
	}

	public JexHttpResult execute(JexHttpParameter param, boolean throwException) {
		return execute(param, throwException, 0);
	}

	/**
	 * redirects counts the 302 hops already followed since the caller's first request; the public
	 * overloads start it at 0.
	 */
	private JexHttpResult execute(JexHttpParameter param, boolean throwException, int redirects) {
		URL url = null;
		HttpURLConnection conn = null;
		try {
			if (param.getURL() != null)
				url = new URL(param.getURL());
			else
				url = new URL(getAction());
			if (hasQuery(param))
				url = new URL(new StringBuilder(url.toString()).append(url.getQuery() == null ? "?" : "&").append(getQueryString(param)).toString()); //$NON-NLS-1$ //$NON-NLS-2$
			if (LOG.isDebug()) {
				LOG.debug(new StringBuilder("OPEN URL :: ").append(url).append("::SSL check :: ").append(isCheckSSLTrust()).toString()); //$NON-NLS-1$
			}
			conn = (HttpURLConnection) url.openConnection();
			if (conn instanceof HttpsURLConnection && !isCheckSSLTrust()) {
				removeSSLTrustCheck((HttpsURLConnection) conn);
				if (LOG.isDebug())
					LOG.debug(new StringBuilder("Remove SSL Check Cert :: ").append(url).toString()); //$NON-NLS-1$
			}
			// A positive per-request timeout sets both the connect and read limits. Otherwise each
			// adapter value is applied only when positive.
			if (param.getTimeOut() > 0) {
				conn.setConnectTimeout(param.getTimeOut());
				conn.setReadTimeout(param.getTimeOut());
			} else {
				if (getConnectTimeout() > 0)
					conn.setConnectTimeout(getConnectTimeout());
				if (getReadTimeout() > 0)
					conn.setReadTimeout(getReadTimeout());
			}
			// Only POST or GET is chosen here; executeMuiltPart later forces POST whatever isPOST
			// says.
			conn.setRequestMethod(param.isPOST() ? "POST" : "GET"); //$NON-NLS-1$
			if (LOG.isDebug())
				LOG.debug(new StringBuilder("OPEN URL :: ").append(url).append(":: Method :: ").append(conn.getRequestMethod()).toString()); //$NON-NLS-1$
			// Adapter-wide properties go first, then per-request headers. addRequestProperty
			// appends, so a key present in both is sent with both values.
			if (hasProperty()) {
				Iterator<String> ite = getPropertyKeys();
				while (ite.hasNext()) {
					String strKey = ite.next();
					String strValue = getProperty(strKey);
					conn.addRequestProperty(strKey, strValue);
				}
			}
			if (param.getHeaders() != null) {
				Iterator<String> ite = param.getHeaders().keySet().iterator();
				String strKey = null;
				List<String> list = null;
				while (ite.hasNext()) {
					strKey = ite.next();
					list = param.getHeaders().get(strKey);
					if (list != null) {
						for (String s : list) {
							conn.addRequestProperty(strKey, s);
						}
					}
				}
			}
			if (param.getCookieManager() != null) {
				param.getCookieManager().setCookies(conn);
				if (LOG.isDebug())
					LOG.debug(new StringBuilder("set COOKIE ::: ").append(param.getCookieManager()).toString());
			}
			// Automatic redirects are off so every hop passes through this method, where cookies
			// are stored and the Location is rebuilt by makeLocation.
			conn.setInstanceFollowRedirects(false);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			JexHttpResult result = new JexHttpResult(conn, param.isResultToMemory());
			if (param.isMultipart()) {
				executeMuiltPart(param, result);
			} else {
				executeFormData(param, result);
			}
			// connect() does nothing if writing the body already opened the connection;
			// getResponseCode below waits for the answer.
			conn.connect();
			if (param.getCookieManager() != null) {
				param.getCookieManager().storeCookies(conn);
				if (LOG.isDebug())
					LOG.debug(new StringBuilder("store COOKIE ::: ").append(param.getCookieManager()).toString());
			}
			if (LOG.isDebug())
				LOG.debug(new StringBuilder("HttpResult Code ::: ").append(conn.getResponseCode()).append(" ContentLength :: ").append(conn.getContentLength()).toString()); //$NON-NLS-1$
			if (conn.getResponseCode() == 302 && redirects < 20) {
				// redirects are followed manually with the resolved Location, at most 20 in a row
				// (a further 302 is an error answer like any other non-200 code)
				param.setURL(makeLocation(url, new String(conn.getHeaderField("Location").getBytes("8859_1"), "KSC5601"))); //$NON-NLS-1$ //$NON-NLS-2$
				// The old connection is released before the follow-up request opens a new one.
				conn.disconnect();
				// This overwrites the caller's URL, and the follow-up call uses the same
				// throwException value that this call was given.
				return execute(param, throwException, redirects + 1);
			} else if (conn.getResponseCode() == 200) {
				// The cookie manager is attached to the result only for a 200 answer.
				result.setCookieManager(param.getCookieManager());
				return result;
			} else {
				if (throwException) {
					if (LOG.isInfo())
						LOG.info(result.getResultErrorString());
					throw new JexRuntimeException("JEXN3000001", String.valueOf(conn.getResponseCode())); //$NON-NLS-1$
				}
			}
			// Reached only for a non-200 answer that is not followed while throwException is
			// false; the caller must then check the response code itself.
			return result;
		} catch (JexRuntimeException e) {
			if (LOG.isError())
				LOG.error(e);
			if (conn != null)
				conn.disconnect();
			throw e;
		} catch (Throwable e) {
			if (LOG.isError())
				LOG.error(e);
			if (conn != null)
				conn.disconnect();
			throw new JexRuntimeException("JEXN0000001", e); //$NON-NLS-1$
		} finally {
			if (LOG.isDebug() && param != null && param.getCookieManager() != null) {
				LOG.debug(new StringBuilder("Cookie ::: ").append(param.getCookieManager().toString()).toString());
			}
		}
	}

	/**
	 * Throws on any non-200 answer. On success, only the open connection is passed back into data,
	 * and the caller reads the response from there.
	 */
	@Deprecated
	public void execute(JexHttpData data) {
		JexHttpParameter param = toHttpParameter(data);
		JexHttpResult result = execute(param);
		data.setHttpURLConnection(result.getHttpURLConnection());
	}

	/**
	 * The input is sent as a JSON string input, with JEX_ID from the input's id and JEX_TYPE from
	 * executeType as request headers.
	 */
	private JexData execute(JexData input, String executeType) {
		String strJSON = JexDomainUtil.toJSONString(input);
		JexHttpParameter data = new JexHttpParameter();
		data.setURL(getAction());
		data.setHeader("JEX_ID", input.get_Id()); //$NON-NLS-1$
		data.setHeader("JEX_TYPE", executeType); //$NON-NLS-1$
		data.setStringInput(strJSON);
		JexHttpResult httpResult = execute(data);

		// The answer is parsed into a new JexData of the input's reverse class, not into input
		// itself.
		JexData result = JexSystem.createJexData(input.get_ReverseClass().getName());

		try {
			JexDomainUtil.setJSON2JexData(result, httpResult.getResultString());
		} catch (IOException ie) {
			throw new JexRuntimeException("JEXN0000001", ie); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Make Location
	 */
	private String makeLocation(URL url, String location) {
		// With no Location, only the protocol and host (with its port) of the current URL are returned.
		if (location == null) {
			return new StringBuilder(url.getProtocol()).append("://").append(url.getAuthority()).toString(); //$NON-NLS-1$
		} else {
			StringBuffer sbLocation = null;
			int nIndex = location.indexOf("?"); //$NON-NLS-1$
			if (nIndex != -1) {
				StringTokenizer st = null;
				// StringTokenizer drops empty tokens, so "&&" collapses. A value that is not yet
				// percent-encoded is encoded as euc-kr, a key with no value becomes "key=", and only
				// the first two "="-separated tokens are kept.
				StringTokenizer st1 = new StringTokenizer(location.substring(nIndex + 1), "&"); //$NON-NLS-1$
				sbLocation = new StringBuffer(location.substring(0, nIndex)).append("?"); //$NON-NLS-1$
				int i = 0;
				while (st1.hasMoreTokens()) {
					st = new StringTokenizer(st1.nextToken(), "="); //$NON-NLS-1$
					if (i != 0) {
						sbLocation.append("&"); //$NON-NLS-1$
					}
					try {
						if (st.countTokens() > 1) {
							sbLocation.append(st.nextToken()).append("=").append(encodeLocationValue(st.nextToken())); //$NON-NLS-1$ 
						} else {
							sbLocation.append(st.nextToken()).append("="); //$NON-NLS-1$
						}
					} catch (UnsupportedEncodingException e) {
						sbLocation.append(st.nextToken()).append("=").append(st.nextToken()); //$NON-NLS-1$ 
					}
					i++;
				}
			} else {
				// Without a query, the location text is kept unchanged apart from the prefix added
				// below.
				sbLocation = new StringBuffer(location);
			}
			// Locations starting with "http" (any case) are used as is. Ones starting with "/" get
			// only protocol and host (with its port) prefixed.
			if (location.toLowerCase().startsWith("http")) { //$NON-NLS-1$
				return sbLocation.toString();
			} else if (location.startsWith("/")) { //$NON-NLS-1$
				return sbLocation.insert(0, url.getProtocol().concat("://").concat(url.getAuthority())).toString(); //$NON-NLS-1$
			} else {
				String strURL = url.toString();
				nIndex = strURL.lastIndexOf("/") + 1; //$NON-NLS-1$
				return sbLocation.insert(0, strURL.substring(0, nIndex)).toString();
			}
		}
	}

	private String encodeLocationValue(String value) throws UnsupportedEncodingException {
		// A value already holding a percent sign is taken as encoded and left alone; others are
		// encoded as euc-kr, so a b becomes a+b.
		return (value.indexOf('%') != -1) ? value : URLEncoder.encode(value, "euc-kr"); //$NON-NLS-1$
	}

	/**
	 * The query of a GET, or the body of a POST without a string input: the string input as it
	 * is, else the parameters.
	 */
	private String getQueryString(JexHttpParameter data) throws UnsupportedEncodingException {
		// A string input is returned verbatim, without encoding. Otherwise the parameter map must
		// be non-null, which hasQuery and executeFormData's branch order ensure. Null values are
		// skipped and repeated keys repeat, so k=[1,2] gives k=1&k=2.
		if (data.getStringInput() != null)
			return data.getStringInput();
		String strCharSet = getEncoding(data);
		StringBuilder sb = new StringBuilder();
		Iterator<String> ite = data.getParameterMap().keySet().iterator();
		String strKey = null;
		String strValue = null;
		List<String> listParam = null;
		while (ite.hasNext()) {
			strKey = ite.next();
			listParam = data.getParameterMap().get(strKey);
			if (listParam == null) {
				continue;
			}
			for (String s : listParam) {
				strValue = s;
				if (strValue == null) {
					continue;
				}
				if (sb.length() != 0)
					sb.append("&"); //$NON-NLS-1$
				sb.append(URLEncoder.encode(strKey, strCharSet)).append("=").append(URLEncoder.encode(strValue, strCharSet)); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}

	/**
	 * A GET with a string input or parameters, which go into its query: a body would turn it
	 * into a POST.
	 */
	private boolean hasQuery(JexHttpParameter data) {
		return !data.isPOST() && !data.isMultipart() && (data.getStringInput() != null || data.getParameterMap() != null);
	}

	private String getEncoding(JexHttpParameter data) {
		return data.getCharSet() != null ? data.getCharSet() : getCharSet();
	}

	/**
	 * Each input header is copied as a single-valued header. The cookie manager, URL, both maps,
	 * input stream and string input are copied as they are, and executeFormData's priority order
	 * then decides which of them forms the body.
	 */
	private JexHttpParameter toHttpParameter(JexHttpData data) {
		JexHttpParameter param = new JexHttpParameter();
		param.setCookieManager(data.getCookieManager());
		param.setURL(data.getURL());
		if (data.getInputHeader() != null) {
			Iterator<String> ite = data.getInputHeader().keySet().iterator();
			String strKey = null;
			List<String> list = null;
			while (ite.hasNext()) {
				strKey = ite.next();
				String strValue = data.getInputHeader().get(strKey);
				param.setHeader(strKey, strValue);
			}
		}
		param.setParameterMap(data.getMapData());
		param.setParameterFileMap(data.getFileMapData());
		param.setInputStreamData(data.getInputStreamData());
		param.setStringInput(data.getStringInput());
		return param;
	}
}
