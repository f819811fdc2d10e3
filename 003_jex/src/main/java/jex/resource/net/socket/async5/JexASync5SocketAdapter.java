/*
 * Pairs outgoing messages with their replies by a UUID that subclasses extract from the message
 * bytes. register stores a waiting JexASync5Socket in a concurrent pool under the UUID of its
 * request. unregister(byte[]) takes the socket out by the UUID of a reply and passes it the reply,
 * which wakes its reader. Subclasses supply getUUId, sendData and initiation, and outbound bytes
 * go through the JexASync5DataSender set with setDataSender. The NIO callbacks here only log,
 * except error, which also closes the channel.
 */
package jex.resource.net.socket.async5;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.nio.server.listener.JexServerNIOSocketAdapter;

/**
 * 非同期5対応のアダプタークラス.
 * JexServerNIOSocketAdapterを継承するクラス
 */
@Deprecated
public abstract class JexASync5SocketAdapter extends JexServerNIOSocketAdapter {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexASync5SocketAdapter.class);

    /**
     * 非同期ソケットの入出力プール.
     */
    private Map<String, JexASync5Socket> _pool = new ConcurrentHashMap<String, JexASync5Socket>();

    /**
     * 呼び出しリターン用データ送信実装.
     */
    private JexASync5DataSender _dataSender = null;

    /**
     * UUIDの取得.
     * 
     * @param buff
     *            送受信データ
     * @return ユニークキー
     */
    public abstract String getUUId(byte[] buff);

    /**
     * 受信データの送信.
     * 
     * @param buff
     *            受信データ
     * @param asyncSocket
     *            非同期SOCKET
     * @throws IOException
     *             入出力例外
     */
    public abstract void sendData(byte[] buff, JexASync5Socket asyncSocket) throws IOException;

    /**
     * 初期化処理.
     */
    public abstract void initiation();

    /**
     * 呼び出しリターン用データ送信実装の設定.
     * 
     * @param sender
     *            呼び出しリターン用データ送信実装
     */
    protected void setDataSender(JexASync5DataSender sender) {
        _dataSender = sender;
    }

    /**
     * 呼び出しリターン用データ送信実装の取得.
     * 
     * @return 呼び出しリターン用データ送信実装
     */
    public JexASync5DataSender getDataSener() {
        return _dataSender;
    }

    /**
     * 非同期SOCKETの登録.
     * 
     * @param buff
     *            送受信データ
     * @param asyncSocket
     *            非同期SOCKET
     */
    protected void register(byte[] buff, JexASync5Socket asyncSocket) {
        // A null UUID leaves the socket unregistered, so its reply is never matched and the reader
        // times out. A UUID that is already pooled replaces the earlier socket, and that earlier
        // socket then times out.
        String strUUId = getUUId(buff);
        if (strUUId != null) {
            asyncSocket.setUUId(strUUId);
            _pool.put(strUUId, asyncSocket);
        }
    }

    /**
     * 非同期SOCKETの登録解除.
     * 
     * @param asyncSocket
     *            非同期SOCKET
     */
    protected void unregister(JexASync5Socket asyncSocket) {
        // Removes only by the UUID the socket stored at register time; a socket that was never
        // registered is left alone.
        if (asyncSocket.getUUId() != null) {
            _pool.remove(asyncSocket.getUUId());
        }
    }

    /**
     * 非同期SOCKETの登録解除.<br>
     * 送受信データよりユニークキーを取得して受信プールより対象のソケットを抜き出す
     * 抜き出した場合は受信データを設定しておく
     * @param buff
     *            送受信データ
     * @return 非同期SOCKET
     */
    protected JexASync5Socket unregister(byte[] buff) {
        // getUUId must give the same key for a reply as for its request. A null key or no waiting
        // socket returns null, so the caller can treat the data as unmatched.
        String strUUId = getUUId(buff);
        if (strUUId != null) {
            JexASync5Socket result = _pool.remove(strUUId);
            if (result != null) {
                // Passing the reply here releases the lock the reading thread is waiting on.
                result.setReciveData(buff);
                return result;
            }
        }
        return null;
    }
    
    @Override
    public void accept(ByteChannel channel) throws IOException {
		if (LOG.isDebug()) {
			LOG.debug(new StringBuilder("Socket Accept : ").append(channel).toString());
		}
    }

    @Override
    public void error(ByteChannel channel, Throwable t) {
		if (LOG.isError()) {
			LOG.error(new StringBuilder("Socket Error ").append(channel).toString(), t);
		}
        try {
            // Errors while closing are ignored, since the channel is already being dropped after a
            // failure.
            channel.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void read(ByteChannel channel) throws IOException {
		// Only logs here; reading and matching replies is left to subclasses that override read.
		if (LOG.isDebug()) {
			LOG.debug("Socket Read");
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkTimeout() {
    }

    @Override
    public void close(ByteChannel channel) {
		if (LOG.isDebug()) {
			LOG.debug(new StringBuilder("Socket close ").append(channel).toString());
		}
    }

}
