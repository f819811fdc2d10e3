package jex.resource.cci.imo.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import jex.JexContext;
import jex.data.JexData;
import jex.exception.JexException;
import jex.resource.JexResourceSpec;
import jex.resource.net.http.HttpCookieManager;
import jex.resource.net.http.JexHttpClientAdapter;
import jex.resource.net.http.JexHttpClientManager;
import jex.resource.net.http.JexHttpParameter;
import jex.resource.net.http.JexHttpResult;
import jex.resource.net.socket.JexSocket;
import jex.util.ByteUtil;
import jex.util.JexUtil;

/**
 * Sends each transaction as one HTTP request through the client adapter registered under the
 * config id; receive() then reads that request's response body.
 */
public class JexHTTPIMOSocket extends JexSocket{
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
	private JexIMOHTTPConfig     _config = null;
	private JexResourceSpec      _spec = null;
	/**
	 * Read timeout in ms, kept here: this socket is never connected, and java.net.Socket's own
	 * setSoTimeout/getSoTimeout would open an OS socket that close() never closes.
	 */
	private int                  _nSoTimeout = 0;
	/**
	 * 연결 객체 생성
	 * @param config
	 * @param spec
	 */
	public JexHTTPIMOSocket(JexIMOHTTPConfig config, JexResourceSpec spec){
		_config = config;
		_spec = spec;
	}
	/**
	 * 설정 기준 정보 제공 
	 * @return HTTP 컨넥션 Config ID 및 환경 값 제공
	 */
	public JexIMOHTTPConfig getConfig(){
		return _config;
	}
	/**
	 * 외부 설정 정보 제공
	 * @return JexResourceSpec
	 */
	public JexResourceSpec getSpec(){
		return _spec;
	}	
	@Override
	public byte[] makeSendData(byte[] buff) throws IOException {
		if(getConfig().getParameterName() != null ){
			// Prefixes the body with the form key, e.g. parameter name "data" and body "abc" give
			// "data=abc". The key is encoded with the platform default charset.
			return ByteUtil.appendByte(new StringBuilder().append(getConfig().getParameterName()).append("=").toString().getBytes(), buff);
		}
		return buff;
	}
	/**
	 * Client 반환 
	 */
	private JexHttpClientAdapter getClient(){
		if(_http == null){
			// The adapter is looked up on the first send and then reused for the life of this
			// socket.
			_http = JexHttpClientManager.getHttpClientAdapter(getConfig().getId());
		}
		return _http;
	}
	@Override
	public void init(JexData data) throws JexException {
	}
	@Override
	public void setSoTimeout(int timeout) {
		_nSoTimeout = timeout;
	}
	@Override
	public int getSoTimeout() {
		return _nSoTimeout;
	}
	public byte[] receive() throws UnknownHostException, ConnectException,	InterruptedIOException, IOException {
		// Only valid after a send. Before the first send or after close(), _output is null and
		// this throws NullPointerException.
		return JexUtil.loadStream(_output.getInputStream(), -1);
	}
	/**
	 * The reply is the body of the response to the last send, not a read from this unconnected
	 * socket.
	 */
	@Override
	protected byte[] receiveDataImpl() throws IOException {
		return receive();
	}
	@Override
	protected void sendTransactionImpl(byte[] buff) throws IOException {
		// Releases the previous request's streams before the new parameter and result replace
		// them.
		close();
		_input = new JexHttpParameter();
		if(getConfig().isSuportSession()){
			// The cookie manager lives in the session, so later requests in the same session send
			// the same cookies. Anything else stored under this key is replaced by a new manager.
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
		// The timeout is applied only when positive; zero or less leaves the parameter's own
		// default.
		if(getSoTimeout() > 0){
			_input.setTimeOut(getSoTimeout());
		}
		// sendTransaction has already added the parameter-name prefix. A null buffer sends a
		// request with no body.
		if(buff != null){
			_input.setInputStreamData(new ByteArrayInputStream(buff));
		}
		_output = getClient().execute(_input);
	}
	@Override
	public void close() {
		if(_input != null){
			if(_input.getInputStreamData() != null){
				try{_input.getInputStreamData().close();}catch (Exception e) {}
			}
		}
		if(_output != null){
			// Close errors are swallowed so that close() never throws and both fields are always
			// cleared.
			try{_output.close();}catch (Exception e) {}
		}
		_output = null;
		_input = null;
	}
}
