/*
 * Declares one abstract hook that builds a connection from a transaction manager and a resource
 * spec.
 */
package jex.resource.cci;

import jex.enums.JexTransactionManager;
import jex.exception.JexResourceNotFoundException;
import jex.resource.JexResourceSpec;

public abstract class JexConnectionFactory2
{
  public abstract JexConnection getConnection(JexTransactionManager transactionManager, JexResourceSpec resourceSpec)
    throws JexResourceNotFoundException;
}
