/*
 * Class info for a CCS entry whose transaction type is fixed to USER_MANAGER; method lookup and
 * instance caching come from JexAbstractClassInfo.
 */
package jex.sys.info;

import jex.enums.JexTransactionManager;

/**
 * Jex CCS Info. 
 */
public class JexCCSInfo extends JexAbstractClassInfo {

    @SuppressWarnings("unchecked")
    public JexCCSInfo(String id, String name, String packageName, String className, String methodName, Class<?> domainClass)
            throws SecurityException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        super(id, name, packageName, className, methodName, domainClass, JexTransactionManager.USER_MANAGER);
    }

}
