/*
 * Extends the base item with a second type vocabulary read from "type_ido", a default value and a
 * callable-result flag, plus a map of attributes set at run time. The initialize(Map) override
 * calls the base loader first and then reads this class's keys. The constructor repeats that call
 * after super returns, because this class's field initialisers reset what the first call loaded.
 */
package jex.data.item;

import java.util.HashMap;
import java.util.Map;

import jex.enums.JexType;
import jex.util.StringUtil;

public class JexIDODataItem extends JexDataItem 
{

    private static final long serialVersionUID = -6558811117036654720L;


    /*==================================================================================================================

        ITEM ATTRIBUTES KEYS

    ==================================================================================================================*/
    /*
     * Type
     */
    public static final String KEY_TYPE             = "type_ido"; 
    
    /*
     * Default value
     */
    public static final String KEY_DEFAULT          = "default";

    /**
     * This key is read straight from the map without a jsonNull2Def step, and toBoolean gets false
     * as its fallback.
     */
    public static final String KEY_CALLABLE_RESULT  = "callable_result";
    
    
    /*==================================================================================================================

        MEMBERS

    ==================================================================================================================*/
    String _strDefaultValue                         = null;
    
    /**
     * IDO data item type
     */
    private JexType                 _idoDataType    = null;
    
    /**
     * These run-time attributes are kept apart from the initial map; the map is created on the
     * first setAttribute call, so getAttribute returns null before then.
     */
    private Map<String, Object>     _attribute      = null;
    
    /**
     * Callable result or not
     */
    private boolean _bCallableResult                = false;
    
    
    
    /*==================================================================================================================

        CONSTRUCTORS

    ==================================================================================================================*/
    public JexIDODataItem(Map<String, Object> extMap)
    {
        super(extMap);
        // The override already ran inside super(extMap). This class's field initialisers then
        // execute and reset _strDefaultValue, _idoDataType and _bCallableResult to their defaults,
        // so this second call reloads them.
        initialize(extMap);
    }
    

    /*==================================================================================================================

        PUBLIC METHODS 

    ==================================================================================================================*/
    public String getDefaultValue()
    {
        return _strDefaultValue;
    }
    
    public boolean isCallableResult()
    {
        return _bCallableResult;
    }
    
    public JexType getIDODataType()
    {
        return _idoDataType;
    }
    
    
    public Object getAttribute(String key)
    {
        if(_attribute == null) return null;
        
        return _attribute.get(key);
    }
    
    public void setAttribute(String key, Object value)
    {
        if(_attribute == null) _attribute = new HashMap<String, Object>();
        
        _attribute.put(key, value);
    }
    
    
    /*==================================================================================================================

        PROTECTED METHODS   

    ==================================================================================================================*/     
    @Override
    protected void initialize(Map<String, Object> attMap)
    {
        // With a null map nothing is loaded, not even the base settings, so both type getters
        // return null.
        if(attMap == null) return;
            
        // The base loader runs first, so the inherited fields are set before this class's own keys
        // are read.
        super.initialize(attMap);
        
        //-- load attributes
        Object objTmp = null;
        objTmp = StringUtil.jsonNull2Def(attMap.get(KEY_TYPE), null);                 //-- type
        // The match is case-insensitive, and unknown or missing names default to IDO_String here
        // rather than the base mapping's DOM_Object, e.g. "varchar" gives IDO_VARCHAR and "Date"
        // gives IDO_String.
        this._idoDataType   = "Boolean".equalsIgnoreCase((String)objTmp)   ? JexType.IDO_Boolean  :
                              "Int".equalsIgnoreCase((String)objTmp)       ? JexType.IDO_Int      : 
                              "Long".equalsIgnoreCase((String)objTmp)      ? JexType.IDO_Long     : 
                              "Double".equalsIgnoreCase((String)objTmp)    ? JexType.IDO_Double   :
                              "Datetime".equalsIgnoreCase((String)objTmp)  ? JexType.IDO_Datetime :
                              "Float".equalsIgnoreCase((String)objTmp)     ? JexType.IDO_Float    : 
                              "CLOB".equalsIgnoreCase((String)objTmp)      ? JexType.IDO_CLOB     :
                              "BLOB".equalsIgnoreCase((String)objTmp)      ? JexType.IDO_BLOB     :
                              "CHAR".equalsIgnoreCase((String)objTmp)      ? JexType.IDO_CHAR     :
                              "VARCHAR".equalsIgnoreCase((String)objTmp)   ? JexType.IDO_VARCHAR  :
                              "Dynamic".equalsIgnoreCase((String)objTmp)   ? JexType.IDO_Dynamic  : JexType.IDO_String;
        
        // Both a missing key and the literal text "null" leave no default; any other value is
        // taken raw from the map, e.g. "0" stays "0".
        objTmp = StringUtil.jsonNull2Def(attMap.get(KEY_DEFAULT), "null");              //-- default   
        this._strDefaultValue  = "null".equals((String)objTmp) ? null : (String)attMap.get(KEY_DEFAULT);
        
        this._bCallableResult  = StringUtil.toBoolean(attMap.get(KEY_CALLABLE_RESULT), false);
    }

}
