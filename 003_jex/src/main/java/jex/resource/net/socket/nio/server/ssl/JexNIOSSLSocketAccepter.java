/*
 * Extends the plain socket accepter with TLS: the stored SSLContext is kept for wrapping accepted
 * sockets. For each accepted SocketChannel it runs the base step, builds a JexNIOSSLChannel with
 * the accepter's close listener, completes the initial handshake on the accepting thread, and
 * returns the SSL channel in place of the plain one.
 */
package jex.resource.net.socket.nio.server.ssl;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.Map;

import javax.net.ssl.SSLContext;

import jex.resource.net.socket.nio.server.ext.JexNIOChannel;
import jex.resource.net.socket.nio.server.ext.JexNIOSocketAccepter;
import jex.resource.net.socket.nio.server.ext.JexNIOSocketReader;
import jex.resource.net.socket.nio.server.listener.IJexAcceptListener;
import jex.resource.net.socket.nio.server.listener.IJexErrorListener;

public class JexNIOSSLSocketAccepter extends JexNIOSocketAccepter
{
  private SSLContext _sslcontext = null;

  public JexNIOSSLSocketAccepter(SSLContext sslcontext, 
                                 JexNIOSocketReader readers,
                                 IJexAcceptListener acceptlistener,
                                 IJexErrorListener errlistener,
                                 Map<String, Object> attribute) throws IOException
  {
    super(readers, acceptlistener, errlistener, attribute);
    _sslcontext = sslcontext;
  }

  @Override
  protected JexNIOChannel doHandshake(SocketChannel channel) throws IOException
  {
    super.doHandshake(channel);
    JexNIOSSLChannel sslchannel = JexNIOSSLChannel.getInstance(channel, _sslcontext, getCloseListener());
    // Blocks until the handshake completes; a stalled step longer than the channel's handshake
    // timeout or a peer close during the handshake is thrown to the caller as an IOException.
    sslchannel.doHandshake();
    return sslchannel;
  }
}
