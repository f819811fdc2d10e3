package jex.resource.net.socket.nio.server.ext;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.nio.server.listener.IJexAcceptListener;
import jex.resource.net.socket.nio.server.listener.IJexCloseListener;
import jex.resource.net.socket.nio.server.listener.IJexErrorListener;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * <pre>
 * DESC   : 클라이언트 접속 수신쓰레드 
 * </pre>
 * 
 */
public class JexNIOSocketAccepter implements Runnable {
	// log
	private static final JexLogger LOG = JexLogFactory.getLogger(JexNIOSocketAccepter.class);

	/**
	 * <pre>
	 * 접속을 받아 사용자를 등록할 대상 선택자
	 * </pre>
	 */
	private Selector _acceptSelector = null;

	/**
	 *  <pre>
	 * 채널 등록 대상 수신 쓰레드
	 * </pre>
	 */
	private JexNIOSocketReader _dataReader = null;

	/**
	 * <pre>
	 * [KR]
	 * 클라이언트 연결 처리 리스너
	 * [US] 
	 * </pre>
	 */
	private IJexAcceptListener _acceptlistener = null;

	private IJexErrorListener _errlistener = null;

	private Map<String, Object> _attribute = null;

	/**
	 * Filter mode: 0 admits only listed addresses, any other value rejects listed ones, and -1
	 * disables the check.
	 */
	int _nAccetpType = 0;
	/**
	 * This stays null when accept_list is not configured, and a null list turns the filter off.
	 */
	List<String> _listIPs = null;
	
	/**
	 * <pre>
	 * 클라이언트 연결 이벤트 수신 쓰레드(단일 - 기능이 단순)
	 * [US] 
	 * Client connect event receiver
	 * </pre>
	 * @throws IOException 시스템 I/O 오류 발생시
	 */
	public JexNIOSocketAccepter(
			JexNIOSocketReader dataReader, 
			IJexAcceptListener acceptlistener, 
			IJexErrorListener errlistener, 
			Map<String, Object> attribute) throws IOException {
		_acceptSelector = Selector.open();
		_dataReader = dataReader;
		_acceptlistener = acceptlistener;
		_errlistener = errlistener;
		_attribute = attribute;
		
		initiation();
	}

	/**
	 * <pre>
	 * [KR]
	 * 속성 반환
	 * [US]
	 * </pre>
	 * @param key 키
	 * @param def 기본값
	 * @return
	 */
	public String getAttribute(String key, String def) {
		String result = null;
		if (_attribute != null) {
			result = (String) _attribute.get(key);
		}
		return result == null ? def : result;
	}
	
	/**
	 * <pre>
	 * [KR]
	 * 초기화 
	 * [US]
	 * </pre>
	 */
	public void initiation() {
		// Without accept_list the type stays 0 but the list stays null, so every client is
		// admitted.
		String strList = getAttribute("accept_list", null); //$NON-NLS-1$
		if(StringUtil.isBlank(strList)) {
			return;
		}
		
		// accept_type defaults to 1, which rejects the listed addresses.
		_nAccetpType = StringUtil.toInt(getAttribute("accept_type", "1"), 1); //$NON-NLS-1$ //$NON-NLS-2$
		String[] straTmp = strList.split(",");  //$NON-NLS-1$
		_listIPs = new ArrayList<String>(straTmp.length);
		for(String s : straTmp) {
			if(StringUtil.isBlank(s)) {
				continue;
			}
			_listIPs.add(s.trim());
		}
		
		if(LOG.isInfo()) {
			LOG.info(new StringBuilder("\uc811\uc18d \ud5c8\uc6a9 \ud0c0\uc785 : ").append(_nAccetpType).toString());  //$NON-NLS-1$
			LOG.info(new StringBuilder("\uc811\uc18d \ud5c8\uc6a9(\ubd88\uac00) \ub9ac\uc2a4\ud2b8 : ").append(_listIPs).toString());  //$NON-NLS-1$
		}
	}

	/**
	 * <pre>
	 * [KR]
	 * 입출력 대리자 선택자
	 * [US]
	 * selector of io proxy
	 * </pre>
	 * @return
	 */
	public Selector getAcceptSelector() {
		return _acceptSelector;
	}

	/**
	 * <pre>
	 * [KR]
	 * 등록 대상 수신 쓰레드 반환
	 * [US]
	 * Return data reader thread(Thread of receiving data) 
	 * </pre>
	 * @return
	 */
	public JexNIOSocketReader getDataReader() {
		return _dataReader;
	}

	/**
	 * <pre>
	 * [KR]
	 * 클라이언트 연결 리스너 반환
	 * [US]
	 * Return client connection listener
	 * </pre>
	 * @return
	 */
	public IJexAcceptListener getAcceptListener() {
		return _acceptlistener;
	}

	/**
	 * <pre>
	 * [KR]
	 * 에러 리스너 반환
	 * [US]
	 * return error listener
	 * </pre>
	 * @return
	 */
	public IJexErrorListener getErrorListener() {
		return _errlistener;
	}

	/**
	 * The accept listener, when it also listens for closes (the server socket does): the channels
	 * made here tell it when they close.
	 */
	protected IJexCloseListener getCloseListener() {
		return _acceptlistener instanceof IJexCloseListener ? (IJexCloseListener) _acceptlistener : null;
	}

	/**
	 * Closes the accept selector, which ends the accept loop.
	 */
	public void close() {
		try {
			_acceptSelector.close();
		} catch (IOException e) {
		}
	}

	/**
	 * <pre>
	 * [KR]
	 * 클라이언트 접속 수신 실행
	 * [US]
	 * </pre>
	 */
	@Override
	public void run() {
		run(false);
	}

	/**
	 * <pre>
	 * [KR]
	 * 클라이언트 접속 수신 실행
	 * [US]
	 * Run client accept loop
	 * </pre>
	 * @param sync 로그 출력용
	 */
	public void run(boolean sync) {
		Set<SelectionKey> keys = null;
		Iterator<SelectionKey> ite = null;
		SelectionKey selected = null;
		SocketChannel socketChannel = null;
		ServerSocketChannel serverChannel = null;
		JexNIOChannel jexNIOChannel = null;

		// 인터럽트 플래그를 체크한다 (close()로 선택자가 닫히면 종료)
		while (!Thread.currentThread().isInterrupted() && getAcceptSelector().isOpen()) {
			try {
				socketChannel = null;
				// The 30 s timeout rechecks the interrupt flag at least that often, even with no
				// incoming connections.
				if (getAcceptSelector().select(30 * 1000L) < 1) {
					continue;
				}

				keys = getAcceptSelector().selectedKeys();
				if (keys == null) {
					continue;
				}

				ite = keys.iterator();
				if (ite != null && ite.hasNext()) {
					while (ite.hasNext()) {
						socketChannel = null;
						selected = ite.next();
						// The key is removed before it is handled, because the selector never
						// clears its selected-key set; a key left there would be reported again.
						ite.remove();
						try {
							serverChannel = (ServerSocketChannel) selected.channel();
							// accept on a non-blocking server channel returns null when no
							// connection is pending.
							socketChannel = serverChannel.accept();
							if((socketChannel != null) && (_nAccetpType != -1) && (_listIPs != null)) {
								int nType = isAcceptListIP(getSocketChannel(socketChannel));
								
								// The client is rejected if its address cannot be analysed, if it
								// is unlisted in mode 0, or if it is listed in any other mode.
								if(nType == -1  
										|| ((_nAccetpType == 0) && (nType != 0)) 
										|| ((_nAccetpType != 0) && (nType == 0))){
									if(LOG.isDebug()) {
										LOG.debug(new StringBuilder("\uc811\uc18d \uac00\ub2a5\ud55c \uc11c\ubc84 \uc815\ubcf4\uac00 \uc544\ub2d9\ub2c8\ub2e4.: ").append(socketChannel).toString());  //$NON-NLS-1$
									}
									socketChannel.close();
									continue;
								}
							}
							
							if (LOG.isDebug()) {
								LOG.debug(new StringBuilder("ServerSocketChannel" + " accept : ").append(socketChannel).append(" sync :: ").append(sync).toString());	 //$NON-NLS-1$ //$NON-NLS-2$
							}

							if (socketChannel == null) {
								continue;
							}
							// 채널을 논블로킹 모드로 변경
							socketChannel.configureBlocking(false);

							// 입출력 핸드쉐이크 처리
							jexNIOChannel = doHandshake(socketChannel);
							if(jexNIOChannel == null) {
								socketChannel.close();
							}

							// 클라이언트 접속 이벤트 리스너가 있을 경우 접속이벤트를 날려준다
							if (getAcceptListener() != null) {
								// The listener gets the wrapped channel and may close it; the
								// isOpen check below then skips registration.
								getAcceptListener().accept(jexNIOChannel);
							}

							// close된 채널일경우 처리 안함 
							if (!socketChannel.isOpen()) {
								try {
									socketChannel.close();
								} catch (Exception e) {
								}
								continue;
							}

							// 논블로킹 채널은 수신 쓰레드에 등록한다
							if (!socketChannel.isBlocking()) {
								// The channel is queued to the reader rather than registered here,
								// because register blocks while another thread is inside select on
								// that selector.
								register(jexNIOChannel, getDataReader());
							}
						} catch (Throwable ie) {
							if (LOG.isError()) {
								LOG.error(ie);
							}

							if (getErrorListener() != null) {
								getErrorListener().error(socketChannel, ie);
							}

							if (socketChannel != null) {
								try {
									socketChannel.close();
								} catch (IOException e) {
								}
							}
						}
					}
				}

			} catch (Throwable t) {
				if (LOG.isDebug()) {
					LOG.error(t);
				}

				if (getErrorListener() != null) {
					getErrorListener().error(socketChannel, t);
				}

				if (socketChannel != null) {
					try {
						socketChannel.close();
					} catch (IOException e) {
					}
				}
			}
			
		}
	}

	/**
	 * <pre>
	 * [KR]
	 * 접속 가능한 대상인지 체크한다.
	 * -1 : 분석 불가, 0 : 리스트에 포함, 1 : 리스트에 미포함
	 * [US]
	 * </pre>
	 * @param socketChannel
	 * @return
	 */
	protected int isAcceptListIP(SocketChannel socketChannel) {
		if(socketChannel == null) {
			return -1;
		}
		// An address text containing both '.' and ':' is treated as unanalysable and returns -1,
		// which rejects the client.
		String strIP = socketChannel.socket().getInetAddress().getHostAddress();
		if(strIP.indexOf(".") != -1 && strIP.indexOf(":") != -1) {
			if (LOG.isError()) {
				LOG.error(new StringBuilder("\uc811\uc18d\ud55c IP \uc815\ubcf4\ub97c \ubd84\uc11d \ud560\uc218 \uc5c6\uc2b5\ub2c8\ub2e4. ").append(socketChannel).toString());		 //$NON-NLS-1$
			}
			return -1;
		}
		// The first entry that JexUtil.checkIP matches decides; the list order does not change the
		// result.
		for(String licenseIP : _listIPs) {
			if(JexUtil.checkIP(licenseIP, strIP)) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * <pre>
	 * [KR]
	 * 소켓 채널 반환
	 * [US]
	 * 
	 * </pre>
	 * @return
	 */
	protected SocketChannel getSocketChannel(ByteChannel channel) {
		// Either a raw SocketChannel or the wrapper is accepted. Anything else gives null, which
		// isAcceptListIP reports as -1.
		if(channel instanceof SocketChannel) {
			return (SocketChannel) channel;
		} else if(channel instanceof JexNIOChannel) {
			return ((JexNIOChannel)channel).getSocketChannel();
		}
		return null;
	}

	/**
	 * <pre>
	 * [KR]
	 * 입출력 핸드쉐이크 처리
	 * [US]
	 * Perform handshake progress
	 * </pre>
	 * @param channel : 소켓 채널
	 * @return
	 * @throws IOException 
	 */
	protected JexNIOChannel doHandshake(SocketChannel channel) throws IOException {
		JexNIOChannel nioChannel = JexNIOChannel.getInstance(channel, getCloseListener());
		// A channel returned by accept is already connected, so finishConnect is not reached for
		// it.
		if (channel.isConnectionPending()) {
			channel.finishConnect();
		}
		
		return nioChannel;
	}

	/**
	 * <pre>
	 * [KR]
	 * 수신 스레드를 이용하여 대상 클라이언트 등록을 처리함
	 * [US]
	 * </pre>
	 * @param nioChannel
	 * @param reader 수신(처리) 쓰래드 
	 * @throws IOException 
	 */
	protected void register(JexNIOChannel nioChannel, JexNIOSocketReader reader) throws IOException {
		reader.registrationNIOChannel(nioChannel);
	}
}
