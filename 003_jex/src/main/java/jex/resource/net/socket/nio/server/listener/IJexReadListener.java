/*
 * Callback that reads available data from a channel and passes IOException to its caller.
 */
package jex.resource.net.socket.nio.server.listener;

import java.io.IOException;
import java.nio.channels.ByteChannel;

/**
 *  Socket data read listener
 * 
 *
 */
public interface IJexReadListener
{
  void read( ByteChannel channel ) throws IOException;
}
