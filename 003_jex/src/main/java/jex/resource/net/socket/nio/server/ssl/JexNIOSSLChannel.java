/*
 * Puts a server-side SSLEngine in front of a non-blocking SocketChannel so callers see a plain
 * byte channel. getInstance builds the channel and sizes the plaintext buffer, doHandshake drives
 * the initial handshake until it completes, and only then may read and write be used. read pulls
 * socket bytes into _buffInNet, unwraps whole records into _buffRequest and copies them to the
 * caller; write wraps plaintext into _buffOutNet and flushes it. close notifies the close listener
 * once, sends the TLS close record through shutdown and closes the socket.
 */
package jex.resource.net.socket.nio.server.ssl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;

import jex.resource.net.socket.nio.server.ext.JexNIOChannel;
import jex.resource.net.socket.nio.server.ext.JexNIOCloseException;
import jex.resource.net.socket.nio.server.listener.IJexCloseListener;

public class JexNIOSSLChannel extends JexNIOChannel
{

  /**
   * Decoded application bytes. The handshake fills it in write mode; the flip at the end of
   * doHandshake switches it to read mode, and read(ByteBuffer) drains it from then on.
   */
  protected ByteBuffer _buffRequest;
  
  // 全局的，握手完成后在read()和write()的过程中使用 
  private SSLEngine _sslEngine = null;
  private int _nAppBuffSize;
  private int _nNetBuffSize;
  /**
   * Network bytes read but not yet unwrapped, kept in write mode between calls; every unwrap flips
   * it before and compacts it after, so a partial record survives to the next read.
   */
  private ByteBuffer _buffInNet;
  /**
   * Encoded bytes still waiting to be sent, kept in read mode; hasRemaining means an earlier flush
   * was partial.
   */
  private ByteBuffer _buffOutNet;
  /**
   * Zero-length source for wrap calls that only produce handshake or close records, so those calls
   * consume no application data.
   */
  private static ByteBuffer _buffHs;
  /**
   * Starts as NEED_UNWRAP because the server must receive the client's first handshake message
   * before it can send anything.
   */
  private HandshakeStatus _initialHSStatus;
  private boolean _bInitialHSComplete;
  private boolean _bShutdown = false;
  private boolean _bClose = false;
  
  static
  {
    _buffHs = ByteBuffer.allocate(0);
  }

  /**
   * Longest wait for the client's next handshake flight.
   */
  private static final long HANDSHAKE_TIMEOUT = 10000L;

  public static JexNIOSSLChannel getInstance(SocketChannel socketChannel, SSLContext sslContext) throws IOException
  {
    return getInstance(socketChannel, sslContext, null);
  }

  /**
   * The constructor leaves _buffRequest null, so instances must come from here, where it is sized
   * to the session's application buffer size.
   */
  public static JexNIOSSLChannel getInstance(SocketChannel socketChannel, SSLContext sslContext, IJexCloseListener closeListener) throws IOException
  {
    JexNIOSSLChannel cio = new JexNIOSSLChannel(socketChannel, sslContext, closeListener);
    cio._nAppBuffSize = cio._sslEngine.getSession().getApplicationBufferSize();
    cio._buffRequest = ByteBuffer.allocate(cio._nAppBuffSize);
    return cio;
  }

  @Override
  public SocketChannel getSocketChannel()
  {
    return super._schannel;
  }

  private JexNIOSSLChannel(SocketChannel socketChannel, SSLContext sslContext, IJexCloseListener closeListener) throws IOException
  {
    super(socketChannel, closeListener);
    // Non-blocking mode means every socket read or write below may move zero bytes, which is why
    // the handshake and write paths loop.
    socketChannel.configureBlocking(false);
    _sslEngine = sslContext.createSSLEngine();
    _sslEngine.setUseClientMode(false);
    _initialHSStatus = HandshakeStatus.NEED_UNWRAP;
    _bInitialHSComplete = false;
    
    _nNetBuffSize = _sslEngine.getSession().getPacketBufferSize();
    _buffInNet = ByteBuffer.allocate(_nNetBuffSize);
    _buffOutNet = ByteBuffer.allocate(_nNetBuffSize);
    // Empty in read mode (limit 0), so the first doHandshakeImpl finds nothing to flush and goes
    // straight to reading.
    _buffOutNet.position(0);
    _buffOutNet.limit(0);
  }

  /**
   * Copies leftover plaintext first; once _buffRequest is empty it reads the socket and unwraps
   * once, then copies again. Example: dst has 100 bytes free and 30 are buffered, so 30 are
   * copied; a new 200-byte record then fills the remaining 70, leaving 130 for the next call.
   * Returns the count copied, which may be 0.
   */
  @Override
  public int read(ByteBuffer dst) throws IOException
  {
    doHandshake();
    int pos = dst.position();
    while (dst.hasRemaining() && _buffRequest.hasRemaining())
    {
      dst.put(_buffRequest.get());
    }
    if (!_buffRequest.hasRemaining())
    {
      _buffRequest.clear();
      if (read() > 0)
      {
        _buffRequest.flip();
        while (dst.hasRemaining() && _buffRequest.hasRemaining())
        {
          dst.put(_buffRequest.get());
        }
      }
      else
      {
        // Nothing was decoded, so the flip leaves an empty read-mode buffer and the next call goes
        // straight back to the socket.
        _buffRequest.flip();
      }
    }
    return dst.position() - pos;
  }

  @Override
  public void close() throws IOException
  {
    // The worker and the reader may both close a channel: the listener is taken once, so it is
    // told once.
    IJexCloseListener listener;
    synchronized (this)
    {
      listener = _closeListener;
      _closeListener = null;
    }
    if (listener != null)
    {
      try
      {
        listener.close(this);
      }
      catch (Throwable e)
      {
      }
    }
    // Shutdown failures are ignored so the socket close below is still attempted.
    try
    {
      shutdown();
    }
    catch (Exception e)    {
    }
    _schannel.close();
  }
  
  @Override
  public boolean isOpen()
  {
    // Also false once end of stream or the peer's close record has been seen, even if the socket
    // itself is still open.
    if(!_bClose && _schannel != null && _schannel.isOpen())
    {
      return true;
    }
    return false;
  }

  protected void resizeRequestBB()
  {
    resizeRequestBB(_nAppBuffSize);
  }
  
  /**
   * Copies the undecoded bytes into a buffer of the current packet size and keeps it in write
   * mode; used only when that size exceeds the present capacity.
   */
  private void resizeResponseBB()
  {
    ByteBuffer bb = ByteBuffer.allocate(_nNetBuffSize);
    _buffInNet.flip();
    bb.put(_buffInNet);
    _buffInNet = bb;
  }
  
  /**
   * Makes one non-blocking write and returns true only if the buffer was fully drained.
   */
  private boolean tryFlush(ByteBuffer bb) throws IOException
  {
    if (!_schannel.isOpen()) throw new IOException("socket close");
    _schannel.write(bb);
    return !bb.hasRemaining();
  }

  /**
   * Doubles the capacity once when fewer than remaining bytes are free, keeping content and write
   * mode. Example: capacity 16384, position 10240, remaining 16384 gives 6144 free, so a
   * 32768-byte buffer holds the 10240 bytes.
   */
  protected void resizeRequestBB(int remaining)
  {
    if (_buffRequest.remaining() < remaining)
    {
      ByteBuffer bb = ByteBuffer.allocate(_buffRequest.capacity() * 2);
      _buffRequest.flip();
      bb.put(_buffRequest);
      _buffRequest = bb;
    }
  }
  
  protected void doHandshake() throws IOException
  {
    if (!_bInitialHSComplete)
    {
      // Busy-waits on the non-blocking socket until the handshake completes, at most
      // HANDSHAKE_TIMEOUT in one handshake step. Records that came with the last handshake flight are
      // already off the socket and raise no read event, so they are unwrapped now; the flip then
      // puts _buffRequest in read mode (see hasBufferedData).
      long lStart = System.currentTimeMillis();
      HandshakeStatus status = _initialHSStatus;
      int nPending = _buffOutNet.remaining();
      while (!doHandshakeImpl())
      {
        // The timer restarts whenever the handshake status or the count of unsent bytes changes,
        // so the timeout measures a stalled step, not the whole handshake.
        if (status != _initialHSStatus || _buffOutNet.remaining() != nPending)
        {
          status = _initialHSStatus;
          nPending = _buffOutNet.remaining();
          lStart = System.currentTimeMillis();
        }
        else if (System.currentTimeMillis() - lStart > HANDSHAKE_TIMEOUT)
        {
          throw new SSLException("handshake timeout");
        }
      }
      // Leftover network bytes here are application records sent with the last handshake flight.
      if (_buffInNet.position() > 0)
      {
        unwrap();
      }
      _buffRequest.flip();
    }
  }

  @Override
  public boolean hasBufferedData()
  {
    return _bInitialHSComplete && _buffRequest.hasRemaining();
  }
  
  /**
   * Runs one handshake step and returns whether the handshake is complete. Pending output is
   * flushed before anything else; a partial flush returns false so the caller loops, and a
   * FINISHED status after a full flush marks completion.
   */
  private boolean doHandshakeImpl() throws IOException
  {
    if (_bInitialHSComplete) return _bInitialHSComplete;

    if (_buffOutNet.hasRemaining())
    {
      if (!tryFlush(_buffOutNet)) return false;

      switch (_initialHSStatus)
      {
        case FINISHED:
          _bInitialHSComplete = true;
          break;
        default:
          break;
      }
      return _bInitialHSComplete;
    }

    switch (_initialHSStatus)
    {
      case NEED_UNWRAP:
        // End of stream closes the engine's inbound side and ends the handshake.
        if (_schannel.read(_buffInNet) == -1)
        {
          _sslEngine.closeInbound();
          throw new JexNIOCloseException("closed during handshake");
        }

        // Unwraps while the engine wants input. NEED_TASK runs the delegated tasks and retries;
        // NEED_WRAP ends the loop through its condition; BUFFER_OVERFLOW refreshes the size so
        // resizeRequestBB grows the target; BUFFER_UNDERFLOW leaves the loop to wait for more
        // socket bytes.
        need_unwrap:
          while (_initialHSStatus == HandshakeStatus.NEED_UNWRAP)
          {
            resizeRequestBB(_nAppBuffSize);
            _buffInNet.flip();
            SSLEngineResult result = _sslEngine.unwrap(_buffInNet, _buffRequest);
            _buffInNet.compact();
            _initialHSStatus = result.getHandshakeStatus();

            switch (result.getStatus())
            {
              case OK :
                switch (_initialHSStatus)
                {
                  case NOT_HANDSHAKING :
                    throw new IOException("Not handshaking during initial handshake");
                  case NEED_TASK :
                    _initialHSStatus = doTasks();
                    continue;
                  case FINISHED :
                    _bInitialHSComplete = true;
                    break;
                  case NEED_UNWRAP :
                  case NEED_WRAP :
                    continue;
                }
                break;
              case BUFFER_OVERFLOW :
                _nAppBuffSize = _sslEngine.getSession().getApplicationBufferSize();
                continue;
              case BUFFER_UNDERFLOW :
                _nNetBuffSize = _sslEngine.getSession().getPacketBufferSize();
                if (_nNetBuffSize > _buffInNet.capacity())
                {
                  resizeResponseBB();
                }
                break need_unwrap;
              default :
                throw new IOException("Received" + result.getStatus() + "during initial handshaking");
            }
            break;
          }

        // Falls through into NEED_WRAP so the reply flight is produced in the same step as the
        // unwrap that asked for it.
        if (_initialHSStatus != HandshakeStatus.NEED_WRAP)
        {
          break;
        }

      case NEED_WRAP :
        // The new record is flipped into read mode and sent at the start of the next step, so
        // FINISHED set here takes effect only after the bytes are flushed.
        _buffOutNet.clear();
        SSLEngineResult result = _sslEngine.wrap(_buffHs, _buffOutNet);
        _buffOutNet.flip();
        _initialHSStatus = result.getHandshakeStatus();

        switch (result.getStatus())
        {
          case OK :
            if (_initialHSStatus == HandshakeStatus.NEED_TASK)
            {
              _initialHSStatus = doTasks();
            }
            break;
          default :
            throw new IOException("Received" + result.getStatus() + "during initial handshaking");
        }
        break;

      default:
        throw new RuntimeException("Invalid Handshaking State" + _initialHSStatus);
    }
    return _bInitialHSComplete;
  }

  // 当引擎对象需要执行一项耗时任务时，执行该流程。
  private HandshakeStatus doTasks()
  {
    /*
     * Sadly, a single task might not be enough. For example, a remote reneg will result in 1 task for needs_wrap, and 1 task for need_unwrap_again.
     */

    Runnable runnable;
    // Runs every delegated task on the calling thread, then asks the engine for its fresh status.
    while ((runnable = _sslEngine.getDelegatedTask()) != null)
    {
      runnable.run();
    }

    return _sslEngine.getHandshakeStatus();
  }

  /**
   * Returns -1 at end of stream, after marking the channel closed and closing the engine's inbound
   * side; otherwise returns the plaintext bytes added to _buffRequest, which is 0 when only part
   * of a record arrived.
   */
  int read() throws IOException
  {
    if (!_bInitialHSComplete) throw new IllegalStateException();

    if (_schannel.read(_buffInNet) == -1)
    {
      _bClose = true;
      _sslEngine.closeInbound();
      return -1;
    }
    return unwrap();
  }

  /**
   * Unwraps the whole records in _buffInNet into _buffRequest; returns the bytes appended.
   */
  private int unwrap() throws IOException
  {
    // Repeats while undecoded bytes remain and the last result was not an underflow. Example: 1.5
    // records in _buffInNet, so the first pass decodes one record and the second underflows,
    // leaving half a record for the next read. An underflow with an already large enough buffer
    // falls into the OK branch.
    int pos = _buffRequest.position();
    SSLEngineResult result;
    do
    {
      resizeRequestBB(_nAppBuffSize);
      _buffInNet.flip();

      result = _sslEngine.unwrap(_buffInNet, _buffRequest);

      _buffInNet.compact();

      switch (result.getStatus())
      {
        case BUFFER_OVERFLOW :
          _nAppBuffSize = _sslEngine.getSession().getApplicationBufferSize();
          break;
        case BUFFER_UNDERFLOW :
          _nNetBuffSize = _sslEngine.getSession().getPacketBufferSize();
          if (_nNetBuffSize > _buffInNet.capacity())
          {
            resizeResponseBB();
            break;
          }
        case OK :
          if (result.getHandshakeStatus() == HandshakeStatus.NEED_TASK)
          {
            doTasks();
          }
          break;
        case CLOSED :
          // The peer sent its close record: the channel is marked closed and the caller sees
          // JexNIOCloseException.
          _bClose = true;
          throw new JexNIOCloseException();
        default :
          throw new IOException("_sslEngine error during data read: " + result.getStatus());
      }
    } while ((_buffInNet.position() != 0) && result.getStatus() != Status.BUFFER_UNDERFLOW);

    return _buffRequest.position() - pos;
  }

  @Override
  public int write(ByteBuffer src) throws IOException
  {
    if (!_bInitialHSComplete) throw new IllegalStateException();
    return doWrite(src);
  }

  /**
   * If earlier encoded bytes cannot be fully flushed, returns 0 without touching src, so the
   * caller must retry. Otherwise wraps one record's worth of src and sends it. Returns plaintext
   * bytes consumed, not network bytes: a 40000-byte src may report at most one record's capacity,
   * and the caller calls again for the rest.
   */
  private int doWrite(ByteBuffer src) throws IOException
  {
    int retValue = 0;

    if (_buffOutNet.hasRemaining() && !tryFlush(_buffOutNet))
    {
      return retValue;
    }

    // Write any available application bytes (if any).

    _buffOutNet.clear();
    SSLEngineResult result = _sslEngine.wrap(src, _buffOutNet);

    switch (result.getStatus())
    {
      case OK :
        if (result.getHandshakeStatus() == HandshakeStatus.NEED_TASK)
        {
          doTasks();
        }
        break;
      default :
        throw new IOException("_sslEngine error during data write: " + result.getStatus());
    }

    retValue = result.bytesConsumed();

    _buffOutNet.flip();

    if (_buffOutNet.hasRemaining())
    {
      // Spins on the non-blocking socket until the whole record is accepted, holding the calling
      // thread.
      while (!tryFlush(_buffOutNet)) { }
    }
    return retValue;
  }

  /*
   * 由一端发起协议关闭请求，另一端除了正常返回关闭请求外，在协议关闭之前，还需要手工清空自己的所有缓存，以防止阻塞协议关闭造成“端口资源无法释放”。
   */
  boolean shutdown() throws IOException
  {
    // closeOutbound runs once; later calls only retry sending the close record.
    if (!_bShutdown)
    {
      _sslEngine.closeOutbound();
      _bShutdown = true;
    }

    if (_buffOutNet.hasRemaining())
    {
      if (tryFlush(_buffOutNet))
      {
        return false;
      }
    }

    _buffOutNet.clear();
    SSLEngineResult result = _sslEngine.wrap(_buffHs, _buffOutNet);

    if (result.getStatus() != Status.CLOSED)
    {
      throw new SSLException("Improper close state");
    }

    _buffOutNet.flip();

    if (_buffOutNet.hasRemaining())
    {
      tryFlush(_buffOutNet);
    }

    // True only when the close record is fully sent and the engine wants no further wrap.
    if (!_buffOutNet.hasRemaining() && (result.getHandshakeStatus() != HandshakeStatus.NEED_WRAP))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  @Override
  public String toString()
  {
    return new StringBuilder("JexNIOSSLChannel [").append(getSocketChannel()).append("]").toString();
  }
}
