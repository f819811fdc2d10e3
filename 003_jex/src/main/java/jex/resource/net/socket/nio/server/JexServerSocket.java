package jex.resource.net.socket.nio.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.util.Map;

import jex.IJexContextListener;
import jex.JexContext;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.nio.server.ext.JexNIOSocketAccepter;
import jex.resource.net.socket.nio.server.ext.JexNIOSocketReader;
import jex.resource.net.socket.nio.server.listener.IJexAcceptListener;
import jex.resource.net.socket.nio.server.listener.IJexCloseListener;
import jex.resource.net.socket.nio.server.listener.IJexErrorListener;
import jex.resource.net.socket.nio.server.listener.IJexReadListener;
import jex.resource.net.socket.nio.server.listener.IJexTimeoutListener;
import jex.resource.net.socket.nio.server.listener.JexServerNIOSocketAdapter;
import jex.util.executer.JexRunnableExecuter;

/**
 * <pre>
 * NIO ServerSocketChannel 구현 클래스 
 * 
 * JexServerSocket.createPlainServerSocket(...) 으로 생성한다.
 * </pre>
 */
public class JexServerSocket extends JexServerNIOSocketAdapter {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexServerSocket.class);

	// 설정 속성 키값 AccptType
	public static final String KEY_ACCEPT_TYPE = "accept_type";

	// 설정 속성 키값 AccptType 허용값
	public static final int VALUE_ACCEPT_APPROVAL = 0;

	// 설정 속성 키값 AccptType 허용 IP List 
	public static final String KEY_ACCEPT_LIST = "accept_list";

	// bind 주소
	private InetSocketAddress _address = null;

	// accept 처리
	protected JexNIOSocketAccepter _accepter = null;

	// read 처리
	protected JexNIOSocketReader _readers = null;

	// server socket channel
	protected ServerSocketChannel _sschannel = null;

	// reader, accepter 실행
	private JexRunnableExecuter _executer = null;

	// acceptor
	private IJexAcceptListener _acceptListener = null;

	// accept error
	private IJexErrorListener _errorListener = null;

	// read
	private IJexReadListener _readListener = null;

	// timeout
	private IJexTimeoutListener _timeoutListener = null;

	// close
	private IJexCloseListener _closeListener = null;

	// reader 실행 크기
	private int _nExecuteSize = 1;

	// context 종료 listener
	private IJexContextListener _contextListener = null;

	/**
	 * @param hostname
	 * @param port
	 * @param executeSize
	 * @return
	 * @throws IOException
	 */
	public static JexServerSocket createPlainServerSocket(String hostname, int port, int executeSize) throws IOException {
		return createPlainServerSocket(hostname, port, executeSize, null);
	}

	/**
	 * @param hostname
	 * @param port
	 * @param executeSize
	 * @param attribute
	 * @return
	 * @throws IOException
	 */
	public static JexServerSocket createPlainServerSocket(String hostname, int port, int executeSize, Map<String, Object> attribute) throws IOException {
		InetSocketAddress address = null;

		// Loopback names bind the wildcard address, so the socket listens on all interfaces, not
		// only loopback.
		if (hostname == null || "localhost".equals(hostname) || "127.0.0.1".equals(hostname) || "::1".equals(hostname)) {
			address = new InetSocketAddress(port);
		} else {
			address = new InetSocketAddress(hostname, port);
		}

		// executeSize is floored at 1, e.g. 0 or a negative value becomes 1.
		return new JexServerSocket(address, Math.max(executeSize, 1), attribute);
	}

	/**
	 * @param hostname
	 * @param port
	 * @param executeSize
	 * @param cert
	 * @param certPassword
	 * @param attribute
	 * @return
	 * @throws Exception
	 */
	public static JexServerSocket createSSLServerSocket(String hostname, int port, int executeSize, String cert, String certPassword, Map<String, Object> attribute) throws Exception {
		InetSocketAddress address = null;

		if (hostname == null || "localhost".equals(hostname) || "127.0.0.1".equals(hostname) || "::1".equals(hostname)) {
			address = new InetSocketAddress(port);
		} else {
			address = new InetSocketAddress(hostname, port);
		}

		return new JexSSLServerSocket(address, Math.max(executeSize, 1), cert, certPassword, attribute);
	}

	/**
	 * Package-private Construct
	 * 
	 * @param address
	 * @param executeSize
	 * @param attribute
	 * @throws IOException
	 */
	JexServerSocket(InetSocketAddress address, int executeSize, Map<String, Object> attribute) throws IOException {
		// The floor is applied again here for package-private callers that bypass the factories.
		_nExecuteSize = Math.max(executeSize, 1);

		_address = address;

		super.setAttribute(attribute);
	}

	/**
	 * Get Attribute 
	 * 
	 * @param key
	 * @param def
	 * @return
	 */
	public String getAttribute(String key, String def) {
		// A null attribute map or a missing key gives def. A non-String value throws
		// ClassCastException.
		String result = null;
		if (getAttribute() != null) {
			result = (String) getAttribute().get(key);
		}
		return result == null ? def : result;
	}

	/**
	 * @return
	 */
	protected InetSocketAddress getInetSocketAddress() {
		return _address;
	}

	/**
	 * Socket binding to accept Thread Execute
	 * 
	 * @throws IOException
	 */
	public void bind() throws IOException {
		bind(false);
	}

	/**
	 * Binding and execute
	 * 
	 * @throws IOException
	 */
	public void bind(boolean sync) throws IOException {
		// Every bind call opens a new channel. Non-blocking mode is required before a channel can
		// be registered with a selector.
		_sschannel = ServerSocketChannel.open();
		_sschannel.configureBlocking(false);
		try {
			_sschannel.socket().bind(_address);
			if (LOG.isInfo()) {
				LOG.info(new StringBuilder("ServerSocket bind :: ").append(_address).toString());
			}
		} catch (IOException ie) {
			if (LOG.isError()) {
				LOG.error(new StringBuilder("ServerSocket bind error :: ").append(_address).toString());
			}
			throw ie;
		}

		if (!_sschannel.isOpen()) {
			throw new IOException("Channel is not open.");
		}

		try {
			// If the channel is already registered, only its interest set is reset. Otherwise it
			// registers with this server as the key attachment.
			if (_sschannel.isRegistered()) {
				SelectionKey sk = _sschannel.keyFor(getSocketAccepter().getAcceptSelector());
				sk.interestOps(SelectionKey.OP_ACCEPT);
			} else {
				_sschannel.register(getSocketAccepter().getAcceptSelector(), SelectionKey.OP_ACCEPT, this);
			}
		} catch (Exception e) {
			IOException ioe = new IOException("Error registering channel.");
			ioe.initCause(e);
			throw ioe;
		}

		// context 종료 시 close
		JexContext.addJexContextListener(_contextListener = new IJexContextListener() {
			public void contextInitialized() {
			}

			public void contextDestroyed() {
				try {
					JexServerSocket.this.close();
				} catch (Throwable e) {
				}
				JexContext.removeJexContextListener(this);
			}
		});

		_executer = new JexRunnableExecuter(1, 1, 2, 1);

		// In sync mode the accepter runs on the calling thread, so bind does not return until the
		// accepter stops.
		if (!sync) {
			_executer.execute(getSocketReader());
			_executer.execute(getSocketAccepter());
		} else {
			// BLOCKING
			_executer.execute(getSocketReader());
			getSocketAccepter().run(true);
		}
	}

	/**
	 * Close
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		// The socket is closed before the channel, and errors are ignored. Clearing _sschannel
		// makes a second close skip the channel. Closing the selectors ends the accept and read
		// loops; the executers' threads are interrupted, busy or idle.
		if (_sschannel != null) {
			try {
				_sschannel.socket().close();
			} catch (Throwable e) {
			}

			try {
				_sschannel.close();
			} catch (Throwable e) {
			}

			_sschannel = null;
		}

		if (_accepter != null) {
			_accepter.close();
			_accepter = null;
		}

		if (_readers != null) {
			_readers.close();
			_readers = null;
		}

		if (_executer != null) {
			_executer.shutdownNow();
			_executer = null;
		}

		if (_contextListener != null) {
			JexContext.removeJexContextListener(_contextListener);
			_contextListener = null;
		}
	}

	/**
	 * Open 여부 체크
	 * 
	 * @return boolean
	 */
	public boolean isOpen() {
		if (_sschannel != null && _sschannel.isOpen()) {
			return true;
		}
		return false;
	}

	/**
	 * Accepter
	 * 
	 * @return
	 * @throws IOException
	 */
	protected JexNIOSocketAccepter getSocketAccepter() throws IOException {
		// Created once and shares the single reader, so accepted channels are handed to that
		// reader.
		if (_accepter == null) {
			_accepter = new JexNIOSocketAccepter(getSocketReader(), this, this, getAttribute());
		}
		return _accepter;
	}

	/**
	 * Reader
	 * 
	 * @return
	 * @throws IOException
	 */
	protected JexNIOSocketReader getSocketReader() throws IOException {
		// The reader gets _nExecuteSize, and this server serves as all three of its listeners.
		if (_readers == null) {
			_readers = new JexNIOSocketReader(_nExecuteSize, this, this, this);
		}
		return _readers;
	}

	/**
	 * Event Adapter setting
	 * 
	 * @param adapter
	 */
	public void setEventAdapter(JexServerNIOSocketAdapter adapter) {
		// One adapter takes all five listener roles; the setters below allow splitting them.
		setAcceptListener(adapter);
		setErrorListener(adapter);
		setReadListener(adapter);
		setTimeoutListener(adapter);
		setCloseListener(adapter);
	}

	/**
	 * @param listener
	 */
	public void setAcceptListener(IJexAcceptListener listener) {
		_acceptListener = listener;
	}

	/**
	 * @param listener
	 */
	public void setErrorListener(IJexErrorListener listener) {
		_errorListener = listener;
	}

	/**
	 * @param listener
	 */
	public void setReadListener(IJexReadListener listener) {
		_readListener = listener;
	}

	/**
	 * @param listener
	 */
	public void setTimeoutListener(IJexTimeoutListener listener) {
		_timeoutListener = listener;
	}

	/**
	 * @param listener
	 */
	public void setCloseListener(IJexCloseListener listener) {
		_closeListener = listener;
	}

	/**
	 * 접속 성공시 호출 
	 * 
	 * @param sc
	 */
	@Override
	public void accept(ByteChannel sc) throws IOException {
		// Events with no listener set are dropped without error.
		if (_acceptListener != null) {
			_acceptListener.accept(sc);
		}
	}

	/**
	 * Accept 후 메세지 Read 관련 예외 발생 시 호출
	 * 
	 * @param sc
	 * @param t
	 */
	@Override
	public void error(ByteChannel sc, Throwable t) {
		if (_errorListener != null) {
			_errorListener.error(sc, t);
		}
	}

	/**
	 * 접속 후 Read 이벤트 감지시 호출 
	 * 
	 * @param sc
	 */
	@Override
	public void read(ByteChannel sc) throws IOException {
		if (_readListener != null) {
			_readListener.read(sc);
		}
	}

	/**
	 * Adapter Defind check timeout
	 */
	@Override
	public void checkTimeout() {

		if (_timeoutListener != null) {
			_timeoutListener.checkTimeout();
		}
	}

	/**
	 * @param channel
	 */
	@Override
	public void close(ByteChannel channel) {
		if (_closeListener != null) {
			_closeListener.close(channel);
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder msg = new StringBuilder();

		msg.append(JexServerSocket.class).append("::").append(getInetSocketAddress());
		return msg.toString();
	}
}
