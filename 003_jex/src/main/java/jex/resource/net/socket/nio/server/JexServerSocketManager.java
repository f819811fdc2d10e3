package jex.resource.net.socket.nio.server;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexHostInfo;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * <pre>
 * DESC   : 서버 소켓 관리 
 * </pre>
 * 
 */
public class JexServerSocketManager {
	// logger
	private final static JexLogger LOG = JexLogFactory.getLogger(JexServerSocketManager.class);

	/**
	 * SocketManager 설정 Prefix 정보 : /resource/net/serversocket
	 */
	private final static String KEY_CONFIG_ROOT = "/resource/net/serversocket";

	/**
	 * <pre>
	 * JexServerSocketManager Instance 객체
	 * </pre>
	 */
	private static JexServerSocketManager _instance = new JexServerSocketManager();

	/**
	 * <pre>
	 * 서버 소켓 정보 리스트 (ConcurrentHashMap)
	 * </pre>
	 */
	private Map<String, JexServerSocketInfo> _pool;

	/**
	 * <pre>
	 * ServerSocketManager 클래스 생성자
	 * </pre>
	 */
	private JexServerSocketManager() {
		// The pool is filled only by initiation() and only read afterwards. A ConcurrentHashMap
		// lets callers on several threads look up entries without locking.
		_pool = new ConcurrentHashMap<String, JexServerSocketInfo>();
		// This runs while the eager static _instance is being built, so a configuration error here
		// fails class initialization rather than a later call.
		initiation();
	}

	/**
	 * <pre>
	 * [KR]
	 * 인터페이스 초기화
	 * * 설정 정보 기준으로 초기화한다
	 * * /resource/net/serversocket
	 * </pre>
	 */
	private void initiation() {
		// With no entries under the root, the pool stays empty and every createJexServerSocket
		// call throws.
		List<String> list = JexSystemConfig.keys(KEY_CONFIG_ROOT);
		if (list == null) {
			return;
		}
		Iterator<String> ite = list.iterator();
		String strKey = null;
		String strHost = null;
		JexHostInfo hostInfo = null;
		JexServerSocketInfo socketInfo = null;
		while (ite.hasNext()) {
			try {
				strKey = ite.next();
				// The attributes and the host value are read from the same node,
				// /resource/net/serversocket/<key>.
				Map<String, String> att = JexSystemConfig.getAttributes(new StringBuilder(KEY_CONFIG_ROOT).append("/").append(strKey).toString());
				strHost = JexSystemConfig.get(new StringBuilder(KEY_CONFIG_ROOT).append("/").append(strKey).toString(), "host");
				hostInfo = toJexHostInfo(strHost);
				socketInfo = new JexServerSocketInfo(hostInfo, att);
				_pool.put(strKey, socketInfo);
			} catch (Exception e) {
				// Any bad entry aborts the whole load; no entry is skipped and the rest kept.
				throw JexExceptionManager.toJexRuntimeException("JEXR0000001", e);
			}
		}
	}

	/**
	 * <pre>
	 * [KR]
	 * 서버 정보 - 문자열을 JexHostInfo로 변환한다
	 * [US]
	 * JexHostInfo
	 * </pre>
	 * @return
	 */
	private JexHostInfo toJexHostInfo(String s) {
		// A node without a host attribute fails the load.
		if (s == null) {
			throw JexExceptionManager.toJexRuntimeException("JEXR0000001", s);
		}

		JexHostInfo result = null;
		StringTokenizer st = null;
		st = new StringTokenizer(s, ":"); //$NON-NLS-1$
		if (st.countTokens() >= 2) {
			result = new JexHostInfo(st.nextToken(), StringUtil.toInt(st.nextToken()));

		} else {
			result = new JexHostInfo(st.nextToken(), -1);
		}
		return result;
	}

	/**
	 * <pre>
	 * [KR]
	 * JexServerSocket 객체 생성(설정정보를 토대로)
	 * [US]
	 * Create JexServerSocket Object(base on configuration info)
	 * </pre>
	 * @param id 서버 소켓 id
	 * @return
	 */
	private JexServerSocket createJexServerSocketImpl(String id) {
		// The id must match a configured key; an unknown id throws.
		JexServerSocketInfo socketInfo = _pool.get(id);

		if (socketInfo == null) {
			throw JexExceptionManager.toJexRuntimeException("JEXR0000001");
		}
		JexServerSocket result = null;

		Map attr = socketInfo.getAttribute();
		// Only the literal "true", in any case, turns SSL on; a missing or other value gives a
		// plain socket.
		boolean bSSL = "true".equalsIgnoreCase((String) attr.get("ssl")); //$NON-NLS-1$ //$NON-NLS-2$
		String strCertFile = (String) attr.get("certFile"); //$NON-NLS-1$
		String strCertPassword = (String) attr.get("certPassword"); //$NON-NLS-1$
		// executesize falls back to 1 and is clamped to at least 1, so "0" or "-3" both become 1.
		int nExecuteSize = Math.max(JexUtil.toInt(attr.get("executesize"), 1), 1); //$NON-NLS-1$

		try {
			if (bSSL) {
				if (LOG.isInfo()) {
					LOG.info(new StringBuilder("SSLServerSocket Create :::").append(socketInfo.getJexHostInfo().getHostIP()).append(":").append(socketInfo.getJexHostInfo().getHostPort()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
				}
				result = JexServerSocket.createSSLServerSocket(socketInfo.getJexHostInfo().getHostIP(), socketInfo.getJexHostInfo().getHostPort(), nExecuteSize, strCertFile, strCertPassword, attr);

			} else {
				if (LOG.isInfo()) {
					LOG.info(new StringBuilder("PlainServerSocket Create ::").append(socketInfo.getJexHostInfo().getHostIP()).append(":").append(socketInfo.getJexHostInfo().getHostPort()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
				}
				result = JexServerSocket.createPlainServerSocket(socketInfo.getJexHostInfo().getHostIP(), socketInfo.getJexHostInfo().getHostPort(), nExecuteSize, attr);
			}
			result.setAttribute(attr);
		} catch (Throwable t) {
			if (LOG.isError()) {
				LOG.error(t);
			}
			// Any failure, including an Error, is logged and rethrown with host:port attached.
			throw JexExceptionManager.toJexRuntimeException("JEXR0000001", t, new StringBuilder().append(socketInfo.getJexHostInfo().getHostIP()).append(":").append(socketInfo.getJexHostInfo().getHostPort()).toString()); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * <pre>
	 * [KR]
	 * 로컬(서버) 인터페이스 생성 - (설정 정보 기준)
	 * [US]
	 * Create local(server) interface
	 * </pre>
	 * @param id 로컬(서버) 인터페이스 id
	 * @return
	 */
	public static JexServerSocket createJexServerSocket(String id) {
		// Each call builds a new server socket from the same stored configuration.
		return _instance.createJexServerSocketImpl(id);
	}
}
