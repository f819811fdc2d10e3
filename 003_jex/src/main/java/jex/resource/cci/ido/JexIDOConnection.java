/*
 * Abstract base for IDO connections, built by a static factory and then bound to a resource spec
 * and a transaction manager. createInstance reads the spec's "class" attribute. When the spec has
 * no attributes or that value is blank, it uses the default connection. Otherwise it loads the
 * named class through the system class manager and calls its no-argument constructor.
 * setJexResourceSpec stores the spec and the transaction manager, and the getters return them.
 */
package jex.resource.cci.ido;

import jex.enums.JexTransactionManager;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.JexResourceSpec;
import jex.resource.cci.JexConnection;
import jex.resource.cci.ido.impl.JexIDODefaultConnection;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.StringUtil;

public abstract class JexIDOConnection implements JexConnection {
    public final static String KEY_IDO_CLASS = "class";

    private final static JexLogger LOG = JexLogFactory.getLogger(JexIDOConnection.class);

    private JexResourceSpec _spec = null;
    private JexTransactionManager _transactionManager = null;

    public final static JexIDOConnection createInstance(JexResourceSpec spec, JexTransactionManager trtype) {
        JexIDOConnection result = null;

        if(spec.getAttribute() == null || StringUtil.isBlank(spec.getAttribute().get(KEY_IDO_CLASS))) {
            result = new JexIDODefaultConnection();
        } else {
            try {
                // Any Throwable from loading the class, creating the instance or casting it to
                // JexIDOConnection is logged at error level. It is then rethrown as a runtime
                // exception with code JEXR0000001.
                result = (JexIDOConnection)JexSystemClassManager.getClass(spec.getAttribute().get(KEY_IDO_CLASS)).newInstance();
            } catch(Throwable t) {
                if(LOG.isError()) LOG.error(t);

                throw JexExceptionManager.toJexRuntimeException("JEXR0000001", t);
            }
        }

        // Both branches reach this line, so every instance returned by the factory carries the
        // spec and transaction type it was created with.
        result.setJexResourceSpec(spec, trtype);

        return result;
    }

    //------------------------------------------------------------------------------------------------------------------
    // JexConnection Implements(start)
    //------------------------------------------------------------------------------------------------------------------
    public void setJexResourceSpec(JexResourceSpec spec, JexTransactionManager trtype) {
        _spec = spec;
        _transactionManager = trtype;
    }

    public JexResourceSpec getSpec() {
        return _spec;
    }

    public JexTransactionManager getTransactionManager() {
        return _transactionManager;
    }
    //------------------------------------------------------------------------------------------------------------------
    // JexConnection Implements(end)
    //------------------------------------------------------------------------------------------------------------------
}
