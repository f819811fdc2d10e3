/*
 * Holds the settings of one data item: id, name, length, the required, mask, use and encrypt
 * flags, a resource id and a domain type. An item is loaded either from an attribute map or from
 * an id, name and required flag. The map constructor runs the map loader, then the empty
 * initialize() hook, and only then keeps the map for getInitParameter. Subclasses override the map
 * loader to read more keys. Because the constructor calls it virtually, an override runs before
 * the subclass's own field initialisers have executed.
 */
package jex.data.item;

import java.io.Serializable;
import java.util.Map;

import jex.enums.JexType;
import jex.util.StringUtil;

public class JexDataItem implements Serializable
{
	private static final long serialVersionUID = -2202087304286676388L;

	/*==================================================================================================================

		ITEM KEYS    

	==================================================================================================================*/	
	public static final String KEY_ID           = "id";
	public static final String KEY_NAME         = "name";
	public static final String KEY_REQUIRED     = "required";
    /**
     * JexIDODataItem declares its own KEY_TYPE ("type_ido"). The reference in initialize(Map) here
     * still resolves to this "type" constant, because static fields are bound at compile time, so
     * one map can carry both types.
     */
    public static final String KEY_TYPE         = "type";
    public static final String KEY_LENGTH       = "length";
    public static final String KEY_MASKING      = "mask";
    public static final String KEY_USE          = "use";
    public static final String KEY_ENCRYPT      = "encrypt";

    public static final String KEY_RESOURCE     = "resource";
	

	/*==================================================================================================================

		MEMBERS

	==================================================================================================================*/		
	/**
	 * Data item id
	 */
	private String    _strId           = null;
	
	/**
	 * Data item name
	 */
	private String    _strName         = null;
	
	/**
	 * The length specified data length
	 */
	private int       _nLength         = 0;
	
	/**
	 * Data item required or not
	 */
	private boolean   _bRequired       = false;
	
	/**
	 * Data item type
	 */
	private JexType   _jexDataType     = null;
	
	/**
	 * Data information mask
	 */
	private boolean   _bMaskData       = false;
	
	/**
	 * Data encrypt or not
	 */
	private boolean _bEncrypt        = false;
	
	/**
	 * Data use or not
	 */
	private boolean _bUse            = true;
	
	/**
	 * Unlike the other settings, this has no fallback in the map loader, so it stays null when the
	 * "resource" key is absent.
	 */
	private String  _strResourceId   = null;
	
    /**
     * Initial attribute map
     */
    private Map<String, Object> _initAttribute= null;
    

	/*==================================================================================================================

		CONSTRUCTORS

	==================================================================================================================*/			
	public JexDataItem(Map<String, Object> attMap)
	{
        // This is a virtual call: in a subclass it runs the subclass override before that
        // subclass's field initialisers have executed.
        initialize(attMap);
        // The hook runs after the map values are loaded, so an override can already read them
        // through the getters.
        initialize();
        
        // The map is saved only after both initialize calls, so neither the loader nor the hook
        // can use getInitParameter; with a null map it stays null.
        _initAttribute = attMap;
	}

	public JexDataItem(String id, String name, boolean required)
	{
	    _strId = id;
	    _strName = name;
	    _bRequired = required;
	    
	    // There is no map here, so only the hook runs; length, use, type and the other settings
	    // keep their field defaults, and the type stays null.
	    initialize();
	}
	
	
	/*==================================================================================================================
	
		PUBLIC METHODS

	==================================================================================================================*/		
	public String getId()
	{
		return _strId;
	}
	
	public String getName()
	{
		return _strName;
	}
	
	public boolean isRequired()
	{
		return _bRequired;
	}
	
	public int getLength()
	{
		return _nLength;
	}
	
    public boolean isMasking()
    {
        return _bMaskData;
    }
    
	public JexType getDataType()
	{
	    return _jexDataType;
	}

	public boolean isEncrypt()
	{
	    return _bEncrypt;
	}

	public String getResourceId()
	{
	    return _strResourceId;
	}
	
	public boolean isUse()
    {
        return _bUse;
    }
    
	/**
	 * Reads from the map given to the map constructor; items built from id, name and required, or
	 * from a null map, have no map to read.
	 */
	public Object getInitParameter(Object key)
	{
	    return _initAttribute.get(key);
	}
	

    /*==================================================================================================================

        PROTECTED METHODS   

    ==================================================================================================================*/     
    protected void initialize(Map<String, Object> attMap)
    {
        if(attMap == null) return;
            
        Object objTmp = null;
        
        // Each value goes through jsonNull2Def with the second argument as its fallback, and the
        // id is also trimmed, e.g. " acct " becomes "acct".
        this._strId         = ((String)StringUtil.jsonNull2Def(attMap.get(KEY_ID), "")).trim();
        this._strResourceId = (String)StringUtil.jsonNull2Def(attMap.get(KEY_RESOURCE), null);
        this._strName       = (String)StringUtil.jsonNull2Def(attMap.get(KEY_NAME), null);
        this._bRequired     = StringUtil.toBoolean(StringUtil.jsonNull2Def(attMap.get(KEY_REQUIRED), "false"));
        this._nLength       = StringUtil.toInt(StringUtil.jsonNull2Def(attMap.get(KEY_LENGTH), "0"));      
        this._bMaskData     = StringUtil.toBoolean(StringUtil.jsonNull2Def(attMap.get(KEY_MASKING), "false"));
        // "use" is the only flag whose fallback is true, and toBoolean also receives true as its
        // own fallback.
        this._bUse          = StringUtil.toBoolean(StringUtil.jsonNull2Def(attMap.get(KEY_USE), "true"), true);
        this._bEncrypt      = StringUtil.toBoolean(StringUtil.jsonNull2Def(attMap.get(KEY_ENCRYPT), "false"));
        
        //-- data item type
        objTmp = StringUtil.jsonNull2Def(attMap.get(KEY_TYPE), null); 
        // The name match is case-insensitive and "Datetime" maps to DOM_Date, so "INT" gives
        // DOM_Int, while "Date" or a missing type falls through to DOM_Object.
        this._jexDataType   = "Boolean".equalsIgnoreCase((String)objTmp) ? JexType.DOM_Boolean :
                              "Int".equalsIgnoreCase((String)objTmp)     ? JexType.DOM_Int      :
                              "Long".equalsIgnoreCase((String)objTmp)    ? JexType.DOM_Long     :
                              "Double".equalsIgnoreCase((String)objTmp)  ? JexType.DOM_Double   :
                              "Datetime".equalsIgnoreCase((String)objTmp)? JexType.DOM_Date     :
                              "Float".equalsIgnoreCase((String)objTmp)   ? JexType.DOM_Float    :
                              "File".equalsIgnoreCase((String)objTmp)    ? JexType.DOM_File     :
                              "Byte".equalsIgnoreCase((String)objTmp)    ? JexType.DOM_Byte     :
                              "String".equalsIgnoreCase((String)objTmp)  ? JexType.DOM_String   : JexType.DOM_Object;
    }

    /**
    * Extendable initialization hook
    */
    protected void initialize() { }
    
	@Override
	public String toString()
	{
        // The format is {id:name:type}; a null name or type is appended as the text "null".
        return new StringBuilder("{").append(this.getId()).append(":").append(this.getName()).append(":").append(this._jexDataType).append("}").toString();
	}
}
