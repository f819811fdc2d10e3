/*
 * Extends java.net.Socket with length-framed send and receive of transaction messages, driven by a
 * JexSocketConfig that initSocket must supply first. sendTransaction frames the payload through
 * makeSendData, encrypts it when an encryptor is given, and writes it through sendTransactionImpl.
 * receiveTransaction reads one frame with receiveDataImpl, or keeps reading frames until a
 * continuation check reports the last one, then decrypts when an encryptor is given. The input and
 * output streams are fetched once and cached in fields, which close clears before closing them.
 * Subclasses can override the protected Impl methods to change how bytes are written or read.
 */
package jex.resource.net.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Date;

import jex.data.JexData;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.IJexConnectionEncrypt;
import jex.util.ByteUtil;
import jex.util.JexTRUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

public abstract class JexSocket extends java.net.Socket {

    private static final JexLogger LOG = JexLogFactory.getLogger(JexSocket.class);

    // socket config
    private JexSocketConfig _config = null;
    /**
     * Cached on first use by getInputStream and cleared by close; every read in this class goes
     * through this cached instance.
     */
    private InputStream _input;
    /**
     * Cached by getOutputStream on first use; sendTransactionImpl writes and flushes through it.
     */
    private OutputStream _output;

    public JexSocket() {
        super();
    }

    public JexSocket(java.net.Proxy proxy) {
        super(proxy);
    }

    public JexSocket(java.net.SocketImpl impl) throws SocketException {
        super(impl);
    }

    public JexSocket(String host, int port) throws UnknownHostException, IOException {
        super(host, port);

    }

    public JexSocket(InetAddress address, int port) throws IOException {
        super(address, port);
    }

    public JexSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException {
        super(host, port, localAddr, localPort);
    }

    public JexSocket(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException {
        super(address, port, localAddr, localPort);
    }

    /**
     * <pre>
     * init
     * </pre>
     */

    public void initSocket(JexSocketConfig config) {
        // Must run before sendTransaction or receiveTransaction, because makeSendData,
        // receiveTransaction and receiveDataImpl use this config without a null check.
        _config = config;
    }

    /**
     * <pre>
     * get socket config
     * </pre>
     */

    public JexSocketConfig getSocketConfig() {
        return _config;
    }

    /**
     * <pre>
     * init
     * </pre>
     */

    public void init(JexData data) throws JexException {

    }

    /**
     * <pre>
     * send Transaction
     * </pre>
     * @param buff
     * @param encrypt
     * @throws IOException
     */

    public void sendTransaction(byte[] buff, IJexConnectionEncrypt encrypt) throws IOException {
        // The length header is added before encryption, so it counts the plain payload bytes and
        // is encrypted along with them; the debug dump shows the framed but still unencrypted
        // bytes.
        byte[] buffSend = makeSendData(buff);

        if (LOG.isDebug()) {
            LOG.debug(StringUtil.setMessageDump("Send to " + this, buffSend, new Date(), false));
        } // end if

        if (encrypt != null) {
            buffSend = encrypt.encrypt(buffSend);
            if (LOG.isDebug()) {
                LOG.debug("data \uc554\ud638\ud654 \uc644\ub8cc size :: " + buffSend.length);
            }
        }// end if

        sendTransactionImpl(buffSend);

    }

    protected void sendTransactionImpl(byte[] buff) throws IOException {
        // Both calls return the same cached stream, so the flush applies to the bytes just
        // written.
        getOutputStream().write(buff);
        getOutputStream().flush();
    }

    /**
     * <pre>
     * receive TRansaction
     * </pre>
     * @throws IOException
     */

    public byte[] receiveTransaction(IJexConnectionEncrypt encrypt) throws IOException {
        byte[] result = (byte[]) null;

        // With continuation framing, each receiveDataImpl call reads one frame and appends it to a
        // packet built from the continue check value, its start and the cut offset, until the
        // packet reports its end; without it, a single frame is the whole message.
        if (_config.isContSocket()) {

            JexSocketContPacket packet = new JexSocketContPacket(_config.getContinueCheckValue(),
                                                                 _config.getContinueCheckStart(),
                                                                 _config.getCutOffSet());

            do {
                packet.appendByte(receiveDataImpl());

            } while (!packet.isEndPacket());

            result = packet.getBuffer();
        } else {
            result = receiveDataImpl();
        }

        // Decryption runs once on the joined message, after all frames are collected, not frame by
        // frame.
        if (encrypt != null) {
            result = encrypt.decrypt(result);
            if (LOG.isDebug()) {
                LOG.debug("data \ubcf5\ud638\ud654 \uc644\ub8cc ");
            }
        }// end if

        return result;

    }

    /**
     * <pre>
     * make send data
     * </pre>
     * @throws IOException
     */

    public byte[] makeSendData(byte[] buff) throws IOException {
        // The length digits come from a DecimalFormat of the mask, and length_plus adds the mask
        // width to the count. Example: mask "0000" and a 120-byte buffer give "0120", or "0124"
        // with length_plus.
        byte[] sendData;
        if (getSocketConfig().getLengthMask() != null) {
            String strLength = null;
            if (getSocketConfig().isLengthPlus()) {
                DecimalFormat format = new DecimalFormat(getSocketConfig().getLengthMask());
                strLength = format.format((buff.length) + getSocketConfig().getLengthMaskSize());
            } else {
                DecimalFormat format = new DecimalFormat(getSocketConfig().getLengthMask());
                strLength = format.format(buff.length);
            }

            // A position of zero or more writes the digits into the caller's buffer at that
            // offset, so the buffer must already reserve room there and is returned modified. A
            // negative position passes the digits and the buffer, in that order, to
            // ByteUtil.mergeByte instead. parseConfig sets the position to 0 when it is absent.
            if (getSocketConfig().getLengthPosition() > -1) {
                byte[] buffLength = strLength.getBytes();
                System.arraycopy(buffLength, 0, buff, getSocketConfig().getLengthPosition(), buffLength.length);
                sendData = buff;
            } else {
                sendData = ByteUtil.mergeByte(strLength.getBytes(), buff);
            }
        } else {
            sendData = buff;
        }// end if

        return sendData;
    }

    /**
     * <pre>
     * receive data
     * </pre>
     * @return
     * @throws java.net.UnknownHostException
     * @throws java.net.ConnectException
     * @throws java.io.InterruptedIOException
     * @throws java.io.IOException
     */

    protected byte[] receiveDataImpl() throws UnknownHostException,
        java.net.ConnectException,
        java.io.InterruptedIOException,
        java.io.IOException {
        byte[] receiveByte = null;

        // A positive mask width means frames carry a length header, so JexTRUtil.loadStreamHeader
        // gets its width, position and length_plus flag; otherwise JexUtil.loadStream is called
        // with -1 as the length.
        if (getSocketConfig().getLengthMaskSize() > 0) {
            receiveByte = JexTRUtil.loadStreamHeader(getSocketConfig().getLengthMaskSize(),
                                                     getSocketConfig().getLengthPosition(),
                                                     getSocketConfig().isLengthPlus(), getInputStream());
        } else {
            receiveByte = JexUtil.loadStream(getInputStream(), -1);
        }

        if (LOG.isDebug()) {
            LOG.debug("\n" + StringUtil.setMessageDump("Receive From " + this, receiveByte, new Date(), false));
        } // end if

        return receiveByte;
    }

    /**
     * <pre>
     * getSocket
     * </pre>
     * @return
     * @throws UnknownHostException
     * @throws java.net.ConnectException
     */

    protected Socket getSocket() throws UnknownHostException, java.net.ConnectException {
        // The class is itself the socket, so it returns this.
        return this;
    }

    /**
     * <pre>
     * getOutputStream
     * </pre>
     * @return
     * @throws IOException
     * @throws java.net.ConnectException
     * @throws UnknownHostException
     */
    @Override
    public OutputStream getOutputStream() throws java.net.UnknownHostException, java.net.ConnectException, IOException {

        // Caches the superclass stream so repeated calls return one instance; close resets the
        // field, so a call after close asks the superclass again.
        if (_output == null) {
            _output = super.getOutputStream();
        } // end if

        return _output;
    }

    /**
     * <pre>
     * get input stream
     * </pre>
     * @return
     * @throws IOException
     * @throws java.net.ConnectException
     * @throws UnknownHostException
     */
    @Override
    public java.io.InputStream getInputStream() throws java.net.UnknownHostException, java.net.ConnectException, IOException {
        // Same caching as getOutputStream, for the input side.
        if (_input == null) {
            _input = super.getInputStream();
        } // end if
        return _input;
    }

    @Override
    public void close() {

        // Each step is wrapped separately so a failure in one does not skip the rest. All
        // exceptions are discarded, so close never throws. The streams are closed before the
        // socket itself.
        // Closing a socket stream closes the socket, which calls this method again: the fields
        // are cleared before each stream is closed.
        OutputStream output = _output;
        InputStream input = _input;
        _output = null;
        _input = null;
        if (output != null) {
            try {
                output.close();
            } catch (Exception e) {
                ;
            }
        } // end if

        if (input != null) {
            try {
                input.close();
            } catch (Exception e) {
                ;
            }
        } // end if

        try {
            super.close();
        } catch (Exception e) {
            ;
        }

    }
}
