/*
 * No-op implementation of the accept, error, read, timeout and close callbacks with a string-keyed
 * attribute map, so subclasses override only the callbacks they use. The class note restricts use
 * of each client channel to a single thread and a single pass.
 */
package jex.resource.net.socket.nio.server.listener;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * 该类对ClientSocketChannel对象的使用必须是单线程单次
 * 
 *
 */
public class JexServerNIOSocketAdapter implements IJexAcceptListener, IJexErrorListener, IJexReadListener, IJexTimeoutListener, IJexCloseListener
{
  private Map<String, Object> _attribute = new HashMap<String, Object>();
  
  /**
   * Merges into the existing map rather than replacing it; null is ignored.
   */
  public void setAttribute(Map<String, Object> att)
  {
    if (null != att)
      _attribute.putAll(att);
  }
  
  public Map<String, Object> getAttribute()
  {
    return _attribute;
  }
  
  public void accept(ByteChannel channel) throws IOException
  {
  }

  public void error(ByteChannel channel, Throwable thr)
  {
  }

  public void read(ByteChannel channel) throws IOException
  {
  }

  public void checkTimeout()
  {
  }

  public void close(ByteChannel channel)
  {
  }
}
