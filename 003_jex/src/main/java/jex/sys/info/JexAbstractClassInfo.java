/*
 * Holds the metadata of one invocable class: id, name, package, class, resolved service Method and
 * transaction type, and hands out instances of that class. The constructor resolves the Method
 * through JexDomainUtil.get_MethodInfo. For classes that JexSystemClassManager.isCashingTask
 * accepts, it also builds a single instance up front, and createJexService then returns that
 * shared instance on every call. For other classes, createJexService creates a new instance per
 * call.
 */
package jex.sys.info;

import java.lang.reflect.Method;

import jex.enums.JexTransactionManager;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexDomainUtil;

/**
 * Jex Abstarct Class Info. 
 */
public class JexAbstractClassInfo {
    private String _strId = null;
    private String _strName = null;
    private String _strClassName = null;
    private String _strPakageName = null;
    private Class<?> _class = null;
    private String _strMethodName = null;
    private Method _methodService = null;

    /**
     * The constructor replaces this default with its argument, so passing null leaves the
     * transaction type null.
     */
    private JexTransactionManager _transactionType = JexTransactionManager.USER_MANAGER;

    private boolean _bCachinInstance = false;
    private Object _objCachinInstance;

    @SuppressWarnings("unchecked")
    public JexAbstractClassInfo(String id, String name, String packageName, String className, String methodName, Class<?> taskClass,
            JexTransactionManager transaction) throws SecurityException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        _strId = id;
        _strName = name;
        _strClassName = className;
        _strPakageName = packageName;
        _class = taskClass;
        _strMethodName = methodName;
        _methodService = JexDomainUtil.get_MethodInfo((Class<Object>) taskClass, methodName);
        _transactionType = transaction;

        // A caching class is instantiated here, so its instantiation errors come out of the
        // constructor rather than out of createJexService.
        if (JexSystemClassManager.isCashingTask(taskClass)) {
            _objCachinInstance = taskClass.newInstance();
            _bCachinInstance = true;
        }
        
    }

    public boolean isCachinInstance() {
        return _bCachinInstance;
    }

    public Object createJexService() {
        if (isCachinInstance()) {
            return _objCachinInstance;
        } else {
            try {
                return getJexClass().newInstance();
            } catch (Exception e) {
                // On the uncached path, instantiation failures are wrapped as a runtime exception
                // with code JEXS3000002, keeping the original cause.
                throw JexExceptionManager.toJexRuntimeException("JEXS3000002", e);
            }
        }
    }
    
    public String getId() {
        return _strId;
    }

    public String getName() {
        return _strName;
    }
    
    public JexTransactionManager getTransactionType() {
        return _transactionType;
    }

    public Method getServiceMethod() {
        return _methodService;
    }

    public String getMethodName() {
        return _strMethodName;
    }

    public Class<?> getJexClass() {
        return _class;
    }
    
    public String getClassName() {
        return _strClassName;
    }

    public String getPakageName() {
        return _strPakageName;
    }
}
