/*
 * Wraps one of four transports: a Socket, a servlet request/response pair, a ready
 * InputStream/OutputStream pair, or a ByteChannel. Each constructor sets only its own fields.
 * Input and output streams are resolved lazily from the socket or servlet objects and then cached.
 * sendTransactionData and getTransactionData hand the framing to JexTRUtil with the length
 * settings of the given JexSocketConfig. They use the channel when one is set and the streams
 * otherwise. close releases whatever was set and clears the fields.
 */
package jex.resource.net.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.channels.ByteChannel;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.sys.JexTaskUtil;
import jex.util.JexTRUtil;
import jex.util.StringUtil;

/**
 * ソケット読み込み処理共通クラス.
 * 
 */
public class JexSocketReader {

    /**
     * 各種ソケットフィールド変数(実装ソケットの種類によりいずれかがセットされる).
     */
    private Socket _socket = null; // ソケット
    /**
     * These cached streams are filled on first use by the getters, or directly by the stream
     * constructor. close resets them to null.
     */
    private InputStream _input = null; // ソケットストリーム(読込)
    private OutputStream _output = null; // ソケットストリーム(出力)
    private ByteChannel _chnnel = null; // バイトチャンネル
    private HttpServletRequest _request = null; // HTTPリクエスト
    private HttpServletResponse _response = null; // HTTPレスポンス

    /**
     * Socketタイプのインスタンス化.
     * 
     * @param socket
     *            接続ソケット
     */
    public JexSocketReader(Socket socket) {
        _socket = socket;
    }
    
    /**
     * HTTPのインスタンス化.
     * 
     * @param request
     *            HTTPリクエスト
     * @param response
     *            HTTPレスポンス
     */
    public JexSocketReader(HttpServletRequest request, HttpServletResponse response) {
        _request = request;
        _response = response;
    }
    
    /**
     * <b>JexSocketReader</b>を<b>InputStream</b>と<b>OutputStream</b>から初期化する
     * @param input: <b>InputStream</b>
     * @param out : <b>OutputStream</b>
     */
    public JexSocketReader(InputStream input, OutputStream out) {
    	_input = input;
    	_output = out;
    }
    
    /**
     * JexSocketReaderをバイトチャンネルから初期化する
     * @param chnnel: バイトチャンネル
     */
    public JexSocketReader(ByteChannel chnnel) {
        _chnnel = chnnel;
    }
    
    /**
     * 接続ソケットの取得.
     * 
     * @return Socket
     */
    public Socket getSocket() {
        return _socket;
    }

    /**
     * 読み込みストリームの取得.
     * 
     * @return 入力ストリーム
     * @throws IOException 
     *            入出力例外
     */
    public InputStream getInputStream() throws IOException {
        // Once a stream is cached it is returned unchanged. With the ByteChannel constructor
        // neither source is set, so this returns null and callers must use the channel path.
        if (_input == null) {
            if (_socket != null) {
                _input = _socket.getInputStream();
            } else if (_response != null) {
                // In servlet mode the input is the request body.
                _input = _request.getInputStream();
            }

        }
        return _input;
    }

    /**
     * 出力ストリームの取得.
     * 
     * @return _output
     * @throws IOException 
     *            入出力例外
     */
    public OutputStream getOutputStream() throws IOException {
        if (_output == null) {
            if (_socket != null) {
                _output = _socket.getOutputStream();
            } else if (_response != null) {
                // In servlet mode the output is the response body.
                _output = _response.getOutputStream();
            }

        }
        return _output;
    }

    /**
     * バイトチャンネルの取得.
     * 
     * @return バイトチャンネル
     */
    public ByteChannel getByteChannel() {
        return _chnnel;
    }

    /**
     * 接続元アドレスの取得(常に空文字).
     * 
     * @return 空文字
     */
    public String getRemoteAddr() {
        // Returns an empty string for every transport, including a real Socket.
        return "";
    }
    
    /**
     * メッセージデータの送信.
     * 
     * @param buff
     *            送信データ
     * @param config
     *            {@link JexSocketConfig}
     * 
     * @throws IOException
     *             入出力例外
     */
    public void sendTransactionData(byte[] buff, JexSocketConfig config) throws IOException {

        // A set channel always takes priority; only when it is null are the lazily resolved
        // streams used. Both branches pass the same three length settings, so a peer must frame
        // messages the same way.
        if (getByteChannel() != null) {
            JexTRUtil.sendChannelDataHeader(config.getLengthMaskSize(), 
                                            config.getLengthPosition(), 
                                            config.isLengthPlus(), 
                                            getByteChannel(), buff);
        } else {
            JexTRUtil.sendStreamDataHeader(config.getLengthMaskSize(), 
                                           config.getLengthPosition(), 
                                           config.isLengthPlus(), 
                                           getOutputStream(), buff);
        }

    }

    /**
     * 共通ユニークキーの取得.
     * 
     * @return Request Response間のユニークキー値
     */
    public String getUUID() {
        // A non-blank "_UUID_" request header is reused, so a request and its response share one
        // key. Without it, each call makes a new UUID, and two calls return different values.
        if (_request != null && !StringUtil.isBlank(_request.getHeader("_UUID_"))) {
            return _request.getHeader("_UUID_");
        } else {
            return JexTaskUtil.makeUUID();
        }

    }

    /**
     * 受信メッセージデータの受信.
     * 
     * @param config
     *            {@link JexSocketConfig}
     * @return 受信データ
     * @throws IOException
     *             入出力例外
     */
    public byte[] getTransactionData(JexSocketConfig config) throws IOException {

        // Same channel-first choice as sendTransactionData, so reading and writing always go over
        // the same transport.
        if (getByteChannel() != null) {
            return JexTRUtil.loadChannelHeader(config.getLengthMaskSize(), 
                                               config.getLengthPosition(), 
                                               config.isLengthPlus(),
                                               getByteChannel());
        } else {
            return JexTRUtil.loadStreamHeader(config.getLengthMaskSize(), 
                                              config.getLengthPosition(), 
                                              config.isLengthPlus(),
                                              getInputStream());
        }

    }

    /**
     * ソケットコネクションの切断.
     * 
     */
    public void close() {
        
        // Each resource is closed in turn, channel, input, output, then socket. A failure is
        // ignored so the rest still close, and each field is nulled so a second close does
        // nothing.
        if(_chnnel != null) {
            try {
                _chnnel.close();
            } catch (Throwable ignore) {
            }
            _chnnel = null;
        }
        if (_input != null) {
            try {
                _input.close();
            } catch (Throwable ignore) {
            }
            _input = null;
        }
        if (_output != null) {
            try {
                _output.close();
            } catch (Throwable ignore) {
            }
            _output = null;
        }
        if (_socket != null) {
            try {
                _socket.close();
            } catch (Throwable ignore) {
            }
            _socket = null;
        }
    }

}
