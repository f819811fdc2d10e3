package jex.resource.net.socket.nio.server.listener;

/**
 *  Socket timeout checking listener
 * 
 *
 */
public interface IJexTimeoutListener
{
  /**
   * Takes no channel; the implementer decides which connections have timed out.
   */
  void checkTimeout();
}
