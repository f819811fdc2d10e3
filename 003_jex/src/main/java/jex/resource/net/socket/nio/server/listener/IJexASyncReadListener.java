/*
 * Callback for reading from a non-blocking channel; the reregister object is passed along with the
 * channel, and read failures surface as IOException.
 */
package jex.resource.net.socket.nio.server.listener;

import java.io.IOException;
import java.nio.channels.ByteChannel;

import jex.resource.net.socket.nio.server.ext.IJexNIOSocketReregister;

/**
 *  Non-blocking/asynchronous socket data read listener
 * 
 *
 */
public interface IJexASyncReadListener
{
  void read( ByteChannel channel, IJexNIOSocketReregister reregister ) throws IOException;
}
