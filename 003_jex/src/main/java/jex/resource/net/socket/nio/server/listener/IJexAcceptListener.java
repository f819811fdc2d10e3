/*
 * Callback invoked with the channel of an accepted connection; it may throw IOException.
 */
package jex.resource.net.socket.nio.server.listener;

import java.io.IOException;
import java.nio.channels.ByteChannel;

/**
 *  Socket connection establishment listener
 * 
 *
 */
public interface IJexAcceptListener
{
  void accept( ByteChannel channel ) throws IOException;
}
