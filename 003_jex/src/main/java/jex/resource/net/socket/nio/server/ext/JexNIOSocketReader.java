package jex.resource.net.socket.nio.server.ext;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.nio.server.listener.IJexErrorListener;
import jex.resource.net.socket.nio.server.listener.IJexReadListener;
import jex.resource.net.socket.nio.server.listener.IJexTimeoutListener;
import jex.util.JexUtil;
import jex.util.executer.JexExecuter;

/**
 * A single selector thread detects readable channels and passes each one to a worker pool. Workers
 * hand channels back through registration() once they finish.
 */
public class JexNIOSocketReader implements Runnable, IJexNIOSocketReregister {
	// 로그처리
	private static final JexLogger LOG = JexLogFactory.getLogger(JexNIOSocketReader.class);

	// 읽기 정보 선택자 
	private Selector _selector = null;

	// 요청 수신 처리 리스너 
	private IJexReadListener _readlistener = null;
	// 오류 처리 리스너
	private IJexErrorListener _errlistener = null;
	// 타임아웃 처리 리스너 
	private IJexTimeoutListener _timeoutlistener = null;

	/**
	 * <pre>
	 * [KR]
	 * 연결 가능 이벤트(isConnectable) 체크 여부
	 * * default : true
	 * * system property - JEX.SSL.CCHECK
	 * [US]
	 * Using check socket channel connectable event.
	 * * default : true
	 * * system property - JEX.SSL.CCHECK
	 * </pre>
	 */
	private boolean _bCheckConnectable = true;

	//읽을 채널를 미리등록하는 대기열 
	private BlockingQueue<ByteChannel> _queueReg = new ArrayBlockingQueue<ByteChannel>(100);

	/**
	 * Set when a worker hands a channel back; it tells registrationImpl to flush cancelled keys
	 * before re-registering.
	 */
	private volatile boolean _bRegistration = false;

	private boolean _bASyncListener = false;

	private JexExecuter _executer = null;
	
	/**
	 * <pre>
	 * [KR]
	 * 읽기 쓰레드 선택자 초기화
	 * [US]
	 * initialize reader
	 * </pre>
	 * @throws IOException 시스템 I/O 관련 오류 발생시
	 */
	public JexNIOSocketReader(int maxExecuteSize, IJexReadListener readlistener, IJexErrorListener errlistener, IJexTimeoutListener timeoutlistener) throws IOException {
		_selector = Selector.open();
		setReadListener(readlistener);
		setErrorListener(errlistener);
		setTimeoutListener(timeoutlistener);

		// The worker pool gets at least 5 as its maximum, even if fewer are requested.
		_executer = new JexExecuter(new JexNIOSocketReaderWorkerCreater(this), 1, 1, Math.max(maxExecuteSize, 5), 10000);
		// If JEX.SSL.CCHECK is unset, connectable checking stays on.
		_bCheckConnectable = JexUtil.toBoolean(System.getProperty("JEX.SSL.CCHECK"), true);
		
		if(LOG.isDebug()) {
			LOG.debug(new StringBuilder().append("SSL CheckConnectable :: ").append(_bCheckConnectable).append("::").append(System.getProperty("JEX.SSL.CCHECK")).append("::ASYNC Reader::").append(_bASyncListener).toString());
		}
	}

	/**
	 * <pre>
	 * [KR]
	 * 등록 리스트에 채널 추가 및 등록
	 * [US]
	 * regist channel to registration list
	 * </pre>
	 * @param channel
	 */
	public void registrationNIOChannel(JexNIOChannel channel) {
		// The queue holds at most 100 channels, and add throws IllegalStateException when it is
		// full. wakeup makes a blocked select return so the queue is drained promptly.
		_queueReg.add(channel);
		_selector.wakeup();
	}

	/**
	 * <pre>
	 * [KR]
	 * 입출력 선택자에 채널 등록
	 * [US]
	 * registration 
	 * </pre>
	 * @param channel 등록 채널
	 */
	@Override
	public void registration(ByteChannel channel) {
		// The flag is set before enqueueing so the next drain first clears the key that was
		// cancelled when this channel was dispatched.
		_bRegistration = true;
		_queueReg.add(channel);
		_selector.wakeup();
	}

	/**
	 * <pre>
	 * [KR]
	 * 등록된 채널에 대한 데이타 수신 및 전달
	 * [US]
	 * Receive data of registered channels and dispatch to workers
	 * </pre>
	 */
	@Override
	public void run() {
		Set<SelectionKey> keys = null;
		Iterator<SelectionKey> ite = null;
		SelectionKey selected = null;
		SocketChannel socketChannel = null;
		JexNIOChannel nioChannel = null;
		while (getSelector() != null 
				&& getSelector().isOpen() 
				&& !Thread.currentThread().isInterrupted()) {
			try {
				// The 10 s timeout lets timeout checks and queued registrations run even when no
				// channel is readable. Keys made ready by the flush select of registrationImpl are
				// already in the selected set and are not counted again, so the set is read too.
				if (getSelector().select(10 * 1000)  > 0 || !getSelector().selectedKeys().isEmpty()) {
					keys = getSelector().selectedKeys();
					ite = keys.iterator();
					while (ite.hasNext()) {
						selected = ite.next();
						ite.remove();

						if (selected == null) {
							continue;
						}
						socketChannel = null;
						nioChannel = null;

						// The attachment is the JexNIOChannel given as the third argument to
						// register in registrationImpl.
						nioChannel = (JexNIOChannel) selected.attachment();
						if(! nioChannel.isOpen()) {
							close(nioChannel);
						}  else {
							// On its first selection, a channel completes any pending connect
							// once, under the channel's lock.
							if(!nioChannel.isInitConnection()) {
								nioChannel.setInitConnection(true);
	
								socketChannel = ((SocketChannel) selected.channel());
								synchronized (socketChannel) {
									if (socketChannel.isConnectionPending()) {
										socketChannel.finishConnect();
									}
								}
							}
						}
						
						if (_bCheckConnectable && selected.isConnectable()) {
							socketChannel = (SocketChannel) selected.channel();
							if (socketChannel.isConnectionPending()) {
								socketChannel.finishConnect();
							} else if (!socketChannel.isConnected()) {
								close(nioChannel);
							} else if(nioChannel.plusCheckCount() > 20) {
								close(nioChannel);
							}
						} else if(selected.isReadable()) {
							// 처리 중에는 선택자에서 제외하고 작업 쓰레드에 위임 (처리 후 재등록)
							selected.cancel();
							// The key was cancelled just before this, so the selector stops
							// reporting the channel while a worker reads it. The worker
							// re-registers the channel if it is still open.
							_executer.execute(nioChannel);
						}

						if(!nioChannel.isOpen()) {
							// This leaves the key loop; keys not yet handled stay in the selected
							// set.
							throw new JexNIOCloseException();
						}
					}
				}
			} catch(JexNIOCloseException ne) {
				
				try {
					close(nioChannel);
				} catch(Exception e) {
				}
			} catch (ClosedSelectorException ce) {
				// close() closed the selector: the server stopped, the reader ends quietly
				break;
			} catch (Throwable t) {
				if (LOG.isError()) {
					LOG.error(t);
				}

				if (getErrorListener() != null && nioChannel != null) {
					getErrorListener().error(nioChannel, t);
				}
				
				try {
					close(nioChannel);
				} catch(Exception e) {
				}
			}
			
			// The timeout check runs on every loop pass, so at least every 10 s.
			if (getTimeoutListener() != null) {
				try{getTimeoutListener().checkTimeout();} catch(Throwable t) {
					if (LOG.isError()) {
						LOG.error(t);
					}
				}
			}
			
			// 대기 중인 채널 등록
			try{registrationImpl();} catch(Throwable t) {
				if (LOG.isError()) {
					LOG.error(t);
				}
			}
		}
	}

	/**
	 * <pre>
	 * [KR]
	 * 입출력 선택자에 채널 등록 처리 - 실제 등록 처리
	 * [US]
	 * Execute registration
	 * </pre>
	 */
	protected void registrationImpl() {
		ByteChannel channel = null;
		// Everything queued is drained; a failed register closes that channel instead of stopping
		// the drain.
		while(_queueReg.size()>0) {
			channel = _queueReg.poll();
			if(channel == null) {
				continue;
			}
			if(_bRegistration) {
				_bRegistration = false;
				// A cancelled key stays registered until the next selection operation. Registering the
				// same channel before then throws CancelledKeyException, so a short select flushes it
				// first.
				try{getSelector().select(1L);}catch(Throwable e){}
			}
			
			// The channel itself is the attachment, which run() casts back to JexNIOChannel.
			try {
				// Data already read off the socket (TLS) raises no read event: it goes to a worker now.
				if (((JexNIOChannel) channel).hasBufferedData()) {
					_executer.execute(channel);
					continue;
				}
				((JexNIOChannel)channel).getSocketChannel().register(getSelector(), SelectionKey.OP_READ, channel);
			} catch(Exception e) {
				// A selector closed by close() (the server stopped) is no error: the channel is closed.
				if (LOG.isError() && !(e instanceof ClosedSelectorException)) {
					LOG.error(e);
				}
				
				try {
					close(channel);
				} catch(Exception e1) {
				}
			}
		}
	}
	
	/**
	 * <pre>
	 * [KR]
	 * 채널 닫기 처리
	 * [US]
	 * </pre>
	 * @param chnnel : 채널 객체
	 */
	protected void close(ByteChannel chnnel) throws IOException {
		if(LOG.isDebug()) {
			LOG.debug(new StringBuilder().append("close channel :: ").append(chnnel).toString());
		}
		try {
			// Close failures are ignored; JexNIOChannel.close also notifies its close listener.
			chnnel.close();
		} catch(Exception e1) {
		}
	}

	/**
	 * <pre>
	 * [KR]
	 * 입출력 선택자 반환
	 * [US]
	 * 
	 * </pre>
	 * @return
	 */
	protected Selector getSelector() {
		return _selector;
	}

	/**
	 * Closes the selector, which ends the read loop, and interrupts the workers.
	 */
	public void close() {
		try {
			_selector.close();
		} catch (IOException e) {
		}
		_executer.shutdownNow();
	}

	/**
	 * <pre>
	 * [KR]
	 * 읽기 리스너 처리
	 * [US]
	 * 
	 * </pre>
	 * @return
	 */
	public IJexReadListener getReadListener() {
		return _readlistener;
	}

	public void setReadListener(IJexReadListener listener) {
		_readlistener = listener;
	}

	/**
	 * <pre>
	 * [KR]
	 * 오류 리스너
	 * [US]
	 * 
	 * </pre>
	 * @return
	 */
	public IJexErrorListener getErrorListener() {
		return _errlistener;
	}

	public void setErrorListener(IJexErrorListener listener) {
		_errlistener = listener;
	}

	/**
	 * <pre>
	 * [KR]
	 * TIMEOUT 리스너
	 * [US]
	 * </pre>
	 * @return
	 */
	public IJexTimeoutListener getTimeoutListener() {
		return _timeoutlistener;
	}

	public void setTimeoutListener(IJexTimeoutListener listener) {
		_timeoutlistener = listener;
	}

}
