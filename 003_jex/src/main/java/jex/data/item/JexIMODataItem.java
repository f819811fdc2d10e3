/*
 * Adds layout settings to the item: alignment, padding char, target id, function name and value, a
 * full-char flag, a structural type, and a match table that maps a value to a field id. A fix-type
 * bit mask starts at FIX and changes through setFixData. setFixData stores each byte[] marker in a
 * concurrent map and sets the matching bit, or removes both when given null. Items are either
 * built empty and filled through the setters, or loaded from a map through the initialize(Map)
 * chain of all three classes.
 */
package jex.data.item;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.enums.JexType;
import jex.util.StringUtil;

public class JexIMODataItem extends JexIDODataItem
{
    private static final long serialVersionUID      = 4843095593115166868L;
    
    /*==================================================================================================================

        ITEM ATTRIBUTES KEYS  

    ==================================================================================================================*/
    /*
     * Value don't match rule
     */
    public static final String KEY_MATCH_DEFAULT    = "default";
    
    /*
     * Align
     */
    public static final String KEY_ALIGN            = "align";
    
    /*
     * Padding
     */
    public static final String KEY_PADDING          = "padding";
    
    /*
     * Type
     */
    public static final String KEY_IMO_FIELD_TYPE   = "type_imo";

    /*
     * Target
     */
    public static final String KEY_TARGET           = "target";

    /*
     * Match
     */
    public static final String KEY_MATCH            = "match";
    
    /**
     * Full chars use or not
     */
    public static final String KEY_FULL_CHAR        = "fullchar";
    
    /**
     * The function name and value are read as raw strings with no parsing. Note that
     * KEY_MATCH_DEFAULT shares the text "default" with the inherited KEY_DEFAULT, but it is looked
     * up in the match table, not in the attribute map.
     */
    public static final String KEY_FUNCTION_NAME    = "functionName";
    
    public static final String KEY_FUNCTION_VALUE   = "functionValue";
    
    
    /*==================================================================================================================

        MACRO

    ==================================================================================================================*/  
    /*
     * Align
     */
    public static final int  ALIGN_LEFT                     = 0;
    public static final int  ALIGN_RIGHT                    = 1;
    
    /*
     * Fix
     */
    public static final int  FIX                            = 0x0000;
    /**
     * These are single-bit flags combined in _nFixType, and FIX is the zero value meaning no flag
     * is set. E.g. VARIABLE, VARIABLE_FIELD_PRE and VARIABLE_FIELD_LENGTH together give 0x0007.
     */
    public static final int  VARIABLE                       = 0x0001;
    public static final int  VARIABLE_FIELD_PRE             = 0x0002;
    public static final int  VARIABLE_FIELD_LENGTH          = 0x0004;
    public static final int  VARIABLE_FIELD_SUF             = 0x0008;
    public static final int  VARIABLE_RECORDS_PRE           = 0x0010;
    public static final int  VARIABLE_RECORDS_SUF           = 0x0020;
    public static final int  VARIABLE_RECORD_PRE            = 0x0040;
    public static final int  VARIABLE_RECORD_SUF            = 0x0080;
    public static final int  VARIABLE_COMMON_PRE            = 0x0100;
    public static final int  VARIABLE_COMMON_SUF            = 0x0200;
    public static final int  VARIABLE_GROUP_PRE             = 0x0400;
    public static final int  VARIABLE_GROUP_SUF             = 0x0800;

    /*
     * Fix attributes
     */
    public static final String KEY_ATT_FIX_FIELD_PRE        = "_key_att_fix_pre_";
    /**
     * These are the ids accepted by setFixData. Each selects the VARIABLE_* bit with the matching
     * suffix and is also the key of its bytes in the fix attribute map.
     */
    public static final String KEY_ATT_FIX_FIELD_SUF        = "_key_att_fix_suf_";
    public static final String KEY_ATT_FIX_LENGTH           = "_key_att_fix_length_";
    public static final String KEY_ATT_FIX_RECS_PRE         = "_key_att_fix_recs_pre_";
    public static final String KEY_ATT_FIX_RECS_SUF         = "_key_att_fix_recs_suf_";
    public static final String KEY_ATT_FIX_REC_PRE          = "_key_att_fix_rec_pre_";
    public static final String KEY_ATT_FIX_REC_SUF          = "_key_att_fix_rec_suf_";
    public static final String KEY_ATT_FIX_COMMON_PRE       = "_key_att_fix_common_pre_";
    public static final String KEY_ATT_FIX_COMMON_SUF       = "_key_att_fix_common_suf_";
    public static final String KEY_ATT_FIX_GROUP_PRE        = "_key_att_fix_group_pre_";
    public static final String KEY_ATT_FIX_GROUP_SUF        = "_key_att_fix_group_suf_";
    
    /*==================================================================================================================

        MODEL ATTRIBUTES KEYS

    ==================================================================================================================*/
    /*
     * Match Item Match Target
     */
    public static final String KEY_ATT_MATCH_TARGET         = "_key_att_match_target_";
    
    
    /*==================================================================================================================

        MEMBERS

    ==================================================================================================================*/   
    int     _nAlign                     = ALIGN_LEFT;

    /**
     * Holds the raw "target" value from the map; it is null when absent.
     */
    String  _strTargetId                = null;  

    /**
     * Stays a space unless the map holds a non-blank String "padding" value.
     */
    char    _charPadding                = ' ';
    
    /**
     * A bit mask of the VARIABLE_* flags, changed only by setFixLengthType, setVariableType and
     * setFixValue.
     */
    int     _nFixType                   = FIX;

    String  _strFunctionName            = null;

    String  _strFunctionValue           = null;
    
    boolean _bFullChar                  = false;
    
    /**
     * Match value to field id, with a "default" entry used when no value matches
     */
    private Map<String, String>         _mapMatchInfo    = null;
    
    /**
     * IMO data item type
     */
    private JexType                     _imoDataType     = null;
    
    /**
     * Fix part attribute 
     */
    private Map<String, byte[]>         _fixAttribute    = null;
    
    
    
    /*==================================================================================================================

        CONSTRUCTOR   

    ==================================================================================================================*/
    public JexIMODataItem()
    {
        // A null map makes every initialize(Map) in the chain return early. All fields keep their
        // initial values, both inherited type getters return null, and getInitParameter has no
        // map, so settings come only from the setters.
        super(null);
    }
    
    public JexIMODataItem(Map<String, Object> map)
    {
        super(map);
        // This is the third run of this override. It ran inside the base constructor, and again
        // through the JexIDODataItem constructor's call, which dispatches here. This class's field
        // initialisers execute after super returns and reset _nAlign, _charPadding, _nFixType, the
        // match map and the other fields, so this call reloads them.
        initialize(map);
    }

    
    /*==================================================================================================================

        PUBLIC METHODS

    ==================================================================================================================*/ 
    public int getAlign()
    {
        return _nAlign;
    }

    public String getTarget()
    {
        return _strTargetId;
    }
    
    public String getMatchFieldId(String key)
    {
        if(this._mapMatchInfo == null) return null;

        String result =  _mapMatchInfo.get(key);
        // An entry that StringUtil.isBlank reports as blank falls back to the "default" entry.
        // E.g. with {"01":"fieldA","02":"","default":"fieldB"}, key "01" gives fieldA and "02"
        // gives fieldB.
        if(StringUtil.isBlank(result)) result = _mapMatchInfo.get(JexIMODataItem.KEY_MATCH_DEFAULT);
        
        return result;
    }
    
    public Iterator<String> getMatchItems()
    {
        if(this._mapMatchInfo == null) return null;
        // The keys come from the match map as given, so the "default" entry is among them when
        // present.
        return _mapMatchInfo.keySet().iterator();
    }
    
    public int getFixType()
    {
        return _nFixType;
    }
    
    public boolean isFullChar()
    {
        return _bFullChar;
    }
    
    public String getFunctionName()
    {
        return _strFunctionName;
    }
    
    public String getFunctionValue()
    {
        return _strFunctionValue;
    }
    
    public char getPaddingChar()
    {
        return _charPadding;
    }
    
    public JexType getIMODataType()
    {
        return _imoDataType;
    }
    
    public void setFixLengthType()
    {
        // Clears every flag but leaves the stored fix bytes in place, so getFixValue still returns
        // them.
        _nFixType = FIX;
    }
    
    public void setVariableType()
    {
        // Adds the VARIABLE bit to whatever flags are already set, e.g. 0x0006 becomes 0x0007.
        _nFixType |= VARIABLE;
    }
    
    public void setFixData(String id, byte[] fixData)
    {   
    	// An id outside the KEY_ATT_FIX_* set is ignored, so no bytes are stored and no flag
    	// changes.
    	if(KEY_ATT_FIX_FIELD_PRE.equals(id))
    		setFixValue(id, JexIMODataItem.VARIABLE_FIELD_PRE, fixData);
    	else if(KEY_ATT_FIX_FIELD_SUF.equals(id))
    		setFixValue(id, JexIMODataItem.VARIABLE_FIELD_SUF, fixData);
    	else if(KEY_ATT_FIX_LENGTH.equals(id))
    		setFixValue(id, JexIMODataItem.VARIABLE_FIELD_LENGTH, fixData);
    	else if(KEY_ATT_FIX_RECS_PRE.equals(id))
    		setFixValue(id, JexIMODataItem.VARIABLE_RECORDS_PRE, fixData);
    	else if(KEY_ATT_FIX_RECS_SUF.equals(id))
    		setFixValue(id, JexIMODataItem.VARIABLE_RECORDS_SUF, fixData);
    	else if(KEY_ATT_FIX_REC_PRE.equals(id))
    		setFixValue(id, JexIMODataItem.VARIABLE_RECORD_PRE, fixData);
    	else if(KEY_ATT_FIX_REC_SUF.equals(id))
    		setFixValue(id, JexIMODataItem.VARIABLE_RECORD_SUF, fixData);
    	else if(KEY_ATT_FIX_COMMON_PRE.equals(id))
    		setFixValue(id, JexIMODataItem.VARIABLE_COMMON_PRE, fixData);
    	else if(KEY_ATT_FIX_COMMON_SUF.equals(id))
    		setFixValue(id, JexIMODataItem.VARIABLE_COMMON_SUF, fixData);

        else if(KEY_ATT_FIX_GROUP_PRE.equals(id))
            setFixValue(id, JexIMODataItem.VARIABLE_GROUP_PRE, fixData);
        else if(KEY_ATT_FIX_GROUP_SUF.equals(id))
            setFixValue(id, JexIMODataItem.VARIABLE_GROUP_SUF, fixData);
    }
    
    protected void setFixValue(String id, int fixType, byte[] value)
    {
        // Removing from an item that never stored any bytes does nothing and creates no map.
        if(_fixAttribute == null && value == null) return;
        if(_fixAttribute == null) _fixAttribute = new ConcurrentHashMap<String, byte[]>();
        
        // ConcurrentHashMap rejects null values, so a null value becomes removal of the entry plus
        // clearing of its bit; e.g. from 0x0006, removing the field-pre bytes leaves 0x0004.
        if(value == null) 
        {
            _fixAttribute.remove(id);
            _nFixType &= ~fixType;
        }
        else
        {
            _fixAttribute.put(id, value);
            _nFixType |= fixType;
        }
    }
    
    public byte[] getFixValue(String id)
    {
        // Returns null when no bytes were ever stored on this item.
        if(_fixAttribute == null) return null;
        return _fixAttribute.get(id);
    }
    
    
    /*==================================================================================================================

        PROTECTED METHODS   

    ==================================================================================================================*/     
    @Override
    @SuppressWarnings("unchecked")
    protected void initialize(Map<String, Object> attMap)
    {
        if(attMap == null) return;
            
        super.initialize(attMap);
        
        //-- load attributes
        Object objTmp = null;
        
        objTmp = StringUtil.jsonNull2Def(attMap.get(KEY_ALIGN), null);
        // Only "left", in any case, gives ALIGN_LEFT; any other or missing value loads as
        // ALIGN_RIGHT, although the field starts at ALIGN_LEFT.
        this._nAlign = "left".equalsIgnoreCase((String)objTmp) ? JexIMODataItem.ALIGN_LEFT : JexIMODataItem.ALIGN_RIGHT; 

        objTmp = attMap.get(KEY_PADDING);
        // A non-String or blank padding value falls back to a space; otherwise StringUtil.toChar
        // converts the text.
        if(objTmp instanceof String) this._charPadding = StringUtil.isBlank((String)objTmp) ? ' ' : StringUtil.toChar((String)objTmp);
        else this._charPadding = ' ';
        
        //-- target
        this._strTargetId = (String)StringUtil.jsonNull2Def(attMap.get(KEY_TARGET), null);
        
        // The structural type is read here but mapped further down, after the function and
        // full-char settings.
        objTmp = StringUtil.jsonNull2Def(attMap.get(KEY_IMO_FIELD_TYPE), null); 
        this._strFunctionName = (String)StringUtil.jsonNull2Def(attMap.get(KEY_FUNCTION_NAME), null); 
        this._strFunctionValue = (String)StringUtil.jsonNull2Def(attMap.get(KEY_FUNCTION_VALUE), null); 

        this._bFullChar    = StringUtil.toBoolean(StringUtil.jsonNull2Def(attMap.get(KEY_FULL_CHAR), null));

        // The match is case-insensitive. "group" maps to IMO_COMMON just as "common" does, and
        // unknown or missing names become IMO_FIELD, e.g. "Match" gives IMO_MATCH.
        this._imoDataType = "record".equalsIgnoreCase((String)objTmp)      ? JexType.IMO_RECORD       :
                            "byte".equalsIgnoreCase((String)objTmp)        ? JexType.IMO_BYTE         :
                            "common".equalsIgnoreCase((String)objTmp)      ? JexType.IMO_COMMON       :
                            "group".equalsIgnoreCase((String)objTmp)       ? JexType.IMO_COMMON       :
                            "match".equalsIgnoreCase((String)objTmp)       ? JexType.IMO_MATCH        :
                            "match_field".equalsIgnoreCase((String)objTmp) ? JexType.IMO_MATCH_FIELD  : JexType.IMO_FIELD;
        
        // The match table is loaded only for items of type match that have a non-null "match"
        // value; other items keep _mapMatchInfo null. The table is kept by reference through an
        // unchecked cast, so its keys and values must be Strings.
        if(_imoDataType == JexType.IMO_MATCH && attMap.get(KEY_MATCH) != null)
        {
            _mapMatchInfo = (Map<String, String>)attMap.get(KEY_MATCH);
        }
    }
    
}
