package jex.resource.net.socket.async5;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;

import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexHostInfo;
import jex.resource.net.socket.JexSocket;
import jex.resource.net.socket.JexSocketCreator;
import jex.resource.net.socket.nio.server.JexServerSocket;
import jex.sys.JexSystemClassManager;
import jex.util.JexUtil;

/**
 * JexASync5Socket을 생성하는 클래스 
 */
public class JexASync5SocketCreator extends JexSocketCreator {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexASync5SocketCreator.class);

	// Socket Adapter 설정 Key
	private static final String ATTRIBUTE_ADAPTER = "adapter";

	// Socket 타임아웃 설정 값  ms단위
	private static final String ATTRIBUTE_TIMEOUT = "timeout";

	// 수신 서버 Socket 이벤트 Adapter
	private JexASync5SocketAdapter _serverAdapter = null;

	// 수신 서버 Socket
	private JexServerSocket _serverSocket = null;

	// 에이전트 전송 매니저 
	private JexASync5DataSender _sender = null;

	// Socket의 타임아웃 시간 설정 값
	private long _lTimeout = 0L;

	/**
	 * @param id
	 * @param infos
	 * @param att
	 */
	public JexASync5SocketCreator(String id, JexHostInfo[] infos, Map<String, Object> att) {
		super(id, infos, att);
	}

	/**
	 * Normal destroy resource
	 */
	@Override
	public void destory() {
		// The sender is closed before the server socket. Close errors are ignored so that both
		// closes are always attempted.
		if (_sender != null) {
			try {
				_sender.close();
			} catch (Exception e) {
			}
		}

		if (_serverSocket != null) {
			try {
				_serverSocket.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	@Override
	public JexSocket createSocket() throws UnknownHostException, IOException {
		// 초기화 되지 않은 경우 초기화
		if (_sender == null) {
			initiation();
		}
		return new JexASync5Socket(_serverAdapter, _lTimeout);
	}

	@Override
	public void initiation() {
		// 이미 초기화 된 경우
		if (_sender != null) {
			// _sender doubles as the initialized flag, because it is the first field this method
			// assigns.
			return;
		}

		// At least two host infos are required: index 0 is for sending and index 1 for the
		// receiving server. With fewer, the index error is wrapped in JexRuntimeException.
		try {
			// 첫번째 socket 정보 전송용 
			_sender = new JexASync5DataSender(getHostInfos()[0]);

			// 두번째 socket 정보 수신용
			_serverAdapter = (JexASync5SocketAdapter) JexSystemClassManager.getClass((String) getAttribute(ATTRIBUTE_ADAPTER)).newInstance();
			// Attributes and the sender are set before the adapter's own initiation, which reads
			// those attributes.
			_serverAdapter.setAttribute(getAttribute());
			_serverAdapter.setDataSender(_sender);
			_serverAdapter.initiation();

			_serverSocket = JexServerSocket.createPlainServerSocket(getHostInfos()[1].getHostIP(), getHostInfos()[1].getHostPort(), 5);
			_serverSocket.setEventAdapter(_serverAdapter);
			// bind(false) starts the reader and accepter on the executer and returns without
			// blocking.
			_serverSocket.bind(false);
		} catch (Exception e) {
			// A failed start releases what it opened, and the next createSocket starts again.
			destory();
			_sender = null;
			if (LOG.isError()) {
				LOG.error("JexASync5SocketCreator error", e);
			}
			throw new JexRuntimeException("JEXS0000000", e);
		}

		// Timeout
		_lTimeout = Math.max(JexUtil.toLong(getAttribute(ATTRIBUTE_TIMEOUT), 10000L), 1000L);
	}

}
