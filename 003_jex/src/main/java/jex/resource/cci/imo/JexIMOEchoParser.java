/*
 * Converts between JexData objects and JSON bytes. makeBytes walks the data's items into one
 * JSONObject: a nested JexData is merged into that same object and a list becomes an array of
 * objects. The text is encoded with the client charset, or the platform default if none is set.
 * makeJexData decodes with the server charset and copies only keys that match fields of the
 * target, building nested objects and record lists from JSON objects and arrays. makeJexDataList
 * leaves the result untouched.
 */
package jex.resource.cci.imo;

import java.io.IOException;
import java.util.Iterator;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.JexRecordDataList;
import jex.data.item.JexDataItem;
import jex.enums.JexType;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.resource.cci.IJexParser;
import jex.resource.cci.JexParserConfig;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class JexIMOEchoParser implements IJexParser{
	/**
	 * Set through setJexPaserConfig; makeBytes and makeJexData read the charsets from it, so it
	 * must be set before either is called.
	 */
	JexParserConfig _config = null;
	
	public byte[] makeBytes(JexData input) throws IOException {
		JSONObject json         = new JSONObject();
		
		toJSON(json, input);
		
		if(getJexParserConfig().getClientCharset() != null)
			return json.toString().getBytes(getJexParserConfig().getClientCharset());
		
		return json.toString().getBytes();
	}
	
	public JexData makeJexData(String outputClass, byte[] datas) throws IOException {
		JexData result = JexSystem.createJexData(outputClass, JexType.TYPE_IMO, JexType.IO_OUTPUT);
		makeJexData(result, datas);
		return result;
	}
	
	public void makeJexData(JexData result, byte[] datas) throws IOException {
		// Writes the raw input to standard output, decoded with the default charset, before it is
		// parsed.
		System.out.println("INPUT :::::::::: "+new String(datas));
		
		JSONObject json  = null;
		
		if(getJexParserConfig().getServerCharset() != null)
			json = JSONObject.fromObject(new String(datas, getJexParserConfig().getServerCharset()));
		else
			json = JSONObject.fromObject(new String(datas));
		
		toJex(result, json);
	}
	
	public void makeJexDataList(JexDataList result, Class<?> outputClazz, byte[] datas) throws IOException{
		;
	}
	
	/**
	 * A JSON object becomes a new JexData of the field's resource name and is filled recursively.
	 * An array becomes a record list, any other non-null value is set as is, and null is ignored.
	 */
	private void toJex(JexData output, JexMethodInfo mif, Object input) {
		if(input instanceof JSONObject) {
			JexData item = JexSystem.createJexData(mif.getResourceName());
			toJex(item, (JSONObject)input);
			JexDomainUtil.setValue(output, mif, item);
		}
		else if(input instanceof JSONArray)
			toJex(output, mif, (JSONArray)input);
		else if(input != null)
			JexDomainUtil.setValue(output, mif, input);
	}
	
	private void toJex(JexData output, JSONObject input) {
		Iterator<Object> ite  = input.keySet().iterator();
		String           strKey = null;
		
		if(ite == null) return;
		
		while(ite.hasNext()) {
			strKey =  ite.next().toString();
			if(input.get(strKey) == null) continue;
			// JSON keys with no matching field on the output are skipped; null values were already
			// skipped above.
			if(JexDomainUtil.hasField(output, strKey, true)) toJex(output, output.get_MethodInfo(strKey), input.get(strKey));
		}
	}
	
	private void toJex(JexData output, JexMethodInfo mif, JSONArray input) {
		JSONObject                json    = null;
		JexData                   item   = null;
		JexRecordDataList<JexData> items = new JexRecordDataList<JexData>();
		
		// Array elements that are not objects are dropped. An empty array still sets an empty
		// record list on the field.
		for(int i = 0; i < input.size(); i++) {
			if((input.get(i) instanceof JSONObject)) {
				json = (JSONObject)input.get(i);
				item = JexSystem.createJexData(mif.getResourceName());
				toJex(item, json);
				items.add(item);
			}
		}
		JexDomainUtil.setValue(output, mif, items);
	}
	
	
	private void toJSON(JSONObject json, String id, Object data) {
		// A nested JexData is written into the same JSON object and its id is dropped, so its item
		// names share the parent's keys.
		if(data instanceof JexData)
			toJSON(json, (JexData)data);
		else if(data instanceof JexDataList)
			toJSON(json, id, (JexDataList)data);
		else if(data != null)
			json.put(id, data);
	}
	
	private void toJSON(JSONObject json, JexData data) {
		for(JexDataItem item : data.get_JexDataItems()) {
			toJSON(json, item.getId(), JexDomainUtil.getValue(data, item));
		}
	}
	
	private void toJSON(JSONObject json, String id, JexDataList datalist) {
		// Lists that can go back are rewound, so rows already read are still written; other lists
		// write only their remaining rows.
		if(datalist.isSupportPrevious()) datalist.beforeFirst();
		JexData       data    = null;
		JSONArray     jsons  = new JSONArray();
		JSONObject    item   = null;
		
		while(datalist.next()) {
			data = datalist.get();
			item = new JSONObject();
			toJSON(item, data);
			jsons.add(item);
		}
		json.put(id, jsons);
	}
	
	public void setJexPaserConfig(JexParserConfig config) {_config = config;}
	public JexParserConfig getJexParserConfig() {return _config;}
}
