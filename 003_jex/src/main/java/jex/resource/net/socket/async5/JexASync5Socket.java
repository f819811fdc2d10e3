/*
 * Acts as a JexSocket with no network connection of its own; all real traffic goes through a
 * JexASync5SocketAdapter. Bytes written are held in memory until flush. flush re-arms the lock,
 * clears the previous reply and hands the bytes to the adapter with this socket, so the adapter
 * can register it under the message UUID. When the matching reply arrives, the adapter calls
 * setReciveData, which stores the bytes and releases the lock. A reader blocked in getReceiveData
 * then reads the reply as a stream. If nothing arrives within the timeout, the read unregisters
 * the socket and throws "read timeout".
 */
package jex.resource.net.socket.async5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocket;
import jex.util.JexLock;
import jex.util.JexUtil;

/**
 * 非同期ソケット.
 * 
 */
public class JexASync5Socket extends JexSocket {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexASync5Socket.class);

	/**
	 * ソケット読込用ストリーム.
	 */
	private InputStream _input = new JexASync5SocketInputStream();

	/**
	 * ソケット出力用ストリーム.
	 */
	private OutputStream _output = new JexASync5SocketOutputStream();

	/**
	 * 非同期受信同期用ロック.
	 */
	private JexLock _lock = new JexLock();

	/**
	 * 受信データ.
	 */
	private byte[] _buffReciveData = null;

	/**
	 * UUID.
	 */
	private String _strUUId = null;

	/**
	 * 送受信アダプタ.
	 */
	private JexASync5SocketAdapter _adapter = null;

	/**
	 * 受信タイムアウト.
	 */
	private long _lTimeOut = 6000;

	/**
	 * コンストラクター.
	 * 
	 * @param adapter
	 *            送受信アダプタ
	 * @param timeout
	 *            受信タイムアウト(最小1000)
	 * @throws IOException
	 *             入出力例外
	 */
	protected JexASync5Socket(JexASync5SocketAdapter adapter, long timeout) throws UnknownHostException, IOException {
		super();
		_adapter = adapter;
		// The timeout is raised to at least 1000, so a value of 500 becomes 1000.
		_lTimeOut = Math.max(timeout, 1000);
	}

	/**
	 * 非同期5対応の出力ストリーム.
	 * 
	 */
	class JexASync5SocketOutputStream extends OutputStream {

		/**
		 * Collects every written byte until flush sends them as one message.
		 */
		ByteArrayOutputStream outPut = new ByteArrayOutputStream();

		@Override
		public void write(int b) {
			outPut.write(b);
		}

		/**
		 * データの送信.
		 */
		@Override
		public synchronized void flush() throws IOException {
			// The lock is re-armed and the old reply cleared before sending, so a reply that
			// arrives while sendData is still running is kept rather than wiped. An empty buffer
			// still clears the state but sends nothing.
			_lock.initLock();
			_buffReciveData = null;
			// Closing the input drops the cached reply stream, so the next read waits for the new
			// reply instead of replaying the old one.
			_input.close();
			if (outPut.size() < 1) {
				return;
			}
			byte[] buff = outPut.toByteArray();
			// Reset before sending, so a later flush never sends the same bytes twice.
			outPut.reset();
			sendData(buff);
		}

	}

	/**
	 * 非同期5対応の入力ストリーム.
	 * 
	 * 
	 */
	class JexASync5SocketInputStream extends InputStream {

		private ByteArrayInputStream _inPut;
		private byte[] _byteArrayData = null;

		@Override
		public int read() throws IOException {
			return getInputStream().read();
		}

		/**
		 * 受信データの取得.
		 * 
		 * @return 受信データ
		 * @throws IOException
		 *             入出力例外
		 */
		protected byte[] getByteArrayData() throws IOException {
			// The first read blocks for the reply. A null result means no reply came within the
			// timeout. The socket is then removed from the adapter pool, so a late reply no longer
			// finds it.
			if (_byteArrayData == null) {
				_byteArrayData = getReceiveData();
				if (_byteArrayData == null) {
					unregister();
					throw new IOException("read timeout");
				}
			}
			return _byteArrayData;
		}

		/**
		 * ストリームの取得.
		 * 
		 * @return ストリーム
		 * @throws IOException
		 *             入出力例外
		 */
		private ByteArrayInputStream getInputStream() throws IOException {
			if (_inPut == null) {
				_inPut = new ByteArrayInputStream(getByteArrayData());
			}
			return _inPut;
		}

		@Override
		public void close() {
			_byteArrayData = null;
			if (_inPut != null) {
				try {
					// Reset and close errors are ignored; the stream is always dropped so the next
					// read builds a new one.
					_inPut.reset();
					_inPut.close();
				} catch (Exception e) {
				}
				_inPut = null;
			}
		}
	}

	/**
	 * The adapter frames what is sent and reads the frame off what comes back
	 * (JexASync5SocketAdapter2), so the data passes here unframed.
	 */
	@Override
	public byte[] makeSendData(byte[] buff) throws IOException {
		return buff;
	}

	/**
	 * The whole reply the adapter handed over, already without its frame.
	 */
	@Override
	protected byte[] receiveDataImpl() throws IOException {
		return JexUtil.loadStream(getInputStream(), -1);
	}

	private void sendData(byte[] buff) throws IOException {
		_adapter.sendData(buff, this);
	}

	private byte[] getReceiveData() {
		// Waits on the lock for at most _lTimeOut, then returns whatever setReciveData stored,
		// which is null if nothing did.
		_lock.getLock(_lTimeOut);
		return _buffReciveData;
	}

	private void unregister() {
		_adapter.unregister(this);
	}

	/**
	 * UUIDの取得.
	 * 
	 * @return UUID
	 */
	public String getUUId() {
		return _strUUId;
	}

	/**
	 * UUIDの設定.
	 * 
	 * @param id
	 *            UUID
	 */
	protected void setUUId(String id) {
		_strUUId = id;
	}

	/**
	 * 読み込みデータの設定.
	 * 
	 * @param buff
	 *            読み込みデータ
	 */
	protected void setReciveData(byte[] buff) {
		// The data is stored before the lock is released, so a woken reader always sees it.
		_buffReciveData = buff;
		_lock.destroy();
	}

	@Override
	protected Socket getSocket() throws UnknownHostException, ConnectException {
		// Returns this object itself, since there is no underlying socket.
		return this;
	}

	@Override
	public OutputStream getOutputStream() throws UnknownHostException, ConnectException, IOException {
		return _output;
	}

	@Override
	public InputStream getInputStream() throws UnknownHostException, ConnectException, IOException {
		return _input;
	}

	@Override
	public void close() {
		// Both streams are closed before super.close, and every error is ignored. The fields are
		// then nulled, so the stream getters return null afterwards.
		if (_output != null) {
			try {
				_output.close();
			} catch (Exception e) {
			}
		}
		if (_input != null) {
			try {
				_input.close();
			} catch (Exception e) {
			}
		}
		try {
			super.close();
		} catch (Exception e) {
		}
		_output = null;
		_input = null;
	}

}
