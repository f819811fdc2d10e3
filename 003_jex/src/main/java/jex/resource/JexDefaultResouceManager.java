/*
 * Creates DATABASE and NET connections from a spec and caches single-instance ones by spec id in a
 * per-manager map. The base class's getResource first asks getCacheResourceImpl, which returns the
 * cached connection for single-instance specs, and only then asks getResourceImpl to build one.
 * freeResource commits and ends any open transaction before closing a connection. Child managers
 * are built with this manager's transaction type.
 */
package jex.resource;

import java.util.HashMap;
import java.util.Map;

import jex.enums.JexLANG;
import jex.enums.JexResourceType;
import jex.enums.JexTransactionManager;
import jex.resource.cci.JexConnection;
import jex.resource.cci.ido.JexIDOConnection;
import jex.resource.cci.imo.JexIMOConnection;
import jex.sys.info.JexServiceInfo;

public class JexDefaultResouceManager extends JexResourceManager {

    private Map<String, Object> _poolConn = new HashMap<String, Object>();
    
    public JexDefaultResouceManager(String uuid, String serviceid, JexLANG lang, JexServiceInfo info, JexTransactionManager trtype) {
        super(uuid, serviceid, lang, info, trtype);
    }
    public JexDefaultResouceManager(JexResourceManager parent, JexTransactionManager trtype) {
        super(parent, trtype);
    }
    
    @Override
    protected void destroy() {
        try {
            _poolConn.clear();
        } catch(Exception e) {
            
        }
        _poolConn = null;
    }
    
    @Override
    protected boolean freeResource(Object obj) throws Throwable {        
        // Returns true only for JexConnection, so the base class falls back to its own type-based
        // release for every other object.
        if(obj instanceof JexConnection) {
            JexConnection conn = (JexConnection)obj;
            // Each step has its own try, so a failed commit still lets endTransaction and close
            // run.
            if(conn.isTransaction()) {
                try {
                    ((JexConnection)obj).commit();
                } catch(Throwable e) {
                }
                try {
                    ((JexConnection)obj).endTransaction();
                } catch(Throwable e) {
                }
            }
            try {
                ((JexConnection)obj).close();
            } catch(Throwable e) {
            }
            return true;
        }
        return false;
    }

    @Override
    protected Object getCacheResourceImpl(JexResourceSpec spec, Object def) {
        if(spec.isSingleInstance()) 
            return _poolConn.get(spec.getId());
          
        return null;
    }
    
    @Override
    protected Object getResourceImpl(JexResourceSpec spec, Object def) {
        if(spec == null) return def;
        Object conn = def;
        // Any other resource type leaves conn as the caller's default.
        if(spec.getResourceType() == JexResourceType.DATABASE)
            conn = JexIDOConnection.createInstance(spec, this.getTransactionType());
        else if(spec.getResourceType() == JexResourceType.NET)
            conn = JexIMOConnection.createInstance(spec);
        // The check against def keeps a caller's default out of the cache. For example, an ETC
        // spec returns def unchanged and nothing is stored.
        if(spec.isSingleInstance() && conn != null && conn != def)
            _poolConn.put(spec.getId(), conn);
        return conn;
    }
    @Override
    protected JexResourceManager makeSubResourceManager(JexResourceManager manager) {
        return new JexDefaultResouceManager(manager, this.getTransactionType());
    }

    
}
