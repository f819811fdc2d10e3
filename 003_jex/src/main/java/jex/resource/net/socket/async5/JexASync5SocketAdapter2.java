package jex.resource.net.socket.async5;

import java.io.IOException;
import java.nio.channels.ByteChannel;

import jex.log.JexLogFactory;
import jex.log.JexLogger;

/**
 * 非同期5対応のアダプタークラス.
 */
public abstract class JexASync5SocketAdapter2 extends JexASync5SocketAdapter {
    private static final JexLogger LOG = JexLogFactory.getLogger(JexASync5SocketAdapter2.class);

    @Override
    public abstract String getUUId(byte[] buff);

	/**
	 * 送信用のメッセージ作成処理.
	 * @param buff
	 *            送信データ
	 * @return 作成後の送信データ
	 */
	public abstract byte[] makeSendData(byte[] buff);
	
	/**
     * 読み込み処理.
     * @param channel
     *            ソケットデータ
     * @return 読み込みデータ
     * @throws IOException
     *             入出力例外
     */
    public abstract byte[] readData(ByteChannel channel) throws IOException;

    /**
     * 未登録のデータの処理.<br>
     * (通常はタイムアウト等で登録解除されたデータ)
     * 
     * @param buff
     *            送受信データ
     */
    public abstract void processUnregisteData(byte[] buff);

    /**
     * 初期化処理.
     */
    @Override
    public abstract void initiation();

    @Override
    public void sendData(byte[] buff, JexASync5Socket asyncSocket) throws IOException {
        // The socket is registered before sending so that a fast reply still finds it. A null
        // socket means a send with no reply expected.
        if (asyncSocket != null) {
            register(buff, asyncSocket);
        }
        byte[] buffSend = makeSendData(buff);
        // setDataSender must have been called first. The UUID was taken from the raw buff, while
        // the bytes sent are the makeSendData result. A failed send takes the socket out of the
        // pool again, since no reply will come.
        try {
            getDataSener().sendData(buffSend);
        } catch (IOException e) {
            if (asyncSocket != null) {
                unregister(asyncSocket);
            }
            throw e;
        }
    }

    @Override
    public void read(ByteChannel channel) throws IOException {
		if (LOG.isDebug()) {
			LOG.debug("Socket Read");
		}
        // unregister(buffRead) removes the waiting socket and already hands it the data.
        byte[] buffRead = readData(channel);
        if (buffRead != null) {
            JexASync5Socket socket = unregister(buffRead);
            if (socket == null) {
                processUnregisteData(buffRead);
            }
        } else {
            // processUnregisteData is also called with null, so implementations must accept a null
            // buffer.
            processUnregisteData(buffRead);
        }
    }
}
