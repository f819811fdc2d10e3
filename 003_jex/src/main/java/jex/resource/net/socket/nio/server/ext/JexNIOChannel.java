package jex.resource.net.socket.nio.server.ext;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

import jex.resource.net.socket.nio.server.listener.IJexCloseListener;

/**
 * <pre>
 * DESC   : NIO 쳬널 
 * </pre>
 * 
 */
public class JexNIOChannel implements ByteChannel {
	// 소켓 채널(TCP/IP 채널)
	protected SocketChannel _schannel;

	// 하위 레이어 채널 핸들링 
	protected IJexCloseListener _closeListener = null;

	// 체크 카운터, 끊어진 채널 확인용
	private AtomicInteger _checkCount = new AtomicInteger(0);
	// 채널 종료 여부 
	private boolean _bClose = false;

	/**
	 * The reader sets this the first time the channel is selected, so pending-connect completion
	 * runs once per channel.
	 */
	private boolean _bInitConnection = false;

	/**
	 * <pre>
	 * [KR]
	 * NIO 쳬널 생성 및 초기화
	 * [US]
	 * NIO channel instance
	 * </pre>
	 * @param sc 소켓 채널
	 * @throws IOException 시스템 I/O 오류 발생시
	 */
	public static JexNIOChannel getInstance(SocketChannel sc) throws IOException {
		return new JexNIOChannel(sc);
	}

	/**
	 * <pre>
	 * [KR]
	 * NIO 쳬널 생성 및 초기화
	 * [US]
	 * NIO channel instance
	 * </pre>
	 * @param sc 소켓 채널
	 * @param closeListener 종료 리스너
	 * @throws IOException 시스템 I/O 오류 발생시
	 */
	public static JexNIOChannel getInstance(SocketChannel sc, IJexCloseListener closeListener) throws IOException {
		return new JexNIOChannel(sc, closeListener);
	}

	/**
	 * <pre>
	 * [KR]
	 * 생성자
	 * </pre>
	 * @param sc : 소켓 채널
	 * @throws IOException 시스템 I/O 오류 발생시
	 */
	protected JexNIOChannel(SocketChannel sc) throws IOException {
		_schannel = sc;
	}

	/**
	 * <pre>
	 * [KR]
	 * 생성자
	 * </pre>
	 * @param sc : 소켓 채널
	 * @param closeListener : 종료 리스너
	 * @throws IOException 시스템 I/O 오류 발생시
	 */
	protected JexNIOChannel(SocketChannel sc, IJexCloseListener closeListener) throws IOException {
		_schannel = sc;
		_closeListener = closeListener;
	}

	public void setInitConnection(boolean b) {
		_bInitConnection = b;
	}

	public boolean isInitConnection() {
		return _bInitConnection;
	}

	/**
	 * <pre>
	 * [KR]
	 * 체크 카운터 처리 : 끊어진 채널 확인용
	 * [US]
	 * Increase check count
	 * </pre>
	 * @return
	 */
	public int plusCheckCount() {
		// This counts connectable events on an already connected channel; the reader closes the
		// channel once the count exceeds 20.
		return _checkCount.incrementAndGet();
	}

	/**
	 * <pre>
	 * [KR]
	 * 데이타 수신
	 * [US]
	 * Receive data
	 * </pre>
	 * @param dst
	 * @return
	 * @throws IOException
	 */
	public int read(ByteBuffer dst) throws IOException {
		int result = _schannel.read(dst);
		// -1 means the peer closed its end. The channel is closed, which notifies the listener,
		// and an unchecked exception unwinds callers that catch only IOException.
		if (result == -1) {
			close();
			throw new JexNIOCloseException();
		}

		return result;
	}

	/**
	 * <pre>
	 * [KR]
	 * 채널 종료
	 * [US]
	 * close channel
	 * </pre>
	 * @throws IOException 시스템 I/O 오류 발생시
	 */
	public void close() throws IOException {
		// This makes close idempotent: a second call returns before the listener runs again.
		if(!isOpen()) {
			return;
		}
		
		if (_closeListener != null) {
			try {
				// Listener failures are swallowed so the socket is still closed.
				_closeListener.close(this);
			} catch (Throwable e) {
			}
		}

		_schannel.close();
		// After close, getSocketChannel returns null.
		_schannel = null;
		_closeListener = null;
		_bClose = true;
	}

	/**
	 * <pre>
	 * [KR]
	 * 요청 체크 - 채널의 OPEN 여부
	 * [US]
	 * Check channel is system open
	 * </pre>
	 * @return
	 */
	public boolean isOpen() {
		// The channel counts as open only while it is not marked closed and the underlying channel
		// exists and is open.
		if (!_bClose && _schannel != null && _schannel.isOpen()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <pre>
	 * [KR]
	 * 수신된 데이타 응답
	 * [US]
	 * Write reply data
	 * </pre>
	 * @param src 송신 버퍼
	 * @return
	 * @throws IOException 
	 */
	public int write(ByteBuffer src) throws IOException {
		int result = _schannel.write(src);
		if (result == -1) {
			_bClose = true;
			throw new JexNIOCloseException();
		}

		return result;
	}

	/**
	 * Whether read data waits in this channel's own buffers, where no read event announces it.
	 */
	public boolean hasBufferedData() {
		return false;
	}

	/**
	 * <pre>
	 * [KR]
	 * 원본 채널의 반환
	 * [US]
	 * </pre>
	 * @return : 원본 채널
	 */
	public SocketChannel getSocketChannel() {
		return _schannel;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("JexNIOChannel [").append(_schannel).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
