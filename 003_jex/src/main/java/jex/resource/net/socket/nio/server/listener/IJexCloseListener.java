/*
 * Callback told which channel is being closed; it declares no checked exception.
 */
package jex.resource.net.socket.nio.server.listener;

import java.nio.channels.ByteChannel;

/**
 *  Socket close listener
 * 
 *
 */
public interface IJexCloseListener
{
  void close( ByteChannel channel );
}
