/*
 * Runs business services and tasks over HTTP through the JexHttpClientAdapter chosen by
 * setAdapter, which must be called before any perform method. Each call sends the input as a JSON
 * string to the adapter's action URL with the header JEX_ID set to the service or task ID and
 * JEX_TYPE set to "service" or "task", then reads the JSON reply. The JexData calls return a new
 * domain of the input's reverse class, and the map call returns the reply entry under the given
 * ID. Failures come back as error results instead of exceptions.
 */
package jex.sys.perform;

import java.io.IOException;
import java.util.Map;

import jex.data.JexData;
import jex.exception.JexRuntimeException;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.http.JexHttpClientAdapter;
import jex.resource.net.http.JexHttpClientManager;
import jex.resource.net.http.JexHttpData;
import jex.resource.net.http.JexHttpParameter;
import jex.resource.net.http.JexHttpResult;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;

public class JexHTTPPerfrom implements IJexPerform {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexHTTPPerfrom.class);
	
	private JexHttpClientAdapter _adapter = null;
	
	private String _strId = null;
	
	private String _strAdapter = null;
	
	/**
	 * Constructor
	 */
	public JexHTTPPerfrom() {
		
	}
	
	public String getId() {
		return _strId;
	}

	public void setId(String id) {
		_strId = id;
	}
	
	public String getAdapter() {
		return _strAdapter;
	}

	public void setAdapter(String id) {
		_strAdapter = id;
		// The client adapter is resolved here, once, so every later perform call uses the adapter
		// found at this moment.
		_adapter = JexHttpClientManager.getHttpClientAdapter(id);
	}
	
	public JexData performService(JexData input) {
		return performImpl("service", input);
	}

	public JexData performTask(JexData input) {
		return performImpl("task", input);
	}
	
	/**
	 * Shared by performService and performTask; type only changes the JEX_TYPE header.
	 */
	public JexData performImpl(String type, JexData input) {
		JexData result = null;
		try {
			String strJSON = JexDomainUtil.toJSONString(input);
		
			JexHttpData data = new JexHttpData();
			data.setURL(_adapter.getAction());
			data.setInputHeader("JEX_ID",input.get_Id());
			data.setInputHeader("JEX_TYPE", type);
			data.setStringInput(strJSON);
			
			_adapter.execute(data);
			
			result = JexSystem.createJexData(input.get_ReverseClass().getName());
			try{
				// An IOException while reading the reply is wrapped in a JexRuntimeException with
				// code JEXN0000001, which the outer catch turns into an error result like any
				// other failure.
				JexDomainUtil.setJSON2JexData(result, data.getResultString());
			}catch(IOException ie){
				throw new JexRuntimeException("JEXN0000001", ie);
			}
			
		}catch(Throwable e) {
			e.printStackTrace();
			result = JexSystem.getClassManager().getJexErrorManager().makeErrorResult(input, e);
		}
		return result;
	}

	/**
	 * Http에서는 config정보를 이용하지 않음
	 */
	public void setInitConfig(Map<String, String> config) {
		if(LOG.isDebug()){
    		LOG.debug(JexHTTPPerfrom.class+":: config ::"+config);
    	}
	}

	@Override
	public Map<String, Object> performService(String id, Map<String, Object> map) {
		try {
			JSONObject  obj= new JSONObject();
			obj.put(id, map);
			String strJSON = obj.toString();
		
			JexHttpParameter data = new JexHttpParameter();
			data.setURL(_adapter.getAction());
			data.setHeader("JEX_ID",id);
			data.setHeader("JEX_TYPE", "service");
			data.setStringInput(strJSON);
			
			JexHttpResult result = _adapter.execute(data);
			
			JSONObject resultJson = JSONObject.fromObject(result.getResultString());
			
			return (Map<String, Object>)resultJson.get(id);
		} catch(Throwable e) {
			if(LOG.isError()) {
				LOG.error(e);
			}
			
		    return JexSystem.getClassManager().getJexErrorManager().makeErrorResult(map, e); 
		}
	}
}
