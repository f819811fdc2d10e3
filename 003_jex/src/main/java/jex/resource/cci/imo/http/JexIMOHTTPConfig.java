/*
 * Reads the HTTP settings of an IMO resource spec (resource id, parameter name, timeout, session
 * flag and URL) and caches the result per spec in a static map shared by all callers. Repeated
 * parserConfig calls with a spec already in the map return the same instance, whose fields are
 * never changed after construction.
 */
package jex.resource.cci.imo.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.resource.JexResourceSpec;
import jex.util.JexUtil;

public class JexIMOHTTPConfig{
	public static final String KEY_TIME_OUT      = "timeout";
	public static final String KEY_PARAMETER_NAME   = "parametername";
	public static final String KEY_SESSION   = "session";
	public static final String KEY_URL = "url"; 
	private static Map<JexResourceSpec, JexIMOHTTPConfig> _pool = new ConcurrentHashMap<JexResourceSpec, JexIMOHTTPConfig>();
	private String _strId;
	private int    _nTimeout = 0;
	private String _strParameterName = null;
	private boolean _bSession = false; 
	private String _strURL = null;  
	public static JexIMOHTTPConfig parserConfig(JexResourceSpec config){
		JexIMOHTTPConfig obj = _pool.get(config);
		if(obj == null){
			obj = new JexIMOHTTPConfig(config);
			_pool.put(config, obj);
		}
		return obj;
	}
	private JexIMOHTTPConfig(JexResourceSpec config){
		_strId = config.getResourceId();
		_strParameterName = config.getAttribute(KEY_PARAMETER_NAME);
		_nTimeout = JexUtil.toInt(config.getAttribute(KEY_TIME_OUT));
		// Session support stays off unless the session attribute converts to true.
		_bSession = JexUtil.toBoolean(config.getAttribute(KEY_SESSION), false);
		_strURL = config.getAttribute(KEY_URL);
	}
	public String getURL(){
		return _strURL;
	}
	public boolean isSuportSession(){
		return _bSession;
	}
	public int getTimeout(){
		return _nTimeout;
	}
	public String getId(){
		return _strId;
	}
	public String getParameterName(){
		return _strParameterName;
	}
}
