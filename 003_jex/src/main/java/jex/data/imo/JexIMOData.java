/*
 * Abstract base for IMO data that keeps fixed byte segments in a map keyed by id, alongside a
 * bit-flag fix type. set_FixData maps each known segment key to its own flag bit. set_FixValue
 * stores or removes the bytes and sets or clears that bit, so the flags follow which segments are
 * present. Subclasses supply the items, the character set and the IO type.
 */
package jex.data.imo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.data.JexDataAbstractImpl;
import jex.data.item.JexIMODataItem;
import jex.enums.JexType;

public abstract class JexIMOData  extends JexDataAbstractImpl {

	public static final String KEY_IMO_RESULT = "_IMO_RESULT_DATA_";

	/** serialVersionUID*/
	private static final long serialVersionUID = -7495350904218962217L;

	/**
	 * Starts as FIX. set_FixLengthType returns it to FIX alone, which drops every bit added since.
	 */
	int _nFixType = JexIMODataItem.FIX;

	//IMO전문의 헤더부, 꼬리부등 고정부 데이터를 key별로 보관한다.
	private Map<String, byte[]> _fixAttribute = null;

	public void set_FixLengthType(){
		_nFixType = JexIMODataItem.FIX;
	}

	public void set_VariableType(){
		// OR adds the VARIABLE bit and keeps any segment bits already set.
		_nFixType = _nFixType | JexIMODataItem.VARIABLE;
	}

	public int get_FixType(){
		return _nFixType;
	}
	
	protected static void setExtAttribute(String attribute){}
	
	public void set_FixData(String id, byte[] fixData){
		// Ids not matched by any branch are ignored, and neither the map nor the flags change.
		if("_key_att_fix_pre_".equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_FIELD_PRE, fixData);
		}else if("_key_att_fix_suf_".equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_FIELD_SUF, fixData);
		}else if("_key_att_fix_length_".equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_FIELD_LENGTH, fixData);
		}else if("_key_att_fix_recs_pre_".equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_RECORDS_PRE, fixData);
		}else if("_key_att_fix_recs_suf_".equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_RECORDS_SUF, fixData);
		}else if("_key_att_fix_rec_pre_".equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_RECORD_PRE, fixData);
		}else if("_key_att_fix_rec_suf_".equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_RECORD_SUF, fixData);
		}else if("_key_att_fix_common_pre_".equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_COMMON_PRE, fixData);
		}else if("_key_att_fix_common_suf_".equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_COMMON_SUF, fixData);
		}else if("_key_att_fix_group_pre_".equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_GROUP_PRE, fixData);
		}else if("_key_att_fix_group_suf_".equals(id)){
			set_FixValue(id, JexIMODataItem.VARIABLE_GROUP_SUF, fixData);
		}
	}
	
	protected void set_FixValue(String id, int fixType, byte[] value){
		
		// Removing a value when no map exists has nothing to do, so the map is not created just to
		// stay empty.
		if(_fixAttribute == null && value == null) return;
		
		if(_fixAttribute == null){
			_fixAttribute = new ConcurrentHashMap<String, byte[]>();
		}

		if(value == null){
			_fixAttribute.remove(id);
			// AND with the complement clears only this segment's bit. For a type of 6 and a
			// fixType of 4, the result is 2.
			_nFixType = _nFixType & (~fixType);
		}else{
			_fixAttribute.put(id, value);
			_nFixType = _nFixType | fixType;
		}
	}
	
	public byte[] get_FixValue(String id){
		if(_fixAttribute == null)
			return null;
		
		return _fixAttribute.get(id);
	}
	
	@Override
	public abstract JexIMODataItem[] get_JexDataItems();
	
	/**
	 * IMO의 전문인 경우 데이터 문자 전환이 필요한 경우에 별도로 인코딩 캐릭터셋을 지정하도록 한다.
	 * @return 변환 캐릭터셋명
	 */
	public abstract String get_CharSet(); 
	
	//보통 MEMORY, TEMP File설정 
	public abstract JexType get_IOType();
	
	public int getSoTimeout(){
		return -1;
	}
	
	@Override
	@Deprecated
	public void setSystemAttribute(Map<String, Object> att){
		// Unlike JexIDOData, which discards system attributes, this keeps the superclass
		// behaviour.
		super.setSystemAttribute(att);
	}

	@Override
	@Deprecated
	public Map<String, Object> getSystemAttribute(){
		return super.getSystemAttribute();
	}
}
