package jex.resource.net.socket.nio.server.ext;

import java.nio.channels.ByteChannel;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.executer.IJexWorker;

/**
 * <pre>
 * DESC   : 데이터 수신 쓰레드에서 수신받은 데이터에 대한 처리 작업
 * </pre>
 * 
 */
public class JexNIOSocketReaderWorker implements IJexWorker {
	// log
	private final static JexLogger	LOG						= JexLogFactory.getLogger(JexNIOSocketReaderWorker.class);

	private JexNIOSocketReader _reader = null;
	
	public JexNIOSocketReaderWorker(JexNIOSocketReader reader) {
		_reader = reader;
	}
	/**
	 * <pre>
	 * [KR]
	 * 종료시 호출
	 * [US]
	 * </pre>
	 */
	@Override
	public void destroy() {
	}

	/**
	 * <pre>
	 * [KR]
	 * 사용전 초기화 처리
	 * [US]
	 * </pre>
	 */
	@Override
	public void initiation() {
	}

	/**
	 * <pre>
	 * [KR]
	 * 처리할 객체를 처리한다.
	 * [US]
	 * </pre>
	 */
	@Override
	public void process(Object obj) throws Throwable {
		// Objects other than a channel are ignored.
		if(!(obj instanceof ByteChannel)) {
			return;
		}
		ByteChannel channel = null;
		try {
			channel = (ByteChannel) obj;
			_reader.getReadListener().read(channel);
			// The channel is re-registered only if the read listener left it open; a channel the peer
			// ended is closed, which tells its close listener.
			if(channel.isOpen()) {
				_reader.registration(channel);
			} else {
				_reader.close(channel);
			}
		} catch(Throwable t) { 
			
			if(LOG.isError()) {
				LOG.error(t);
			}
			// On failure the error listener is told and the channel closed. Each step swallows its
			// own errors so the worker thread carries on.
			if(channel != null) {
				try {
					_reader.getErrorListener().error(channel, t);
				} catch(Exception e) {
				}
				
				try {
					_reader.close(channel);
				} catch(Exception e) {
				}
			}
		}
	}

	/**
	 * <pre>
	 * [KR]
	 * 내용 처리 완료 후 호출
	 * [US]
	 * </pre>
	 */
	@Override
	public void processWhiteObject(boolean coreWorker) {
	}

}
