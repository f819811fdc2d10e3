/*
 * Task class info that can also supply a dummy service wrapping just this task, built on first
 * request and reused afterwards.
 */
package jex.sys.info;

import jex.enums.JexTransactionManager;

/**
 * Jex Task Info. 
 */
public class JexTaskInfo extends JexAbstractClassInfo {
    private JexServiceInfo _dummyServiceInfo = null;
    
    @SuppressWarnings("unchecked")
    public JexTaskInfo(String id, String name, String packageName, String className, String methodName, Class<?> domainClass, JexTransactionManager transaction)
            throws SecurityException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        super(id, name, packageName, className, methodName, domainClass, transaction);
    }

    /**
     * @deprecated getDummyServiceInfo를 사용하세요.
     */
    @Deprecated
    public JexServiceInfo getDebugServiceInfo() {
        return getDummyServiceInfo();
    }
    
    /**
     * Dummy ServiceInfo Getter JexServiceInfo.
     * @return JexServiceInfo.
     */
    public JexServiceInfo getDummyServiceInfo() {
        if (_dummyServiceInfo == null) {
            // The dummy service reuses the task's id, name and package, is enabled, has monitoring
            // log turned off, and has no time window or parameters.
            _dummyServiceInfo = new JexServiceInfo(this.getId(), this.getName(), this, getPakageName(), true, false, null, null);
        }
        return _dummyServiceInfo;
    }
}
