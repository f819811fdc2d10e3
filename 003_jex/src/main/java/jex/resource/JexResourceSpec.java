/*
 * Describes one resource: its id, single-instance flag, resource string, vendor, user class, type,
 * manager level and attributes. The constructor splits the resource string at its first "/" into a
 * target and an id. It also hands the spec to the optional encrypt helper and calls that helper's
 * initiation. The class defines no equals or hashCode, so maps keyed by spec objects match only
 * the same instance.
 */
package jex.resource;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jex.enums.JexResourceManagerType;
import jex.enums.JexResourceType;
import jex.resource.cci.IJexConnectionEncrypt;

public class JexResourceSpec {
    
    
    private JexResourceManagerType _type            = JexResourceManagerType.ROOT;    
    private String _strId                           = "";
    private boolean _bSingleInstance                = false;
    private JexResourceType _specType               = null;
    private String _strResource                     = null;
    private String _strResourceTarget               = null;
    private String _strResourceId                   = null;
    private Map<String, String> _mapAttribute       = null;
    private String _strVander                       = null;
    private Class<?> _userClass                     = null;
    private IJexConnectionEncrypt _encrypt          = null; 

    public JexResourceSpec() {    
        // The id is a random long in decimal, possibly negative, so two specs made this way almost
        // surely get different ids.
        this(String.valueOf((new SecureRandom()).nextLong()));
    }
    
    public JexResourceSpec(String id) {    
        // Defaults: single instance, empty resource and vendor, ETC type, ROOT manager, no
        // attributes. An empty resource has no "/", so target and id stay null.
        this(id, true, "", "", null, JexResourceType.ETC, null, JexResourceManagerType.ROOT, null);
    }
    
    public JexResourceSpec(String id, boolean single, String resource, String vander, Class<?> userClass, JexResourceType specType, IJexConnectionEncrypt encrypt,
                            JexResourceManagerType mtype, Map<String, String> att) {
        
        // resource must not be null, because indexOf is called on it below.
        _strId              = id;
        _bSingleInstance    = single;
        _strResource        = resource;
        _specType           = specType;
        _mapAttribute       = att;
        _type               = mtype;
        _encrypt            = encrypt;
        _strVander          = vander;
        _userClass          = userClass;
        
        // resource is given as "target/id"
        int nIndex = _strResource.indexOf("/");
        // The split is at the first slash: "db/main" gives target "db" and id "main", and "a/b/c"
        // gives "a" and "b/c". Without a slash both stay null.
        if(nIndex != -1) {
            _strResourceTarget = _strResource.substring(0, nIndex);
            _strResourceId = _strResource.substring(nIndex + 1);
        }
        
        // The helper gets the spec before its initiation runs, and every field is already assigned
        // by then.
        if(_encrypt != null) {
            _encrypt.setJexResourceSpec(this);
            _encrypt.initiation();
        }
    }
    
    public String getVander() {
        return _strVander;
    }

    public IJexConnectionEncrypt getJexConnectionEncrypt() {
        return _encrypt;
    }
    
    public String getResourceTarget() {
        return _strResourceTarget;
    }
    
    public String getResourceId() {
        return _strResourceId;
    }
    
    public JexResourceManagerType getManagerType() {
        return _type;
    }
    
    public String getId() {
        return _strId;
    }

    public boolean isSingleInstance() {
        return _bSingleInstance;
    }

    public JexResourceType getResourceType() {
        return _specType;
    }

    public String getResource() {
        return _strResource;
    }
    
    public Class<?> getUserClass() {
        return _userClass;
    }
    
    public Map<String,String> getAttribute() {

        // Returns a copy, so changes made by a caller never reach the spec; the result is empty
        // when there are no attributes.
        Map<String,String> result = new HashMap<String,String>();
        if(_mapAttribute != null) result.putAll(_mapAttribute);
        return result;
    }

    public String getAttribute(String key) {
        if(_mapAttribute == null) return null;
        return _mapAttribute.get(key);
    }
    
    public Set<String> getAttributeKeys() {
        // Returns the stored map's own key set, so removing a key here removes the attribute. An
        // attribute map is required.
        return _mapAttribute.keySet();
    }
    
    @Override
    public String toString() {
        // The format is id::type::target::attributes, and a null part is printed as "null".
        return new StringBuilder(String.valueOf(getId())).append("::").append(getResourceType()).append("::").append(getResourceTarget()).append("::").append(_mapAttribute).toString();
    }
}
