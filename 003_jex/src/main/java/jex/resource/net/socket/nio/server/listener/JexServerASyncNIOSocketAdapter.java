/*
 * No-op implementation of the accept, error, asynchronous read, timeout and close callbacks, plus
 * a string-keyed attribute map, so a subclass overrides only the callbacks it needs. The map is a
 * plain HashMap with no locking, which fits the class note limiting it to single-threaded use.
 */
package jex.resource.net.socket.nio.server.listener;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.util.HashMap;
import java.util.Map;

import jex.resource.net.socket.nio.server.ext.IJexNIOSocketReregister;

/**
 * 单线程使用
 * 
 *
 */
@Deprecated
public class JexServerASyncNIOSocketAdapter implements IJexAcceptListener, IJexErrorListener, IJexASyncReadListener, IJexTimeoutListener, IJexCloseListener
{
  private Map<String, Object> _attribute = new HashMap<String, Object>();
  
  /**
   * Merges into the existing map rather than replacing it: present keys are overwritten, others
   * kept, and null is ignored.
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

  public void read(ByteChannel channel, IJexNIOSocketReregister reregister) throws IOException
  {
  }

  public void checkTimeout()
  {
  }

  public void close(ByteChannel channel)
  {
  }
}
