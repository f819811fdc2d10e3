package jex.resource.net.socket.nio.server.listener;

import java.nio.channels.ByteChannel;

/**
 *  Socket connection establishment exception listener
 * 
 *
 */
public interface IJexErrorListener
{
  /**
   * thr may be any Throwable, not only an IOException from the channel.
   */
  void error( ByteChannel channel, Throwable thr );
}
