/*
 * Holder pairing a domain class with its package and class names exactly as given; nothing is
 * resolved or checked against the Class object.
 */
package jex.sys.info;

/**
 * Jex Domain Info. 
 */
public class JexDomainInfo {
    private String _strClassName = null;
    private String _strPakageName = null;
    private Class<?> _class = null;

    public JexDomainInfo(String packageName ,String className, Class<?> domainClass) {
        _strClassName = className;
        _strPakageName = packageName;
        _class = domainClass;
    }

    public Class<?> getDomainClass() {
        return _class;
    }

    public String getClassName() {
        return _strClassName;
    }

    public String getPakageName() {
        return _strPakageName;
    }


}
