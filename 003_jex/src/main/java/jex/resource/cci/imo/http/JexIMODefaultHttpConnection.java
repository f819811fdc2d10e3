/*
 * Runs one request and reply over HTTP for the IMO connection layer: executeImpl turns the input
 * JexData into bytes with the connection's parser, sends and receives them through the inherited
 * socket, and parses the reply into a new JexData. Besides the socket, the class keeps its own
 * HTTP request and response in _input and _output; sendTransactionImpl rebuilds them on each call
 * and close releases them. _config is set only by initJexIMOConnection, so that must run before
 * any method that calls getConfig.
 */
package jex.resource.cci.imo.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.JexResourceSpec;
import jex.resource.cci.IJexParser;
import jex.resource.cci.imo.socket.JexIMODefaultSocketConnection;
import jex.resource.net.http.HttpCookieManager;
import jex.resource.net.http.JexHttpClientAdapter;
import jex.resource.net.http.JexHttpClientManager;
import jex.resource.net.http.JexHttpParameter;
import jex.resource.net.http.JexHttpResult;
import jex.sys.JexSystem;
import jex.util.ByteUtil;
import jex.util.JexDomainUtil;

public class JexIMODefaultHttpConnection extends JexIMODefaultSocketConnection{
	private static final JexLogger LOG = JexLogFactory.getLogger(JexIMODefaultHttpConnection.class);
	/**
	 * HTTP MODULE 에서 JexContext에 Cookie 정보를 저장하기 위한 Key 값
	 */
	public static final String KEY_SESSION_KEY = "___SESSION_MANAGER___";
	/**
	 * HTTP Client에 있는 Parameter를 설정 JexData 에서 가져올 수 있도록 설정
	 */
	public static final String KEY_CALL_TYPE   = "type";
	/**
	 * HTTPClient 참조 변수 
	 */
	private JexHttpClientAdapter _http   = null;	
	/**
	 * Input Data
	 */
	private JexHttpParameter     _input  = null; 
	/**
	 * Output Data
	 */
	private JexHttpResult        _output = null;
	/**
	 * IMOHTTPConfig 내부 환경 정보 
	 */
	private JexIMOHTTPConfig _config = null;
	
	@Override
	protected void initJexIMOConnection(JexResourceSpec config) {
		super.initJexIMOConnection(config);
		// Until this runs, _config is null, and sendTransactionImpl, makeSendData and getClient
		// all dereference it.
		_config = JexIMOHTTPConfig.parserConfig(config);
	}
	@Override
	public JexData executeImpl(JexData data) throws Throwable {
		getSocket().init(data);
		// The reply object's type comes from the input's reverse class, so the request data
		// decides what the reply is parsed into.
		JexData result = JexSystem.createJexData(data.get_ReverseClass().getName());
		IJexParser parser = null;
		byte[] inputBuffer = null;
		parser = createParser();
		inputBuffer = parser.makeBytes(data);
		// The timeout is applied after the bytes are built and before sending, so it is in place
		// for both the send and the receive that follow.
		setSocketTimeut(data);
		getSocket().sendTransaction(inputBuffer, getJexResourceSpec().getJexConnectionEncrypt());
		byte[] outputBuffer = getSocket().receiveTransaction(getJexResourceSpec().getJexConnectionEncrypt());
		if(outputBuffer != null){
			// Raw reply bytes are kept on the result before parsing; a null reply leaves the
			// attribute unset but is still handed to the parser.
			result.setAttribute("_IMO_RESULT_DATA_", outputBuffer);
		}
		parser.makeJexData(result, outputBuffer);
		if(LOG.isDebug()){
			LOG.debug(new StringBuilder().append("Receive JSon : ").append(JexDomainUtil.toJSONString(result)).toString());
		}
		return result;
	}
	public JexIMOHTTPConfig getConfig(){
		return _config;
	}
	@Override
	public JexDataList executeListImpl(JexData data) throws Throwable {
		return null;
	}
	protected void sendTransactionImpl(byte[] buff) throws IOException {
		// Releases the previous call's request stream and response first, so only one exchange is
		// held at a time; this close also calls super.close.
		close();
		_input = new JexHttpParameter();
		if(getConfig().isSuportSession()){
			// With session support, one HttpCookieManager is kept in the JexContext session under
			// KEY_SESSION_KEY and reused, so requests in that session share it; the first call
			// creates and stores it.
			JexContext context = JexContext.getJexContext();
			Object obj = context.getSessionAttribute(KEY_SESSION_KEY);
			if(obj instanceof HttpCookieManager){
				_input.setCookieManager((HttpCookieManager)obj);
			}else{
				HttpCookieManager cookie = HttpCookieManager.createCookieManager();
				_input.setCookieManager(cookie);
				context.setSessionAttribute(KEY_SESSION_KEY, cookie);
			}
		}
		if(getConfig().getURL() != null ){
			_input.setURL(getConfig().getURL());
		}
		// Only a positive configured timeout is set; a value of 0 or less leaves the parameter's
		// own timeout unchanged.
		if(getConfig().getTimeout() > 0){
			_input.setTimeOut(getConfig().getTimeout());
		}
		if(buff != null){
			_input.setInputStreamData(new ByteArrayInputStream(buff));
		}
		_output = getClient().execute(_input);
	}
	public byte[] makeSendData(byte[] buff) throws IOException {
		// With parametername "data" and buff "abc", the bytes of "data=" (platform default
		// charset) are joined with buff; without that attribute buff is returned as is.
		if(getConfig().getParameterName() != null ){
			return ByteUtil.appendByte(new StringBuilder().append(getConfig().getParameterName()).append("=").toString().getBytes(), buff);
		}
		return buff;
	}
	/**
	 * Client 반환 
	 */
	private JexHttpClientAdapter getClient(){
		// The adapter is looked up once by the config id and then cached for the life of this
		// connection.
		if(_http == null){
			_http = JexHttpClientManager.getHttpClientAdapter(getConfig().getId());
		}
		return _http;
	}
	@Override
	public void close() {
		if(_input != null){
			if(_input.getInputStreamData() != null){
				try{_input.getInputStreamData().close();}catch (Exception e) {}
			}
		}
		if(_output != null){
			try{_output.close();}catch (Exception e) {}
		}
		_output = null;
		_input = null;
		super.close();
	}
}
