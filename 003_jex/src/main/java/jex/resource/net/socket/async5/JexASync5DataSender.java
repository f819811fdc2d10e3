/*
 * Sends raw bytes to one fixed host over a plain Socket that is opened lazily on the first send
 * and then reused. sendData is synchronized, so concurrent callers write whole buffers one after
 * another on the shared connection. An IOException during a send closes and forgets the
 * connection, logs the error and rethrows it. The next send then opens a fresh connection.
 */
package jex.resource.net.socket.async5;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexHostInfo;
import jex.util.StringUtil;

/**
 * 非同期5対応のソケットデータ送信処理.
 * <br>データの受信は非同期5対応アダプタで行う
 * 
 */
public class JexASync5DataSender implements Closeable {
    private static final JexLogger LOG = JexLogFactory.getLogger(JexASync5DataSender.class);

    private Socket _socket = null;
    private OutputStream _output = null;

    private JexHostInfo _hostInfo;

    public JexASync5DataSender(JexHostInfo info) {
        _hostInfo = info;
    }

    /**
     * Synchronized so that bytes from two threads never interleave on the one output stream.
     */
    synchronized public void sendData(byte[] buff) throws IOException {
        try {
            if (LOG.isDebug()) {
                LOG.debug(StringUtil.setMessageDump(new StringBuilder("Send  [").append(_hostInfo.getHostIP()).append(":").append(_hostInfo.getHostPort()).append("]").toString(), buff, new Date()));
            }
            getOutputStream().write(buff);
            getOutputStream().flush();
        } catch (IOException e) {
            // Closing clears the socket and stream, so the next sendData call reconnects instead
            // of reusing a broken connection.
            close();
            if (LOG.isError()) {
                LOG.error(e);
            }
            throw e;
        }
    }

    /**
     * 出力ストリームの取得.
     * 
     * @return OutputStream
     * @throws IOException
     *             入出力例外
     */
    public OutputStream getOutputStream() throws IOException {
        if (_output == null) {
            _output = getSocket().getOutputStream();
        }
        return _output;
    }

    public Socket getSocket() throws IOException {
        if (_socket == null) {
            // The connection is made here, so a refused or unknown host shows up as the
            // IOException of the first write.
            _socket = new Socket(_hostInfo.getHostIP(), _hostInfo.getHostPort());
        }
        return _socket;
    }

    @Override
    public void close() {
        if (_output != null) {
            try {
                _output.close();
            } catch (Throwable e) {
            }

        }
        if (_socket != null) {
            try {
                _socket.close();
            } catch (Throwable e) {
            }
        }
        // Nulled even if closing failed, so the next use always builds a new socket.
        _output = null;
        _socket = null;
    }

}
