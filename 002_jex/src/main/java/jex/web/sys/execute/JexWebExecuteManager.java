/*
 * Creates one executor for each key configured under "pt/execute" when the manager is built. Each
 * executor is configured from that key's attributes, initialised, and pooled by key. A request
 * picks its executor by the extension of its URI and falls back to the "default" entry. The pool
 * is a concurrent map, and it is filled only during construction.
 */
package jex.web.sys.execute;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.StringUtil;
import jex.web.sys.JexWebExecute;

/**
 * Execute를 생성하는 Manager 입니다.
 * 
 *
 */
public class JexWebExecuteManager {
	
	private static final JexLogger LOG = JexLogFactory.getLogger(JexWebExecuteManager.class);
	
	public static final String KEY_EXECUTE = "pt/execute";
	public static final String KEY_DEFAULT = "default";
	
	/**
	 * Create JexWebExecuteManager Instance
	 * 
	 * @param contextRoot							Context Root
	 * 
	 * @return	JexWebExecuteManager							JexWebExecuteManager Instance
	 */
	public static JexWebExecuteManager createJexWebExecuteManager(String contextRoot) {
		return new JexWebExecuteManager(contextRoot);
	}
	
	private String _strContextRoot = null;
	private Map<String, JexWebExecute> _pool = new ConcurrentHashMap<String, JexWebExecute>() ;
	
	private JexWebExecuteManager(String root) {
		this._strContextRoot = root;
		loadExecute();		
	}
	
	private void loadExecute() {
		// The pool is cleared before loading, so only the current configuration's executors
		// remain.
		this._pool.clear();
		List<String> list = JexSystemConfig.keys(KEY_EXECUTE);
		
		// Having no execute section at all is fatal, and the manager cannot be constructed.
		if(list == null) {
			if(LOG.isError()) {
				LOG.error("Web Execute 가 선언되지 않았습니다!!");
			}
			
			throw JexExceptionManager.toJexRuntimeException("JEXS000000", new String[0]);
		}
		
		try {
			JexWebExecute execute = null;
			String strClass = null;
			
			for(String ext : list) {
				strClass = JexSystemConfig.get(KEY_EXECUTE, ext).trim();
				// Each configured value is a class name. That class is instantiated, given the
				// attributes under "pt/execute/<key>", and initialised before it is pooled. Any
				// failure along the way aborts the whole load as a runtime exception.
				execute = (JexWebExecute)JexSystemClassManager.getClass(strClass).newInstance();
				execute.setConfig(JexSystemConfig.getAttributes(KEY_EXECUTE + "/" + ext));
				execute.init();
				
				this._pool.put(ext, execute);
			}
		} catch(Throwable t) {
			if(LOG.isError()) {
				LOG.error("Execute 생성중 오류가 발생 하였습니다.");
			}
			
			throw JexExceptionManager.toJexRuntimeException(t);
		}
	}
	
	/**
	 * Context Root
	 * 
	 * @return			context root
	 */
	public String getContextRoot() {
		return this._strContextRoot;
	}
	
	/**
	 * HttpServletRequest 에 따른 {@link JexWebExecute} 객체를 반환
	 */
	public JexWebExecute getJexWebExecute(HttpServletRequest request) {
		return getJexWebExecute(request.getRequestURI());
	}
	
	/**
	 * url 의 확장자에 따른 {@link JexWebExecute} 객체를 반환.<br>
	 * 없으면 default Execute 를 반환합니다.
	 */
	public JexWebExecute getJexWebExecute(String url) {
		JexWebExecute result = null;
		
		if(!StringUtil.isBlank(url) && url.indexOf(".") != -1) {
			// The extension keeps its dot, so "/app/list.jct" looks up ".jct", and configuration
			// keys must include the dot to match. A dot only in a directory name, as in
			// "/a.b/list", yields ".b/list", which falls through to the default.
			String strExt = url.substring(url.lastIndexOf("."));
			result = this._pool.get(strExt);
		}
		
		// Returns null when neither the extension nor a "default" key is configured.
		if(result == null) {
			result = this._pool.get(KEY_DEFAULT);
		}
		
		return result;
	}

}
