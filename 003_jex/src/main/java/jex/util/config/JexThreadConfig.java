/*
 * Supplies system configuration per thread: getConfig returns whatever setJexConfig stored for the
 * calling thread, or null if nothing is set or removeJexConfig has run.
 */
package jex.util.config;

import jex.sys.JexSystemConfig;
import jex.util.config.impl.JexConfig;

public class JexThreadConfig extends JexSystemConfig {
  
  private static ThreadLocal<JexConfig> _threadLoal = new ThreadLocal<JexConfig>();
  
  JexThreadConfig() {
    // 외부에서 생성불가.<br/><br/> <p/>
  }
  
  public static void setJexConfig(JexConfig conf) {
    _threadLoal.set(conf);
  }
  
  public static void removeJexConfig() {
    _threadLoal.remove();
  }
  
  @Override
  public JexConfig getConfig() {
    return _threadLoal.get();
  }
}
