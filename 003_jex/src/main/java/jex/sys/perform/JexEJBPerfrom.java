/*
 * Runs business services and tasks on a remote EJB. Each JexData or map is sent as a JSON string
 * to the IJexEJB found by a naming lookup, and the JSON reply is read back into a new domain. The
 * adapter ID given to setAdapter selects the JexEJBInfo that supplies both the naming context and
 * the lookup name, so setAdapter has to come before setInitConfig or any perform call. The context
 * and the bean are kept between calls and are dropped together when a remote call throws, so the
 * next call looks them up again. Every perform method returns failures as error results instead of
 * throwing them.
 */
package jex.sys.perform;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;

import jex.data.JexData;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.ejb.JexEJBContextManager;
import jex.resource.net.ejb.JexEJBInfo;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;

public class JexEJBPerfrom implements IJexPerform {

	private static final JexLogger LOG = JexLogFactory.getLogger(JexEJBPerfrom.class);
	/**
	 * Filled once by getEJBInfo from the adapter ID and kept afterwards; closeEJB and
	 * setInitConfig do not clear it.
	 */
	private JexEJBInfo _ejbInfo;
	
	private String _strId = null;
	
	private String _strAdapter = null;
	
	private Context _context = null;
	
	private IJexEJB _ejb = null;
	
	private Hashtable<String, String> _config = null;
	
	public JexEJBPerfrom(){
		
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
	}
	
	private JexEJBInfo getEJBInfo() {
		if(_ejbInfo == null) {
			_ejbInfo = JexEJBContextManager.getJexEJBInfo(getAdapter());
		}
		return _ejbInfo;
	}
	
	/**
	 * Looks the bean up lazily through getContext, which creates the context from the EJB info on
	 * first use; the bean is then reused until closeEJB clears it.
	 */
	private synchronized IJexEJB getEJB() throws Throwable{
		if(_ejb == null) {
			synchronized(this) {
				_ejb = (IJexEJB)getContext().lookup(getEJBInfo().getLookupName());
			}
		}
		return _ejb;
	}
	
	private Context getContext() throws Throwable {
		if(_context == null) {
			_context = getEJBInfo().createContext();
		}
		return _context;
	}
	
	/**
	 * Closes the context while ignoring close errors, and clears both cached references so the
	 * next getEJB repeats the lookup; nothing happens when no context is open.
	 */
	private synchronized void closeEJB() {
		if(_context != null) {
			try {
				_context.close();
			}catch(Exception e) {
				
			}
			_context = null;
			_ejb = null;
		}
	}
	
	/**
	 * A failed lookup or remote call first resets the connection and is then rethrown to the outer
	 * catch, which logs it and builds an error result from the original input.
	 */
	public JexData performService(JexData data) {
		JexData result = null;
		try {
			String strResult = null;
			try {
				strResult = getEJB().performService(JexDomainUtil.toJSONString(data));
			}catch(Throwable e) {
				closeEJB();
				throw e;
			}
			
			// The reply is read into a new domain created from the class named by the input's
			// reverse class.
			result = JexSystem.createJexData(data.get_ReverseClass().getName());
			JexDomainUtil.setJSON2JexData(result, strResult);
		}catch(Throwable e) {
			if(LOG.isError()) {
				LOG.error(e);
			}
			result = JexSystem.getClassManager().getJexErrorManager().makeErrorResult(data, e);
		}
		return result;
	}

	/**
	 * Same flow as performService, but it calls the bean's performTask.
	 */
	public JexData performTask(JexData data) {
		JexData result = null;
		try {
			String strResult = null;
			try {
				strResult = getEJB().performTask(JexDomainUtil.toJSONString(data));
			}catch(Throwable e) {
				closeEJB();
				throw e;
			}
			result = JexSystem.createJexData(data.get_ReverseClass().getName());
			JexDomainUtil.setJSON2JexData(result, strResult);
		}catch(Throwable e) {
			if(LOG.isError()) {
				LOG.error(e);
			}
			result = JexSystem.getClassManager().getJexErrorManager().makeErrorResult(data, e);
		}
		
		return result;
	}

	@SuppressWarnings({ "unchecked" })
	public void setInitConfig(Map<String, String> config) {
		if(config != null) {
			_config = new Hashtable<String, String>();
			_config.putAll(config);
		}
		
		if(_context != null) {
			try {
				_context.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			_context = null;
			_ejb = null;
		}
		
		// init connection..
		try {
			getEJB();
		}catch(Throwable e) {
			if(LOG.isError()) {
				LOG.error(e);
			}
		}
	}

	@Override
	public Map<String, Object> performService(String id, Map<String, Object> map) {
		try {
			JSONObject  obj= new JSONObject();
			obj.put(id, map);
			
			String strResult = null;
			try {
				strResult = getEJB().performService(obj.toString());
			}catch(Throwable e) {
				closeEJB();
				throw e;
			}
			
			JSONObject resultJson = JSONObject.fromObject(strResult);
			
			return (Map<String, Object>)resultJson.get(id);
		} catch(Throwable e) {
			if(LOG.isError()) {
				LOG.error(e);
			}
			
		    return JexSystem.getClassManager().getJexErrorManager().makeErrorResult(map, e); 
		}
	}

}
