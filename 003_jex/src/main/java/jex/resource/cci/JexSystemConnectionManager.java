/*
 * Builds a connection in system mode whose resource names end in "_SYSTEM".
 */
package jex.resource.cci;

public class JexSystemConnectionManager
{
  public static JexConnection createSystemConnection()
  {
    JexConnectionImpl connection = new JexConnectionImpl(null, "_SYSTEM");
    connection.setSystemMode();

    return connection;
  }
}
