package jex.resource.cci.imo.socket;

import jex.data.JexData;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.data.imo.JexIMOData;
import jex.resource.JexResourceSpec;
import jex.resource.cci.IJexParser;
import jex.resource.cci.imo.JexIMOConnection;
import jex.resource.cci.imo.http.JexHTTPIMOSocket;
import jex.resource.cci.imo.http.JexIMOHTTPConfig;
import jex.resource.net.socket.JexSocket;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketFactory;
import jex.sys.JexSystem;

/**
 * Socket form of the IMO connection (resource="socket/&lt;id&gt;"): each call takes a socket from
 * the JexSocketFactory creator &lt;id&gt; (jex/resource/net/socket/&lt;id&gt;), sends the parser's
 * bytes and parses the reply. For an http spec (resource="http/&lt;id&gt;") the socket is a
 * JexHTTPIMOSocket, which sends one HTTP request per call. The socket is closed after every call
 * and opened again by the next.
 */
public class JexIMODefaultSocketConnection extends JexIMOConnection {

	/** Socket framing settings of the spec, used for the HTTP socket. */
	private JexSocketConfig _socketConfig = null;
	private JexSocket _socket = null;
	/** Read timeout given through setSoTimeout, in ms; 0 or less means none. */
	private int _nSoTimeout = 0;

	@Override
	protected void initJexIMOConnection(JexResourceSpec spec) {
		super.initJexIMOConnection(spec);
		_socketConfig = JexSocketConfig.parserConfig(spec);
	}

	/**
	 * The socket of the current call, opened on first use after each close().
	 */
	protected JexSocket getSocket() throws Exception {
		if (_socket == null) {
			JexResourceSpec spec = getJexResourceSpec();
			if ("http".equalsIgnoreCase(spec.getResourceTarget())) {
				JexIMOHTTPConfig config = JexIMOHTTPConfig.parserConfig(spec);
				JexSocket socket = new JexHTTPIMOSocket(config, spec);
				socket.initSocket(_socketConfig);
				// The configured timeout is the default; setSocketTimeut may replace it per call.
				if (config.getTimeout() > 0) socket.setSoTimeout(config.getTimeout());
				_socket = socket;
			} else {
				_socket = JexSocketFactory.getCreator(spec.getResourceId()).getSocket();
			}
		}
		return _socket;
	}

	/**
	 * Sets the read timeout of the socket: the data's own (JexIMOData.getSoTimeout) when positive,
	 * else the one given through setSoTimeout when positive, else the socket keeps its own.
	 */
	protected void setSocketTimeut(JexData data) throws Exception {
		int nTimeout = data instanceof JexIMOData ? ((JexIMOData) data).getSoTimeout() : -1;
		if (nTimeout <= 0) nTimeout = _nSoTimeout;
		if (nTimeout > 0) getSocket().setSoTimeout(nTimeout);
	}

	public void setSoTimeout(int remoteServerTimeout) {
		_nSoTimeout = remoteServerTimeout;
	}

	public int getSoTimeout() {
		return _nSoTimeout;
	}

	/**
	 * Sends the data as the parser's bytes and parses the reply into a new object of the data's
	 * reverse class; the raw reply is kept in the attribute _IMO_RESULT_DATA_.
	 */
	@Override
	public JexData executeImpl(JexData data) throws Throwable {
		JexData result = JexSystem.createJexData(data.get_ReverseClass().getName());
		IJexParser parser = createParser();
		byte[] outputBuffer = send(data, parser);
		if (outputBuffer != null) {
			result.setAttribute("_IMO_RESULT_DATA_", outputBuffer);
		}
		parser.makeJexData(result, outputBuffer);
		return result;
	}

	/**
	 * As executeImpl, with the reply parsed into a list of the data's reverse class.
	 */
	@Override
	public JexDataList executeListImpl(JexData data) throws Throwable {
		JexDataList result = new JexDataLinkedList();
		IJexParser parser = createParser();
		byte[] outputBuffer = send(data, parser);
		if (outputBuffer != null) {
			result.setAttribute("_IMO_RESULT_DATA_", outputBuffer);
		}
		parser.makeJexDataList(result, data.get_ReverseClass(), outputBuffer);
		return result;
	}

	/**
	 * One request and its reply on the socket, with the spec's encryption.
	 */
	private byte[] send(JexData data, IJexParser parser) throws Throwable {
		getSocket().init(data);
		byte[] inputBuffer = parser.makeBytes(data);
		setSocketTimeut(data);
		getSocket().sendTransaction(inputBuffer, getJexResourceSpec().getJexConnectionEncrypt());
		return getSocket().receiveTransaction(getJexResourceSpec().getJexConnectionEncrypt());
	}

	/**
	 * Closes the socket of the call; never throws.
	 */
	@Override
	public void close() {
		if (_socket != null) {
			try {
				_socket.close();
			} catch (Exception e) {
				// skip ...
			}
		}
		_socket = null;
	}
}
