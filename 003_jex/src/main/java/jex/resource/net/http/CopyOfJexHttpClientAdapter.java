/*
 * Sends HTTP or HTTPS requests to a configured action URL and checks the response. The body can be
 * a string, URL-encoded parameters, a raw stream, or multipart form data with files. The public
 * execute methods build or take a JexHttpData, and the private execute(JexHttpData, int) does the
 * work: it opens the connection, applies timeouts, headers and cookies, writes the body, connects
 * and checks the status. It follows 302 redirects itself, using makeLocation to resolve the
 * target. Connection and result live in the JexHttpData, so callers read the response from it
 * after execute returns.
 */
package jex.resource.net.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import jex.data.JexData;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class CopyOfJexHttpClientAdapter {

	private static final JexLogger LOG = JexLogFactory.getLogger(CopyOfJexHttpClientAdapter.class);
	
	private String _strId = null;
	
	private String _strCharSet = null;
	
	private int _nConnectTimeout = 0;
	
	private int _nReadTimeout = 0;
	
	private String _strAction = null;
	
	private String _strMethod = null;
	
	private Map<String, String> _property = null;
	
	/**
	 * Key set taken once from _property in the constructor; getPropertyKeys iterates it, so it is
	 * null exactly when _property is null.
	 */
	private Set<String> _proKeySet = null;
	
	/**
	 * When false, execute replaces the socket factory and host name verifier of HTTPS connections
	 * through removeSSLTrustCheck; plain HTTP connections ignore it.
	 */
	private boolean _bCheckSSL = true;
	
	public CopyOfJexHttpClientAdapter(String id, String action, String method, String charSet, Map<String, String> property, int connectTimeOut, int readTimeout, boolean checkSSL) {
		_strId = id;
		_strAction = action;
		_strMethod = method;
		_property = property;
		_nConnectTimeout = connectTimeOut;
		_nReadTimeout = readTimeout;
		_strCharSet = charSet;
		if(_property != null) {
			_proKeySet = _property.keySet();
		}
		_bCheckSSL = checkSSL;
	}
	
	public CopyOfJexHttpClientAdapter() {
		
	}
	
	public String getId() {
		return _strId;
	}
	
	/**
	 * Resolves the charset lazily and stores it in the field: the file.encoding system property
	 * first, then "euc-kr" if that is unset, so later calls return the cached value.
	 */
	public String getCharSet() {
		if(_strCharSet == null) {
			_strCharSet = System.getProperty("file.encoding");
			if(_strCharSet == null) _strCharSet = "euc-kr";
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
	
	/**
	 * Returns null both when no property map was given and when the key is absent.
	 */
	public String getProperty(String key) {
		return hasProperty() ? _property.get(key) : null;
	}
	
	public boolean hasProperty() {
		if(_property != null) return true;
		
		return false;
	}
	
	/**
	 * Returns null without a property map, so callers must check hasProperty first, as execute
	 * does.
	 */
	public Iterator<String> getPropertyKeys() {
		return (_proKeySet != null) ? _proKeySet.iterator() : null;
	}
	
	@Deprecated
	public JexData executeTask(JexData input) {
		return execute(input, "task"); 
	}
	
	@Deprecated
	public JexData executeService(JexData input) {
		return execute(input, "service");
	}
	
	/**
	 * Posts or gets param as a string body to the action URL and returns the response text; any
	 * IOException while reading the result is rethrown unchecked.
	 */
	public String execute(String param) {
		JexHttpData data = new JexHttpData();
		data.setURL(getAction());
		data.setStringInput(param);
		execute(data);
		try {
			return data.getResultString();
		} catch(IOException ie) {
			throw new JexRuntimeException("JEXN0000001", ie);
		}
		
	}
	
	public boolean isCheckSSLTrust() {
		return _bCheckSSL;
	}
	
	/**
	 * Called only for HTTPS connections when isCheckSSLTrust is false, before any body is written
	 * or the connection is opened.
	 */
	private void removeSSLTrustCheck(HttpsURLConnection conn) throws Throwable {
		// the platform's default trust managers and host name verifier
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, null, new SecureRandom());
		
		conn.setSSLSocketFactory(sc.getSocketFactory());
		conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
	}
	
	private void executeMuiltPart(JexHttpData data) throws Throwable {
		// Boundary is 27 dashes plus the first 12 digits of the current millisecond clock, 39
		// characters in all, so each "--boundary\r\n" line is 43 bytes.
		String strBoundary = new StringBuilder("---------------------------")
									.append(String.valueOf(System.currentTimeMillis()).substring(0, 12))
									.toString();
		
		byte[] baParamBound = new StringBuilder("--").append(strBoundary).append("\r\n").toString().getBytes();
	    // The end marker is two bytes longer than the opening boundary line, which
	    // getContextLength relies on when it adds boundLength + 2.
	    byte[] baParamBoundEnd = new StringBuilder("--").append(strBoundary).append("--\r\n").toString().getBytes();
	    byte[] baCRLF = "\r\n".getBytes();
	    
	    data.getHttpURLConnection().setRequestProperty("Content-Type", new StringBuilder("multipart/form-data; boundary=").append(strBoundary).toString());
	    data.getHttpURLConnection().setRequestMethod("POST");
	    
	    // Length is computed before any byte is written because the Content-Length header must be
	    // set before the output stream is opened; it must match the bytes written below exactly.
	    long lContentLength = getContextLength(data, baParamBound.length);
	    
	    if(lContentLength < 1) {
	    	data.getHttpURLConnection().setDoOutput(false);
	    } else {
	    	data.getHttpURLConnection().setDoOutput(true);
	    }
	    
	    data.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(lContentLength));
	    
	    if(data.getMapData() != null) {
	    	Iterator<String> ite = data.getMapData().keySet().iterator();
	    	List<String> listParam = null;
	    	StringBuilder sbParam = new StringBuilder();
	    	
	    	while(ite.hasNext()) {
	    		String strKey = ite.next();
	    		listParam = data.getMapData().get(strKey);
	    		
	    		if(listParam == null) continue;
	    		
	    		// Each value of a multi-valued key becomes its own part with the same name; a null
	    		// value still produces an empty part.
	    		for(String s : listParam) {
	    			sbParam.setLength(0);
	    			sbParam.append("Content-Disposition: form-data; name=\"");
	    			sbParam.append(strKey);
	    			sbParam.append("\"\r\n\r\n");
	    			
	    			data.getURLOutputStream().write(baParamBound);
	    		    data.getURLOutputStream().write(sbParam.toString().getBytes());
	    		    
	    		    // String.getBytes uses the platform default charset, the same one
	    		    // getContextLength uses to count these bytes.
	    		    if(s != null) data.getURLOutputStream().write(s.getBytes());
	    		    
	    		    data.getURLOutputStream().write(baCRLF);
	    		}
	    		
	    	}
	    }
	    
	    if(data.getFileMapData() != null) {
	    	Iterator<String> ite = data.getFileMapData().keySet().iterator();
	    	List<File> listParam = null;
	    	StringBuilder sbParam = new StringBuilder();
	    	FileInputStream fileInput = null;
	    	while(ite.hasNext()) {
	    		String strKey = ite.next();
	    		listParam = data.getFileMapData().get(strKey);
	    		
	    		if(listParam == null) continue;
	    		
	    		for(File f : listParam) {
	    			// Null files are skipped here and in getContextLength alike, keeping the
	    			// declared length in step.
	    			if(f == null) continue;
	    			
	    			sbParam.setLength(0);
	    			sbParam.append("Content-Disposition: form-data; name=\"");
	    			sbParam.append(strKey);
	    			sbParam.append("\"; filename=\"");
	    			sbParam.append((f != null) ? f.getName() : "");
	    			sbParam.append("\"\r\n");
	    			
	    			sbParam.append("Content-Type: ");
	    			sbParam.append(getContextType(f));
	    			sbParam.append("\r\n\r\n");
	    			
	    			data.getURLOutputStream().write(baParamBound);
	    		    data.getURLOutputStream().write(sbParam.toString().getBytes());
	    		    
	    		    // A path that is not a regular file still gets its headers and CRLF but no
	    		    // content bytes.
	    		    if(f != null && f.isFile()) {
		    		    try {
		    		    	fileInput = new FileInputStream(f);
		    		    	JexUtil.copyStream(fileInput, data.getURLOutputStream(), -1);
		    		    } finally {
		    		    	JexUtil.close(fileInput);
		    		    }
	    		    }
	    		    
	    		    data.getURLOutputStream().write(baCRLF);
	    			
	    		}
	    		
	    	}
	    }
	    // A bare CRLF precedes the closing boundary; together they make up the 2 + boundLength + 2
	    // counted at the start of getContextLength.
	    data.getURLOutputStream().write(baCRLF);
	    data.getURLOutputStream().write(baParamBoundEnd);
	    data.getURLOutputStream().flush();
	}
	
	/**
	 * Mirrors executeMuiltPart byte for byte. For example, one field "id" with value "7" and a
	 * 43-byte boundary line adds 43 + 38 + 2 + 5 + 1 + 2 = 91 to the base of 47.
	 */
	private long getContextLength(JexHttpData data, int boundLength) {
		long lResult = 2 + boundLength + 2;									// trailing CRLF and end boundary line
		
		if(data.getMapData() != null) {
	    	Iterator<String> ite =  data.getMapData().keySet().iterator();
	    	List<String> listParam = null;
	    	while(ite.hasNext()) {
	    		String strKey = ite.next();
	    		listParam = data.getMapData().get(strKey);
	    		
	    		if(listParam == null) continue;
	    		
	    		for(String s : listParam) {
	    			lResult += boundLength;											// boundary line
	    			// The literal Content-Disposition: form-data; name=" is 20 + 11 + 7 = 38
	    			// bytes.
	    			lResult += 38;													//Content-Disposition: form-data; name="
	    			lResult += (strKey.getBytes().length);		//key.getBytes().length
	    			lResult += 5;													//"\r\n\r\n 
	    			
	    			if(s != null) lResult += s.getBytes().length;				//value.getBytes().length
	    			
	    			lResult += 2;													// CRLF
	    		}
	    	}
	    }
	    
	    if(data.getFileMapData() != null) {
	    	Iterator<String> ite =  data.getFileMapData().keySet().iterator();
	    	List<File> listParam = null;
	    	while(ite.hasNext()) {
	    		String strKey = ite.next();
	    		listParam = data.getFileMapData().get(strKey);
	    		
	    		if(listParam == null) continue;
	    		
	    		for(File f : listParam) {
	    			if(f == null) continue;
	    			
		    		lResult += boundLength;											// boundary line
		    		lResult += 38;													//Content-Disposition: form-data; name="
		    		lResult += (strKey.getBytes().length);									//key.getBytes().length
		    		// The literal "; filename=" counts as quote, semicolon, space, "filename",
		    		// "=", quote: 13 bytes.
		    		lResult += 13;													//"; filename=" 
		    		lResult += (f != null) ? f.getName().getBytes().length : 0;    //f.getName().getBytes().length
		    		lResult += 3;													//" CRLF
		    		lResult += 14;													//Content-Type: 
		    		// Calls getContextType again with the same file, so the counted text equals
		    		// what executeMuiltPart writes.
		    		lResult += getContextType(f).getBytes().length;						//getContextType(f).getBytes().length
		    		lResult += 4;													// \r\n\r\n
		    		
			    	if(f != null && f.isFile()) lResult += f.length();			//f.length
			    	lResult += 2;													// CRLF
	    			
	    		}
	    	}
	    	return lResult;
	    }
	    
	    return lResult;
	}
	
	/**
	 * The extension is the text after the last dot, or the whole name if there is none
	 * (lastIndexOf gives -1, plus 1 is 0). "a.pdf" yields "pdf", which is looked up under the
	 * "http/contextType" configuration entry; a blank lookup result keeps
	 * application/octet-stream.
	 */
	private String getContextType(File file) {
		String strResult = "application/octet-stream";
		String strFileExt = null;
		
		if(file != null && file.getName() != null) {
			strFileExt = file.getName().substring((file.getName().lastIndexOf(".") + 1)); 
		
			strFileExt = JexSystemConfig.get("http/contextType", strFileExt);
					
			if(!StringUtil.isBlank(strFileExt)) strResult = strFileExt;
		}
		
		return strResult;
	}
	
	/**
	 * Chooses the body from the first non-null source in order: string input, map data, then input
	 * stream. With none of them, a POST sends an explicit zero length and any other method opens
	 * no output.
	 */
	private void executeFormData(JexHttpData data) throws Throwable {
		if(data.getStringInput() == null && 
			data.getMapData() == null && 
			data.getInputStreamData() == null) {
			
			if(data.isPOST()) {
				data.getHttpURLConnection().addRequestProperty("Content-Length", "0");
				if(LOG.isDebug()) LOG.debug("Content-Length : 0");	
			} else {
				data.getHttpURLConnection().setDoOutput(false);
			}
			
		} else {
			data.getHttpURLConnection().setDoOutput(true);
			
			String strCharSet = getEncoding(data);
			
			data.getHttpURLConnection().addRequestProperty("charset", strCharSet);	
				
			if(data.getStringInput() != null) {
				byte[] buff = null;
				if(strCharSet != null) {
					try {
						// Encodes with the request charset if it is given, falling back to the
						// data's own, then the adapter's; an unknown charset falls back to
						// platform default bytes after printing the stack trace.
						buff = data.getStringInput().getBytes(strCharSet);
					} catch(Exception e) {
						e.printStackTrace();
					
						buff = data.getStringInput().getBytes();
					}
				} else {
					buff = data.getStringInput().getBytes();
				}
			
				data.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(buff.length));	
				if(LOG.isDebug()) LOG.debug(new StringBuilder("Content-Length : ").append(String.valueOf(buff.length)).toString());
			
				data.getURLOutputStream().write(buff);
			} else if(data.getMapData() != null) {
				StringBuilder sb = new StringBuilder();
				Iterator<String> ite = data.getMapData().keySet().iterator();
				byte[] buff = null;
				List<String> listParam = null;
				
				while(ite.hasNext()) {
					String strKey = ite.next();
					
					listParam = data.getMapData().get(strKey);
					
					if(listParam == null) continue;
					
					// Builds key=value pairs joined by "&", skipping null values; the key is
					// repeated for each value, so a key with values a and b becomes k=a&k=b.
					for(String s : listParam) {
						String strValue = s;
						if(strValue == null) continue;
					
						if(sb.length() != 0) sb.append("&");
					
						sb.append(URLEncoder.encode(strKey, strCharSet))
						  .append("=")
						  .append(URLEncoder.encode(strValue, strCharSet));
					}
				}
				
				if(LOG.isDebug()) LOG.debug(new StringBuilder("HttpParam :: ").append(sb).toString());
				
				// URLEncoder output is ASCII, so the default-charset conversion does not change
				// its bytes.
				buff = sb.toString().getBytes();
			
				data.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(buff.length));
				data.getHttpURLConnection().addRequestProperty("charset", strCharSet);
				if(LOG.isDebug()) LOG.debug(new StringBuilder("Content-Length : ").append(String.valueOf(buff.length)).toString());
			
				data.getURLOutputStream().write(buff);
			} else {
				// The stream is read completely into memory first so its length is known for
				// Content-Length before writing.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				JexUtil.copyStream(data.getInputStreamData(), baos, -1);
				byte[] buff = baos.toByteArray();
				
				data.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(buff.length));	
				if(LOG.isDebug()) LOG.debug(new StringBuilder("Content-Length : ").append(String.valueOf(buff.length)).toString());
				
				data.getURLOutputStream().write(buff);
			}
			data.getURLOutputStream().flush();
		}
	}	
	
	public JexHttpResult execute(JexHttpParameter param) {
		return null;
	}
	
	@Deprecated
	public void execute(JexHttpData data) {
		execute(data, 0);
	}
	
	/**
	 * redirectCount counts redirects already followed for this JexHttpData, starting at 0 from the
	 * public execute.
	 */
	private void execute(JexHttpData data, int redirectCount) {
		URL url = null;
		
		try {
			if(data.getURL() != null)
				url = new URL(data.getURL());
			else
				url = new URL(getAction());
			
			if(LOG.isDebug()) LOG.debug(new StringBuilder("OPEN URL :: ").append(url).append("::SSL check :: ").append(isCheckSSLTrust()).toString());
		
			data.setHttpURLConnection((HttpURLConnection)url.openConnection());
			
			if(data.getHttpURLConnection() instanceof HttpsURLConnection) {
				if(!isCheckSSLTrust()) {
					removeSSLTrustCheck((HttpsURLConnection)data.getHttpURLConnection());
					if(LOG.isDebug()) LOG.debug(new StringBuilder("Remove SSL Check Cert :: ").append(url).toString());
				}
			}
			
			// A per-request timeout greater than 0 overrides both adapter timeouts; otherwise each
			// adapter value applies only when positive, leaving the connection defaults in place.
			if(data.getTimeOut() > 0) {
				data.getHttpURLConnection().setConnectTimeout(data.getTimeOut());
				data.getHttpURLConnection().setReadTimeout(data.getTimeOut());
			} else {
				if(getConnectTimeout() > 0) data.getHttpURLConnection().setConnectTimeout(getConnectTimeout());
				if(getReadTimeout() > 0) data.getHttpURLConnection().setReadTimeout(getReadTimeout());
			}
		
			data.getHttpURLConnection().setRequestMethod(data.isPOST() ? "POST" : "GET");
						
			if(LOG.isDebug()) LOG.debug(new StringBuilder("OPEN URL :: ").append(url).append(":: Method :: ").append(data.getHttpURLConnection().getRequestMethod()).toString());
			
			// Adapter properties are added before per-request headers with addRequestProperty, so
			// the same key from both sources is sent twice rather than replaced.
			if(hasProperty()) {
				Iterator<String> ite = getPropertyKeys();
				while(ite.hasNext()) {
					String strKey = ite.next();
					String strValue = getProperty(strKey);
		
					data.getHttpURLConnection().addRequestProperty(strKey, strValue);
				}
			}
			
			if(data.getInputHeader() != null) {
				Iterator<String> ite = data.getInputHeader().keySet().iterator();
				while(ite.hasNext()) {
					String strKey = ite.next();
					String strValue = data.getInputHeader().get(strKey);
					
					data.getHttpURLConnection().addRequestProperty(strKey, strValue);
				}
			}
			
			if(data.getCookieManager() != null) {
				data.getCookieManager().setCookies(data.getHttpURLConnection());
				
				if(LOG.isDebug()) LOG.debug(new StringBuilder("set COOKIE ::: ").append(data.getHttpURLConnection().getRequestProperty("Cookie")).toString());
			} 
			
			// Automatic redirects are off so that 302 responses reach the code below, which
			// re-sends through this method with cookies and headers applied again.
			data.getHttpURLConnection().setInstanceFollowRedirects(false);
			data.getHttpURLConnection().setDoInput(true);
			data.getHttpURLConnection().setUseCaches(false);
			
			// The body must be written before connect and after all request headers are set, since
			// writing opens the output stream.
			if(data.isMultipart()) {
				executeMuiltPart(data);
			} else {
				executeFormData(data);
			}
		
			data.getHttpURLConnection().connect();
			
			if(data.getCookieManager() != null) data.getCookieManager().storeCookies(data.getHttpURLConnection());
			
			// A redirect is allowed while redirectCount is below the http.maxRedirects system
			// property (default 20); the Location header's ISO-8859-1 bytes are re-read as KSC5601
			// before being resolved against the current URL.
			if(data.getHttpURLConnection().getResponseCode() == 302) {
				if(redirectCount >= Integer.getInteger("http.maxRedirects", 20).intValue())
					throw new JexRuntimeException("JEXN3000001", "302");
				
				String strLocation = makeLocation(url, new String(data.getHttpURLConnection().getHeaderField("Location").getBytes("8859_1"), "KSC5601"));
				// The current connection is closed and the new URL stored in data, so the
				// recursive call opens a fresh connection with the same body, method and headers.
				data.disconnect();
				data.setURL(strLocation);
				
				execute(data, redirectCount + 1);
				
			} else if(data.getHttpURLConnection().getResponseCode() != 200) {
		
				// Any other non-200 status logs the error body and fails with the status code; on
				// success the connection stays open so the caller can read the result from data.
				if(LOG.isInfo()) LOG.info(data.getResultErrorString());
				
				throw new JexRuntimeException("JEXN3000001", String.valueOf(data.getHttpURLConnection().getResponseCode()));
				
			} 
			
		} catch(JexRuntimeException e) {
			
			if(LOG.isError()) LOG.error(e);
			
			if(data != null)
				data.disconnect();
				
			throw e;
			
		} catch(Throwable e) {
			
			if(LOG.isError()) LOG.error(e);
				
			if(data != 	null)
				data.disconnect();

			throw new JexRuntimeException("JEXN0000001", e);
		} finally {
			if(LOG.isDebug()) {
				if(data != null) {
					if(data.getCookieManager() != null) {
						LOG.debug(new StringBuilder("Cookie ::: ").append(data.getCookieManager().toString()).toString());
					}
				}
			}
		}
	
	}
	
	/**
	 * Serializes input to JSON and sends it with JEX_ID and JEX_TYPE headers. The JSON reply is
	 * then parsed into a new JexData whose class name comes from input.get_ReverseClass().
	 */
	private JexData execute(JexData input, String executeType) {
		final String strJSON = JexDomainUtil.toJSONString(input);
		
		JexHttpData data = new JexHttpData();
		data.setURL(getAction());
		
		data.setInputHeader("JEX_ID", input.get_Id());
		data.setInputHeader("JEX_TYPE", executeType);
		
		data.setStringInput(strJSON);
		
		execute(data);
		
		JexData result = JexSystem.createJexData(input.get_ReverseClass().getName());
		
		try {
			JexDomainUtil.setJSON2JexData(result, data.getResultString());
		} catch(IOException ie) {
			throw new JexRuntimeException("JEXN0000001", ie);
		}
		
		return result;
	}
	
	private String getEncoding(JexHttpData data) {
		return (data.getCharSet() != null) ? data.getCharSet() : getCharSet(); 
	}

	private String makeLocation(URL url, String location) {
		if(location == null)
			return new StringBuilder(url.getProtocol()).append("://").append(url.getHost()).toString();
		
		StringBuffer sbLocation = null;
		
		int nIndex = location.indexOf("?");
		String strURL = null;
		if(nIndex != -1) {
			StringTokenizer st = null;
			StringTokenizer st1 = new StringTokenizer(location.substring(nIndex + 1), "&");
			
			sbLocation = new StringBuffer(location.substring(0, nIndex)).append("?");
			
			int i = 0;
			
			while(st1.hasMoreTokens()) {
				st = new StringTokenizer(st1.nextToken(), "=");
			
				if(i != 0) sbLocation.append("&");
			
				try {
					// A parameter with no "=" value is kept as "key=".
					if(st.countTokens() > 1)
						sbLocation.append(st.nextToken())
							  .append("=")
							  .append(encodeLocationValue(st.nextToken()));
					else 
						sbLocation.append(st.nextToken()).append("=");
				} catch(UnsupportedEncodingException e) {
					sbLocation.append(st.nextToken())
							  .append("=") 
							  .append(st.nextToken());
				}
				i++;
			}
		} else {
			sbLocation = new StringBuffer(location);
		}
		
		// Absolute locations are returned as rebuilt; paths starting with "/" get the protocol,
		// host and explicit port, if any, prepended.
		if(location.toLowerCase().startsWith("http")) 
			return sbLocation.toString();
		
		if(location.startsWith("/")) 
			return sbLocation.insert(0, url.getProtocol().concat("://").concat(url.getHost()).concat((url.getPort() != -1) ? ":" + url.getPort() : "")).toString();

		strURL = url.toString();
		
		// Otherwise the location is relative to the directory of the current URL, everything up to
		// and including its last "/".
		nIndex = strURL.lastIndexOf("/") + 1;
		
		return sbLocation.insert(0, strURL.substring(0, nIndex)).toString();
	}
	
	private String encodeLocationValue(String value) throws UnsupportedEncodingException {
		// A value already containing '%' is treated as encoded and left as is, so it is not
		// encoded a second time.
		return (value.indexOf('%') != -1) ? value : URLEncoder.encode(value, "euc-kr");
	}
	
}
