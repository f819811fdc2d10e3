/*
 * Hands out resources by spec for one service call, records each created resource in a pool keyed
 * by spec, and releases them all at the end. getResource tries the subclass cache, then subclass
 * creation, and pools whatever is created; SUB specs asked of a root manager are routed to a child
 * manager that is made on first use. commit and rollback walk the pool and act on every
 * JexConnection that is in a transaction. freeResource unlinks from the parent, frees the child,
 * releases pooled objects through the subclass hook or by type, drops its state and calls destroy.
 * A list of transaction states works as a stack of task progress.
 */
package jex.resource;

import java.io.Closeable;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jex.JexContext;
import jex.enums.JexLANG;
import jex.enums.JexResourceManagerType;
import jex.enums.JexTransactionManager;
import jex.enums.JexTransactionState;
import jex.exception.JexResourceNotFoundException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexConnectionImpl;
import jex.sys.JexSystem;
import jex.sys.info.JexServiceInfo;
import jex.util.FileUtil;

public abstract class JexResourceManager {
    protected static final JexLogger LOG = JexLogFactory.getLogger("system", JexResourceManager.class);

    /**
     * Hashtable synchronizes each map call, but the per-spec lists inside it are plain ArrayLists.
     */
    private Map<JexResourceSpec, List<Object>> _mapResourcePool =  new Hashtable<JexResourceSpec, List<Object>>();
    private long _lCreateTime   = System.currentTimeMillis();

    private String _strUUID     = null;
    
    protected JexResourceManager _parentManager = null;
    protected JexResourceManager _childManager  = null;
    protected JexLANG   _lang = JexLANG.KR;
    
    private String _strServiceid= null;
    private String _strClientIP = null;
    
    private LinkedList<JexTransactionState> _listTaskState = new LinkedList<JexTransactionState>();
    private JexTransactionManager _transactionManager = null;
    private JexServiceInfo _info = null;
    
    private JexConnection _idoConnection    = null;
    private JexConnection _idoBCSConnection = null;
    private JexConnection _idoCCSConnection = null;

    /**
     * One shared "EXT" spec for all managers, under which addExtResource pools outside objects so
     * freeResource releases them along with the rest.
     */
    private static final JexResourceSpec _extspec = new JexResourceSpec("EXT");
    
    
    /**
     * This constructor assigns nothing, so the state list starts empty and getTransactionState
     * throws until addTaskState is called.
     */
    public JexResourceManager(JexContext context)
    {   
    }
    
    public JexResourceManager(String tranid, String serviceid, JexLANG nation, JexServiceInfo info, JexTransactionManager trtype) {

        setServiceId(serviceid);
        setUUID(tranid);
        setLang(nation);
        _info = info;
        this._transactionManager = trtype;
        // Seeds the state stack with NEW so that getTransactionState has an entry.
        this.addTaskState(JexTransactionState.NEW, serviceid);
    }
    /**
     * A child copies only language and service id; UUID, client IP and service info stay null, so
     * getProperty on a child always returns the default.
     */
    public JexResourceManager(JexResourceManager parent, JexTransactionManager trtype) {
        _parentManager = parent;
        if(_parentManager !=null) {
            setLang(parent.getLang());
            setServiceId(parent.getServiceId());
        }
        this._transactionManager = trtype;
        this.addTaskState(JexTransactionState.NEW, "");
    }
   
    public JexServiceInfo getJexBusinessInfo() {
        return _info;
    }
    
    public JexTransactionManager getTransactionType() {
        return this._transactionManager;
    }
    
    public JexLANG getLang() {
        return _lang;
    }
    protected void setLang(JexLANG nation) {
        _lang = nation;
    }
    
    public String getUUID() {
        return _strUUID;
    }

    protected void setUUID(String id) {
        _strUUID = id;
    }
    
    public String getClientIP() {
        return _strClientIP;
    }
    
    protected void setClientIP(String id) {
        _strClientIP = id;
    }
 
    public long getCreateTime() {
        return _lCreateTime;
    }
    
    public final Object getResource(String spec) throws JexResourceNotFoundException {       
        return getResource(getResourceSpec(spec));
    }
    
    public final Object getResource(JexResourceSpec spec) throws JexResourceNotFoundException {
        Object obj = getResource(spec, null);
        if(obj == null) throw new JexResourceNotFoundException(spec.toString());
        return obj;
    }
    
    public Object getResource(JexResourceSpec spec, Object def) {
        
        // Only a manager with no parent delegates SUB specs, and a child handles them itself, so
        // delegation goes down one level only.
        if(spec.getManagerType() == JexResourceManagerType.SUB && _parentManager == null) {
            return this.getChildResourceManager().getResource(spec, def);
        }
        // The cache probe passes null as the default so that a non-null result really came from
        // the cache.
        Object obj = getCacheResourceImpl(spec, null);
        if(obj != null) {
            return obj;
        }
        obj = getResourceImpl(spec, null);
        if(obj != null) {
            // Created resources are pooled so commit, rollback and freeResource can reach them; a
            // returned default is never pooled.
            addResouce(spec, obj);
        } else {
            obj = def;
        }
        return obj;
    }

    
    /**
     * Double-checked creation under a class-wide lock, shared by all managers, so two threads
     * cannot install separate lists for the same spec. Adding to the list is not locked.
     */
    protected void addResouce(JexResourceSpec spec, Object resouce) {

        List<Object> list  = getResourcePool().get(spec);
        if(list == null ) {
            synchronized(JexResourceManager.class) {
                list  = getResourcePool().get(spec);
                if(list == null) {
                    list  = new ArrayList<Object>();
                    getResourcePool().put(spec, list);
                }
            }
        }
        // indexOf compares with equals, so an equal object already in the list is not added again.
        if(list.indexOf(resouce) == -1) 
            list.add(resouce);
    }

    /**
     * Only stops tracking the object and does not close it; returns false when the spec has no
     * list or the object is not in it.
     */
    public boolean removeResouceCache(JexResourceSpec spec, Object resouce) {

        List<Object> list  = getResourcePool().get(spec);
        if(list != null ) {
            return list.remove(resouce);
        }
        return false;
    }

    public void addExtResource(Object resource) {
        this.addResouce(_extspec, resource);
    }

    public void removeExtResouce(Object resource) {
        this.removeResouceCache(_extspec, resource);
    }

    public int getResourceCount() {
        int nSize = 0;       
        for(Iterator<JexResourceSpec> ite = this.getResourcePool().keySet().iterator(); ite.hasNext(); ) {
            // Sums over every spec, including resources added under EXT.
            nSize += getResourcePool().get(ite.next()).size();
        }
        return nSize;
    }
    
    public int getResourceCount(String spec) {
        try {
            // An unknown spec id counts as zero instead of throwing.
            return getResourceCount(getResourceSpec(spec));
        } catch(JexResourceNotFoundException e) {
            return 0;
        }
    }
    
    public int getResourceCount(JexResourceSpec spec) {
        List<Object> list = null;
        list = getResourcePool().get(spec);      
        return list != null ? list.size() : 0;
    }
 
    public void rollback() {        
        processTransaction(true);
    }
    
    public void commit() {        
       processTransaction(false);
    }
    
    public void childRollback() {
        if(this._childManager != null) _childManager.processTransaction(true);
    }
    
    public void childCommit() {
        if(this._childManager != null) _childManager.processTransaction(false);
    }
    /**
     * Makes one pass over all pooled objects and commits or rolls back each JexConnection that is
     * in a transaction. Any other object is skipped. A failure is logged and the loop goes on, so
     * one bad connection does not stop the rest.
     */
    private void processTransaction(boolean rollback) {
        Iterator<JexResourceSpec> ite = getResourcePool().keySet().iterator();
        Iterator<Object> ite2 = null;
        if(ite == null) return;
                
        List<Object> list = null;
        
        JexResourceSpec spec = null;
        Object resource = null;
        JexConnection conn = null;
        while(ite.hasNext()) {                        
            spec = ite.next();
            list = getResourcePool().get(spec);
            ite2 = list.iterator();
            if(ite2 == null)continue; 
            while(ite2.hasNext()) {
                resource = ite2.next();
                if(resource instanceof JexConnection) {
                    conn = (JexConnection)resource;
                    try {
                        // The continue inside the try skips connections that are not in a
                        // transaction.
                        if(!conn.isTransaction()) continue;
                        if(rollback) {
                            conn.rollback();    
                        } else { 
                            conn.commit();  
                        }
                    } catch(Throwable e) {
                        LOG.error("rollback exception", e);
                    }
                }
             
            }            
        }
    }
    
    public int getChildResourceCount() {
        return _childManager == null ? 0 : _childManager.getResourceCount();
    }
    
    public int getChildResourceCount(String spec) {
        try {
            return getChildResourceCount(getResourceSpec(spec));
        } catch(JexResourceNotFoundException e) {
            return 0;
        }
    }
    
    public int getChildResourceCount(JexResourceSpec spec) {
        return _childManager == null ? 0 : _childManager.getResourceCount(spec);
    }
    
    protected final JexResourceManager getParentResourceManager() {
        return _parentManager;
    }
    
    protected final JexResourceManager getChildResourceManager() {    
        // Only a root manager makes a child. For a manager with a parent, this returns whatever
        // _childManager already holds, which may be null.
        if(_childManager == null && _parentManager == null) {
            _childManager = makeSubResourceManager(this);
        }
        return _childManager;
    }
    
    private final Map<JexResourceSpec, List<Object>> getResourcePool() {
        return  _mapResourcePool;
    }
    
    public void freeSubResource() {
        if(_childManager != null) {            
            _childManager.freeResource();   
        }
    }
    
    public void freeResource() {
        // Unlinking first means the parent no longer reaches this manager through childCommit,
        // childRollback or freeSubResource.
        if(_parentManager != null) { 
            _parentManager._childManager = null;
            _parentManager = null;
        }
        
        // The child is freed before this manager, so its resources are released first.
        freeSubResource();
        
        // With an empty or already dropped pool this returns here, so the state list is kept and
        // destroy is not called. This also makes a second call a no-op.
        if (getResourcePool() == null || getResourcePool().size() < 1 ) return;
        synchronized(this) { 
            Object[] objResouces = null;
            
            List<Object> list = null;
            int nCount = 0;
            // retry up to three times if the pool is modified while being released
            while(nCount < 3) {
                nCount++;
                try {
    
                    for(Iterator<JexResourceSpec> ite = getResourcePool().keySet().iterator(); ite.hasNext(); ) {
                        JexResourceSpec specInfo = ite.next();
                        
                        list = getResourcePool().get(specInfo);
                        // Each list is copied to an array and cleared before release, so the list
                        // ends empty even if releasing an object fails.
                        objResouces = new Object[list.size()];
                        list.toArray(objResouces);
                        
                        list.clear();
                        
                        for(int i = 0; i < objResouces.length; i++) {

                            try {
                                Object obj = objResouces[i];
                                // The subclass hook goes first. Only when it returns false is the
                                // object matched by type, in this order: File, Closeable, Map,
                                // List, Connection, ResultSet, Statement. The first match wins,
                                // and errors from a single release are swallowed.
                                if(obj != null && !this.freeResource(obj)) {
                                    if( obj instanceof File) { 
                                        FileUtil.delete((File)obj);
                                    } else if( obj instanceof Closeable) {
                                        ((Closeable)obj).close();    
                                    } else if( obj instanceof Map) {
                                        ((Map)obj).clear();
                                    } else if( obj instanceof List) {
                                        ((List)obj).clear();
                                    } else if( obj instanceof Connection) {
                                        ((Connection)obj).close();
                                    } else if( obj instanceof ResultSet) {
                                        ((ResultSet)obj).close();
                                    } else if( obj instanceof Statement) {
                                        ((Statement)obj).close();
                                    }
                                }
                                                
                            } catch(Throwable e) {
                            }         
                        }
                    }
                    // On ConcurrentModificationException the whole pass restarts, and lists
                    // cleared earlier then add nothing. After three failures the loop ends without
                    // this clear.
                    getResourcePool().clear();
                    break;
                } catch(ConcurrentModificationException e) {
                }
            }
        }
        // Nulling the state list and the pool makes the manager single-use, so any later
        // getResource or state call fails.
        _listTaskState.clear();
        _listTaskState = null; 
        _mapResourcePool = null;
        
        destroy();
    }
    
    protected abstract void destroy();    
    protected abstract boolean freeResource(Object object) throws Throwable;
    protected abstract Object getResourceImpl(JexResourceSpec spec, Object def);
    protected abstract JexResourceManager makeSubResourceManager(JexResourceManager manager);
    protected abstract Object getCacheResourceImpl(JexResourceSpec spec, Object def);
    
    /**********************   작업 상태 정보 **********************/
    
    public JexTransactionState getTransactionState() {
        // getLast throws NoSuchElementException on an empty list, for example after endLastState
        // has removed the seeded NEW entry.
        return _listTaskState.getLast();
    }
    public void endLastState() {
        // Removes the newest state and does nothing when the list is empty.
        if(_listTaskState.size() > 0) _listTaskState.removeLast();
    }
   
    public void addTaskState(JexTransactionState state, String msg) {
        // A null state is ignored. States are appended, so getTransactionState always sees the
        // newest one.
        if(state != null) _listTaskState.add(JexTransactionState.createState(state, msg));
    }
 
    /** 서비스 아이디 */
    public String getServiceId() {
        return _strServiceid;
    }
    protected void setServiceId(String id) {
        _strServiceid = id;
    }
    
    /************************* 리소스 관련 ******************************/    
    
    public JexResourceSpec getResourceSpec(String id) throws JexResourceNotFoundException {
        // Resolves the id through the global JexSystem registry, which throws for an unknown id.
        return JexSystem.getJexResourceSpec(id);
    }
    
    public String getProperty(String key) {
        return getProperty(key, null);
    }
    
    /** 서비스 파일에 정의된 시스템 속성값 조회 */
    public String getProperty(String key, String def) {

        // Returns def when there is no service info or the attribute is missing; getProperty(key)
        // therefore yields null in both cases.
        if(this.getJexBusinessInfo() == null) return def;
        String result = null;
        result = this.getJexBusinessInfo().getAttribute(key);
        return result != null ? result : def;
    }
    
    public Iterator<String> getPropertyKey() {
        
        // Returns null, not an empty iterator, when there is no service info.
        if(this.getJexBusinessInfo() == null) return null;
        return this.getJexBusinessInfo().getAttributes();
    }
    
    public JexConnection getIDOConnection() {
        // Made once per manager on first call and kept in a field. This method does not add it to
        // the pool.
        if(_idoConnection == null) {            
            _idoConnection = new JexConnectionImpl(null, null);
        }
        return _idoConnection;
    }
    
    public JexConnection getBCSIDOConnection() {
        
        if(_idoBCSConnection == null) {            
            // Same as getIDOConnection, but with "_BCS" as the second constructor argument, in its
            // own field.
            _idoBCSConnection = new JexConnectionImpl(null, "_BCS");
        }
        return _idoBCSConnection;
    }
    
    public JexConnection getCCSIDOConnection() {
        
        if(_idoCCSConnection == null) {            
            // Same as getIDOConnection, but with "_CCS" as the second constructor argument, in its
            // own field.
            _idoCCSConnection = new JexConnectionImpl(null, "_CCS");
        }
        return _idoCCSConnection;
    }
}
